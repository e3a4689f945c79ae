/*
 * Provides a base fragment that inflates a layout chosen by a subclass, subscribes itself to the
 * default EventBus, and styles a toolbar it finds by id. The lifecycle sets the order. onCreate
 * registers with the bus and onCreateView inflates getLayoutId. onViewCreated registers again if
 * needed, binds ButterKnife, sets up the toolbar and then calls the subclass hook initViews.
 * onDestroyView unregisters. The title and back helpers look up the toolbar in the current view on
 * each call, so they do nothing when there is no view or the layout lacks those ids.
 */
package org.quavetor.lib.ui

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.example.componentslib.R
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.tools.TMStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.quavetor.lib.utils.ScreenUtil

open class BaseFragment : Fragment() {

    /**
     * Created when the fragment is constructed, so each fragment holds its own instance.
     */
    var loadingDialog: LoadingDialogFragment = LoadingDialogFragment.newInstance()
    protected lateinit var mEventBus: EventBus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eventBus = EventBus.getDefault()// 注册EventBus
        eventBus.register(this)
        mEventBus = eventBus
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Zero is the "no layout" value that the default getLayoutId returns, so a subclass that
        // does not override it falls back to the framework's view creation.
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check avoids a second registration, because EventBus rejects registering the same
        // subscriber twice.
        if (!mEventBus.isRegistered(this)) mEventBus.register(this)
        // Binding runs before initActionBar and initViews, so subclasses can already use bound
        // fields inside initViews.
        ButterKnife.bind(this, view)
        initActionBar()
        initViews()
    }

    @TargetApi(16)
    private fun initActionBar() {
        // Back navigation reports the click to the tracker and then finishes the whole host
        // activity, not just this fragment.
        view?.findViewById<Toolbar?>(R.id.toolbar)?.setNavigationOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            activity?.finish()
        }

        TMStatusBarUtil.translucentStatusBar(activity, true)
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(activity)
        // The top padding moves the toolbar content below the translucent status bar. The height
        // set next adds that same padding to the result of ScreenUtil.dip2px(48f), so the content
        // keeps its usual toolbar height.
        view?.findViewById<Toolbar?>(R.id.toolbar)
            ?.setPadding(0, statusbarHeight, 0, 0)
        view?.findViewById<Toolbar?>(R.id.toolbar)
            ?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusbarHeight + ScreenUtil.dip2px(48f)
        )
        // A stored bitmap takes priority over a stored theme color.
        val tmTitleBarColor: Bitmap? = TMSharedPUtil.getTMTitleBarColor(activity)
        if (tmTitleBarColor != null) {
            view?.findViewById<Toolbar?>(R.id.toolbar)
                ?.background = BitmapDrawable(resources, tmTitleBarColor)
        } else {
            var color: Int
            // Any exception while parsing the stored theme color falls back to the app's
            // colorPrimary. The fallback itself throws if the fragment is no longer attached to an
            // activity.
            color = try {
                Color.parseColor(TMSharedPUtil.getTMThemeColor(activity))
            } catch (e: Exception) {
                ContextCompat.getColor(activity ?: throw NullPointerException(), R.color.colorPrimary)
            }
            view?.findViewById<Toolbar?>(R.id.toolbar)?.setBackgroundColor(color)
        }
    }

    protected fun setBackDisabled() {
        view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
        // The transparent drawable hides the icon, and clearing the listener removes the finish
        // action set in initActionBar.
        view?.findViewById<Toolbar?>(R.id.toolbar)?.navigationIcon = ColorDrawable(0)
        view?.findViewById<Toolbar?>(R.id.toolbar)?.setNavigationOnClickListener(null)
    }

    protected fun setTitle(title: CharSequence?) {
        view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
        view?.findViewById<TextView?>(R.id.toolbarTitle)?.text = title
    }

    protected fun setTitle(titleId: Int) {
        view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
        view?.findViewById<TextView?>(R.id.toolbarTitle)?.setText(titleId)
    }

    protected fun setTitleImage(resId: Int) {
        view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
        // The text title stays hidden after this, and setTitle only changes the text, so it does
        // not make the title visible again.
        view?.findViewById<TextView?>(R.id.toolbarTitle)?.visibility = View.GONE
        view?.findViewById<ImageView?>(R.id.iv_title)?.setImageResource(resId)
        view?.findViewById<ImageView?>(R.id.iv_title)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registration happens in onCreate but removal here, so a fragment whose view is destroyed
        // and recreated without a new onCreate registers again in onViewCreated.
        mEventBus.unregister(this)// 解除注册EventBus
    }

    /**
     * Subclasses return their layout resource here; 0 means no layout is inflated.
     */
    open fun getLayoutId(): Int {
        return 0
    }

    /**
     * The fragment's view; only valid between onCreateView and onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    open fun initViews() {}

    @Subscribe
    fun onEvent(event: String) {}
}
