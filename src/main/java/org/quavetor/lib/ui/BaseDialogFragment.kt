/*
 * DialogFragment base that guards showing and dismissing against state loss and repeated display.
 * Every show overload funnels into the transaction variant, which commits with
 * commitAllowingStateLoss only when the fragment is not added and the isShowing flag is clear.
 * dismiss routes through dismissAllowingStateLoss, and both it and onDismiss clear that flag.
 * Title and outside-touch choices are kept in fields so they still apply when set before the
 * Dialog exists: outside-touch in onActivityCreated, no-title in getLayoutInflater. The fragment
 * registers on the default EventBus in onCreate and unregisters in onDestroyView.
 */
package org.quavetor.lib.ui

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.Window
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class BaseDialogFragment : DialogFragment(){
    private var isShowing: Boolean = false
    private var activity: Activity? = null
    protected lateinit var eventBus: EventBus
    private var cancelableOnTouchOutside: Boolean = true
    private var noTitle: Boolean = false
    protected lateinit var okApplication: Application

    protected fun getHostActivity(): Activity? {
        return activity
    }

    protected fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        // The host Application is kept for subclasses.
        okApplication = activity!!.application
        eventBus = EventBus.getDefault()
        eventBus.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        eventBus.unregister(this)
    }

    override fun dismissAllowingStateLoss() {
        isShowing = false
        try {
            // isShowing is already cleared, so a framework exception here is printed and swallowed
            // without blocking a later show.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun requestNoTitle() {
        val dialog = getDialog()
        noTitle = true
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        cancelableOnTouchOutside = canceledOnTouchOutside
        val dialog = getDialog()
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = getDialog()
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        }
    }

    override fun getLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        if (noTitle) {
            // Applied here because the dialog is built during this call, after requestNoTitle may
            // have set the flag.
            setStyle(DialogFragment.STYLE_NO_TITLE, getTheme())
        }
        return super.getLayoutInflater(savedInstanceState)
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        isShowing = false
        super.onDismiss(dialog)
    }

    fun show(manager: FragmentManager) {
        // The class name is the tag, so all instances of one subclass share a tag.
        val tag = this.javaClass.name
        show(manager, tag)
    }

    override fun show(manager: FragmentManager, tag: String) {
        val transaction  = manager.beginTransaction()
        show(transaction, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String): Int {
        if (getActivity() != null && getActivity()!!.isFinishing) {
            // Returns 0, as on every skipped or failed path, instead of a commit id.
            return 0
        }
        try {
            // isShowing blocks a second show issued before the first commit executes, while
            // isAdded is still false.
            if (!isAdded && !isShowing) {
                isShowing = true
                transaction.add(this, tag)
                return transaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    protected fun setIsShowing(showing: Boolean) {
        isShowing = showing
    }

    protected fun startActivity(clazz: Class<out Activity>) {
        // Uses the stored host activity, which setActivity can replace.
        val intent = Intent(activity, clazz)
        startActivity(intent)
    }

    @Subscribe
    fun onEvent(defaultEvent: String) {
    }
}
