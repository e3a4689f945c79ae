/*
 * A bottom sheet that offers taking a photo, picking a photo, picking a video or cancelling. Every
 * constructor inflates the same layout and sends all four rows' clicks to onClick. onClick tells
 * the listener set through setOnSelectListener which choice was made, then closes the sheet. show
 * opens the sheet fully instead of leaving it partly shown.
 */
package org.quavetor.app.widget

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.TextView

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import org.quavetor.app.R
import org.jetbrains.anko.sdk25.coroutines.onClick

class SelectPhotoBottom : BottomSheetDialog {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, @StyleRes theme: Int) : super(context, theme) {
        init()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        this.setContentView(layoutInflater.inflate(R.layout.bottom_select_photo, null))
        findViewById<TextView>(R.id.tv_pick_photo)!!.onClick(
                { onClick(it!!) })
        findViewById<TextView>(R.id.tv_pick_video)!!.onClick(
                { onClick(it!!) })
        findViewById<TextView>(R.id.tv_take)!!.onClick(
                { onClick(it!!) })
        findViewById<TextView>(R.id.tv_cancel)!!.onClick(
                { onClick(it!!) })
    }

    override fun show() {
        super.show()
        // The double-bang throws if the dialog's sheet container with this id is not found after
        // super.show().
        val view = findViewById<View>(R.id.design_bottom_sheet)!!
        // Expand the sheet fully once it has been laid out
        view.post({
            BottomSheetBehavior.from(view).state = BottomSheetBehavior.STATE_EXPANDED
        })
    }

    fun setOnSelectListener(listener: OnSelectedListener) {
        this.listener = listener
    }

    interface OnSelectedListener {
        fun onTakePhoto()
        fun onPickPhoto()
        fun onPickVideo()
    }

    /**
     * Stays null until setOnSelectListener is called; the ?. calls below then skip the callback,
     * but the sheet still closes.
     */
    private var listener: SelectPhotoBottom.OnSelectedListener? = null

    fun onClick(v: View) {
        // Runs for every click, including cancel, before any id is matched.
        AutoTrackerAgent.onViewClick(v)
        if (v.id == R.id.tv_take) {
            listener?.onTakePhoto()
            dismiss()
        } else if (v.id == R.id.tv_pick_photo) {
            listener?.onPickPhoto()
            dismiss()
        } else if (v.id == R.id.tv_pick_video) {
            listener?.onPickVideo()
            dismiss()
        } else if (v.id == R.id.tv_cancel) {
            dismiss()
        }
    }
}
