/*
 * Shows a loading dialog on a transparent theme, with an optional message read from the fragment
 * arguments. The factory methods put the message and a dimable flag into a Bundle. onCreateDialog
 * builds the dialog, and setCancelable keeps its value for it. Cancelling goes through onCancel to
 * a stored listener that clears the showing flag.
 */
package org.quavetor.lib.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.example.componentslib.R

class LoadingDialogFragment : BaseDialogFragment() {
    private lateinit var text: TextView
    private var cancelable = false
    private var cancelableOnTouchOutside = false
    private var onCancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loadingView = LayoutInflater.from(activity).inflate(R.layout.fragment_loading, null)
        text = loadingView.findViewById(R.id.loading_msg) as TextView
        val bundle = arguments
        if (bundle != null) {
            // The message shows only when it is non-empty; null, or the "" passed by
            // newInstance(dimable), hides the text view.
            if (!TextUtils.isEmpty(bundle.getString(MSG))) {
                text.visibility = View.VISIBLE
                text.text = (bundle.getString(MSG))
            } else {
                text.visibility = View.GONE
            }
        } else {
            text.visibility = View.GONE
        }
        val dialog = Dialog(activity!!, R.style.Theme_Holo_Dialog_background_Transparent)
        dialog.setContentView(loadingView)
        // cancelable defaults to false; calling setCancelable before show stores the value here so
        // each new dialog gets it.
        dialog.setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        // Sets a listener that only clears the showing flag, unless one was set earlier.
        if (onCancelListener == null) onCancelListener = DialogInterface.OnCancelListener {
            setIsShowing(false)
        }
        return dialog
    }

    override fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        super.setCancelable(cancelable)
    }

    /**
     * Stores the flag and forwards it to the base class.
     */
    fun setCancelableOnTouchOutside(cancelableOnTouchOutside: Boolean) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside
        super.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    /**
     * Wraps the caller's listener so the showing flag is cleared first and then the caller is
     * notified. It replaces any earlier listener, and onCreateDialog keeps it because a default is
     * only set when none exists.
     */
    fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener) {
        this.onCancelListener = DialogInterface.OnCancelListener { dialog ->
            setIsShowing(false)
            onCancelListener.onCancel(dialog)
        }
    }

    /**
     * DialogFragment calls this when its dialog is cancelled; the stored listener then runs after
     * the base handling.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        if (onCancelListener != null) {
            onCancelListener!!.onCancel(dialog)
        }
    }

    companion object {
        private const val MSG = "msg"
        private const val DIMABLE = "dimable"

        /**
         * Arguments are kept in the Bundle, so they are read again when the fragment is recreated.
         */
        fun newInstance(dimable: Boolean, msg: String?): LoadingDialogFragment {
            val fragment = LoadingDialogFragment()
            val bundle = Bundle()
            bundle.putString(MSG, msg)
            bundle.putBoolean(DIMABLE, dimable)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(dimable: Boolean): LoadingDialogFragment {
            return newInstance(dimable, "")
        }
        /**
         * JvmOverloads gives Java both newInstance() and newInstance(String); both make a dimable
         * dialog.
         */
        @JvmOverloads
        fun newInstance(msg: String? = null): LoadingDialogFragment {
            return newInstance(true, msg)
        }
    }
}
