/*
 * Shows a live session's summary in a list row. onCreateViewHolder inflates the row and sets up
 * its WebView once, and onBindViewHolder hands each LiveInfo to the holder, which renders richText
 * as HTML. A "tv_look" text toggles an ExpandableLayout, and its label follows the expanded state
 * both on click and on each bind.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveInfo
import com.ixnevex.fc.android.elive.view.expandablelayout.ExpandableLayout
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

/**
 * 直播概要数据绑定处理
 */
class LiveInfoBinder : ItemViewBinder<LiveInfo, LiveInfoBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, and parent is still
        // passed so the root gets its layout params.
        val root = inflater.inflate(R.layout.elive_binder_live_info, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: LiveInfo
    ) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {

        override val containerView: View?
            get() = itemView

        /**
         * Set after the first non-empty richText is loaded; from then on bind leaves the WebView
         * unchanged for the life of this holder.
         */
        private var isLoad = false

        init {
            val webView = itemView.findViewById<WebView>(R.id.web_view)
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            //设置支持缩放
            webSettings.setSupportZoom(false)
            //设置是否出现缩放工具
            webSettings.builtInZoomControls = false
            webSettings.displayZoomControls = false
            //自适应屏幕
            webSettings.useWideViewPort = true
            // Wide viewport with overview mode lets the HTML lay out at page width and then scales
            // it down to fit the view.
            webSettings.loadWithOverviewMode = true
            itemView.findViewById<TextView>(R.id.tv_look).setOnClickListener {
                AutoTrackerAgent.onViewClick(it)
                // The label is picked from the state before toggle() runs, so an expanded layout
                // that is about to collapse gets "查看更多" and a collapsed one gets "收起".
                val text =
                    if (itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).isExpanded) {
                        "查看更多"
                    } else {
                        "收起"
                    }
                itemView.findViewById<TextView>(R.id.tv_look).text = text

                itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).toggle()
            }
        }

        fun bind(item: LiveInfo) {
            // Recomputed on each bind because a recycled holder may keep the expanded state from
            // an earlier row.
            itemView.findViewById<TextView>(R.id.tv_look).text =
                if (itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).isExpanded) {
                    "收起"
                } else {
                    "查看更多"
                }
            // Null or empty richText is skipped and does not set isLoad, so a later bind that has
            // content still loads it.
            if (!isLoad && !TextUtils.isEmpty(item.richText) ) {
                itemView.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, item.richText, "text/html", "utf-8", null)
                isLoad = true
            }
        }
    }
}
