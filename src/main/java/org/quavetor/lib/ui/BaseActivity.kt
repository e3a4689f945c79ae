/*
 * Base activity whose onCreate injects BackgroundLibrary, sets orientation, inflates the layout,
 * binds views with ButterKnife, registers on the default EventBus, styles the toolbar and finally
 * calls initViews. Subclasses pick a layout through the constructor argument or by overriding
 * layoutId, and a nonzero constructor value wins. Toolbar views are looked up by id each time, so
 * every toolbar step does nothing in layouts without R.id.toolbar or R.id.toolbarTitle. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package org.quavetor.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import com.example.componentslib.R
import com.noober.background.BackgroundLibrary
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.tools.TMStatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.quavetor.lib.utils.ScreenUtil
import org.quavetor.lib.utils.SoftInputUtil

open class BaseActivity(private var contentLayoutId: Int = 0) : TMActivity(){
    private var typeface: Typeface? = null
    protected lateinit var mEventBus: EventBus
    var loadingDialog = LoadingDialogFragment.newInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so it is in place when the layout is
        // inflated.
        BackgroundLibrary.inject(this)
        super.onCreate(savedInstanceState)
        requestedOrientation = orientation
        if (isImmersionBarEnabled) {
            initImmersionBar()
        }
        setContentView()
        // Must follow setContentView, because ButterKnife looks views up in the inflated layout.
        ButterKnife.bind(this)
        mEventBus = EventBus.getDefault()
        // EventBus rejects objects with no @Subscribe method; onEvent below supplies one for every
        // subclass.
        mEventBus.register(this)

        initActionBar()
        initViews()
    }

    private fun setContentView() {
        // Example: BaseActivity(R.layout.a) uses R.layout.a even if layoutId is overridden; with 0
        // and layoutId still 0, no content view is set and the toolbar lookups below find nothing.
        val layoutId = if (contentLayoutId != 0) {
            contentLayoutId
        } else {
            if (this.layoutId == 0) {
                return
            }
            this.layoutId
        }
        setContentView(layoutId)
    }

    @SuppressLint("NewApi")
    private fun initActionBar() {
        val context: Context = this
        (findViewById(R.id.toolbarTitle) as? TextView)?.text = title
        (findViewById(R.id.toolbar) as? Toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.let {
                supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP)
            }
        }
        //透明化 statusbar
        TMStatusBarUtil.translucentStatusBar(this, true)
        // The toolbar gets top padding equal to the status bar height and is that much taller than
        // 48dp; e.g. a 72px status bar with dip2px(48f) giving 144 makes it 216px tall.
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this)
        (findViewById(R.id.toolbar) as? Toolbar)?.setPadding(0, statusbarHeight, 0, 0)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            statusbarHeight + ScreenUtil.dip2px(48f))
        (findViewById(R.id.toolbar) as? Toolbar)?.layoutParams = lp
        // A stored title-bar bitmap takes priority; otherwise the theme color string is parsed,
        // and any parse failure falls back to colorPrimary.
        val color = TMSharedPUtil.getTMTitleBarColor(context)
        if (color != null) {
            (findViewById(R.id.toolbar) as? Toolbar)?.background = BitmapDrawable(resources, color)
        } else {
            val parseColor = try {
                Color.parseColor(TMSharedPUtil.getTMThemeColor(this))
            } catch (e: Exception) {
                ContextCompat.getColor(context, R.color.colorPrimary)
            }

            (findViewById(R.id.toolbar) as? Toolbar)?.setBackgroundColor(parseColor)
        }

    }

    protected fun setBackDisabled() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        (findViewById(R.id.toolbarTitle) as? TextView)?.text = title
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        (findViewById(R.id.toolbarTitle) as? TextView)?.setText(titleId)
    }

    fun setTitleImage(resId: Int) {
        (findViewById(R.id.toolbarTitle) as? TextView)?.visibility = View.GONE
        (findViewById(R.id.iv_title) as? ImageView)?.setImageResource(resId)
        (findViewById(R.id.iv_title) as? ImageView)?.visibility = View.VISIBLE
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes up navigation through onBackPressed so it behaves like the back key.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun finish() {
        // Hides the keyboard before the window closes.
        SoftInputUtil.hideSoftInput(this)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mEventBus.unregister(this)
    }

    private fun initImmersionBar() {
    }

    open val layoutId: Int
        @LayoutRes
        get() = 0

    /**
     * Read once in onCreate before the layout is set; override to allow other orientations.
     */
    open val orientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    open val isImmersionBarEnabled: Boolean
        get() = true

    /**
     * Hook called last in onCreate, after binding and toolbar setup.
     */
    open fun initViews() {

    }

    @Subscribe
    fun onEvent(event: String) {

    }
}
