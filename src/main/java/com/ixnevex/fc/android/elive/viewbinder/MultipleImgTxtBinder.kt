/*
 * Lays out a text-and-images live post, where each row holds a name, a time, an optional text
 * block and a nested image grid. Subclasses choose the grid through createGridLayoutManager and
 * createGridSpace, which each holder calls once while it is built. bind splits the item's content
 * parts into text and image URLs. Tapping an image opens a Transferee viewer over all URLs of that
 * row, starting at the tapped one. All holders of one binder share a single RecycledViewPool for
 * the grid cells.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.ImgAdapter2
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader
import com.ixnevex.fc.android.elive.transferee.transfer.TransferConfig
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder
import me.bravanex.android.rvhelper.adapter.OnItemClickListener

/**
 * 抽象类
 * 多类型图文，如多张图片与文本内容
 */
abstract class MultipleImgTxtBinder(private val transfer: Transferee) :
    ItemViewBinder<TxtImgLive, MultipleImgTxtBinder.ViewHolder>() {

    abstract fun createGridLayoutManager(context: Context): GridLayoutManager

    abstract fun createGridSpace(): RecyclerView.ItemDecoration

    /**
     * Held by the binder and reached from the inner ViewHolder, so the nested grids in different
     * rows reuse each other's item views instead of each keeping its own.
     */
    private val mRecycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.elive_binder_img_txt_multiple, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: TxtImgLive
    ) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        /**
         * Although it is lazy, it is created during construction because init registers the click
         * listener on it.
         */
        private val mAdapter by lazy {
            ImgAdapter2(R.layout.elive_item_img)
        }

        init {
            mAdapter.setOnItemClickListener(object : OnItemClickListener<String> {
                override fun onItemClick(position: Int, item: String?, view: View) {
                    // mDatas is read at click time, so the viewer gets the URLs from the most
                    // recent bind. bindRecyclerView ties the viewer to this row's grid and to the
                    // imv_iv view of each cell.
                    transfer.apply(
                        TransferConfig.build()
                            .setImageLoader(GlideImageLoader.with(view.context))
                            .setSourceUrlList(mAdapter.mDatas)
                            .setNowThumbnailIndex(position)
                            .bindRecyclerView(itemView.findViewById(R.id.recycler_view), R.id.imv_iv)
                    )
                        .show()
                }

            })
            itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                createGridLayoutManager(itemView.context)
            // Added once per holder in init; adding it in bind would stack another decoration on
            // every rebind.
            itemView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(createGridSpace())
            itemView.findViewById<RecyclerView>(R.id.recycler_view).setRecycledViewPool(mRecycledViewPool)
            itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        }

        fun bind(item: TxtImgLive) {
            val stringBuilder = StringBuilder()
            val list = ArrayList<String>()
            item.contentList?.forEach {
                // Type 1 parts are text, types 2 and 4 go to the image list, and any other type is
                // dropped. Example: parts [type 1 ["a", "", "b"], type 2 ["u1"]] give the title
                // "a\nb\n" and the list ["u1"].
                when (it.type) {
                    1 -> {
                        //文本内容
                        it.contentList?.forEach { s ->
                            if (!TextUtils.isEmpty(s)) {
                                stringBuilder.append(s)
                                stringBuilder.append("\n")
                            }
                        }
                    }
                    // Unlike text, these strings are added without an empty check.
                    2, 4 -> {
                        //图片或链接
                        it.contentList?.forEach { s ->
                            list.add(s)
                        }
                    }
                }
            }
            // With no non-empty text the title is hidden, so a recycled row does not keep showing
            // text from an earlier item.
            if (TextUtils.isEmpty(stringBuilder.toString())){
                itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_title).text = stringBuilder.toString()
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = item.userName
            itemView.findViewById<TextView>(R.id.tv_time).text = item.createTime
            mAdapter.updateIfNecessary(list)
        }

    }
}
