/*
 * Shows a list of strings in a bottom sheet and reports the tapped row's position to a listener,
 * then closes. Every constructor calls init, which fills the RecyclerView adapter from datas. So
 * the list must be assigned before init runs, as the list-taking constructor does. The other
 * constructors leave datas empty and listener null. show forces the sheet fully open once its view
 * is laid out.
 */
package org.quavetor.app.widget

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.quavetor.app.R
import org.jetbrains.anko.sdk25.coroutines.onClick

class ChooseItemBottom : BottomSheetDialog {

    private var datas: List<String> = emptyList()
    private var listener: OnSelectedListener? = null

    constructor(context: Context, @StyleRes theme: Int) : super(context, theme) {
        init()
    }

    constructor(context: Context, datas: List<String>, listener: OnSelectedListener) : super(context) {
        this.datas = datas
        // The fields must be set before init, because the adapter takes datas when it is built.
        this.listener = listener
        init()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        setContentView(layoutInflater.inflate(R.layout.bottom_choose_item, null))
        // Non-null assertions mean the layout must contain rv_content, or construction throws.
        findViewById<RecyclerView>(R.id.rv_content)!!.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_content)!!.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_item, datas) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.itemView.findViewById<TextView>(R.id.tv_text).text = item
                // The listener gets the holder's adapter position, not the item string, so callers
                // index their own list.
                helper.itemView.findViewById<TextView>(R.id.tv_text).onClick {
                    listener?.onSelected(helper.adapterPosition)
                    dismiss()
                }
            }
        }
    }

    override fun show() {
        super.show()
        val view = findViewById<View>(R.id.design_bottom_sheet)!!
        // Posted so the expanded state applies after the sheet view is attached and measured.
        view.post {
            BottomSheetBehavior.from(view).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    interface OnSelectedListener {
        fun onSelected(index:Int)
    }
}
