/*
 * Applies theme colors saved through TMSharedPUtil to title text, title bars, menu items, images
 * and drawables. Each stored value is read as a string for Color.parseColor, and overloads taking
 * a color string skip the stored value. Every setter catches and logs failures, so a bad or
 * missing color leaves the view unchanged instead of crashing.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import org.jetbrains.anko.backgroundDrawable

object CommUtils {

    /**
     * The stored title text color is read through the application context, so any view's context
     * works.
     */
    fun setTitleTextColor(textView: TextView) {
        try {
            val mContext = textView.context
            textView.setTextColor(
                Color.parseColor(
                    TMSharedPUtil.getTMTitleTextColor(
                        mContext.applicationContext
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * colorStr must be in a Color.parseColor format such as "#RRGGBB". Otherwise the text color
     * stays as it was.
     */
    fun setTitleTextColor(textView: TextView,colorStr:String) {
        try {
            textView.setTextColor(Color.parseColor(colorStr))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setTitleBarColor(titleBar: View) {
        try {
            val mContext = titleBar.context
            // The value from getTMTitleBarColor is wrapped in a BitmapDrawable and set as the view
            // background through Anko's backgroundDrawable property.
            titleBar.backgroundDrawable =
                BitmapDrawable(
                    TMSharedPUtil.getTMTitleBarColor(
                        mContext.applicationContext
                    )
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setMenuTextColor(menuItem: MenuItem,  context: Context ) {
        try {
            // If parsing fails, the title is left without a span.
            val color = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(context.applicationContext))
            val spannableString = SpannableString(menuItem.title)
            val colorSpan = ForegroundColorSpan(color)
            // The span covers the whole title, from 0 to length, so every character gets the
            // color.
            spannableString.setSpan(colorSpan, 0, spannableString.length, 0)
            menuItem.setTitle(spannableString)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setImageColor(imageView: ImageView) {
        try {
            val mContext = imageView.context
            // setColorFilter tints the whole image with the title text color, so icons match the
            // title text.
            imageView.setColorFilter(
                Color.parseColor(
                    TMSharedPUtil.getTMTitleTextColor(
                        mContext.applicationContext
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drawable.setTint exists only from API 21, which the annotation enforces on callers.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun changeDrawableColor(drawable: Drawable, context: Context) {
        try {
            // The drawable is tinted in place, so any view sharing this drawable instance changes
            // color too.
            drawable.setTint(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(context.applicationContext)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun changeDrawableColor(drawable: Drawable, colorStr: String) {
        try {
            // An invalid colorStr is caught and the drawable keeps its current tint.
            drawable.setTint(Color.parseColor(colorStr))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 切换软键盘
     */
    fun showInputHelp(context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
