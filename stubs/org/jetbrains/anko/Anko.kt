// Stand-in for Anko (org.jetbrains.anko 0.10, built for Kotlin 1.2, not loadable with Kotlin 2): the
// members the app calls, written from its callers: startActivity with extras, and the view
// properties textColor, imageResource, backgroundDrawable.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(this, T::class.java, params))

fun <T> createIntent(context: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    // This stub adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context, unlike Anko, whose
    // createIntent adds no flags.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setImageResource(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) = setBackgroundDrawable(v)
