/*
 * Binds a text-only live post (GraphicInfo) into a list row for a multitype adapter.
 * onCreateViewHolder inflates the row, and onBindViewHolder fills its text fields from the item
 * and from the title given at construction. The view holder wires the edit and delete buttons
 * once. Each bind stores the current item in the holder, so those listeners report whichever post
 * the recycled row now shows. Clicks go to the optional callback; with no callback, a click is
 * only tracked.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImg0Adapter extends ItemViewBinder<GraphicInfo, LiveImg0Adapter.Live0ImgViewHolder> {

    private GraphicCallBack graphicCallBack;

    /**
     * Shared by every row this binder fills; it is set once in the constructor and shown as each
     * row's title.
     */
    private String title;

    public LiveImg0Adapter(GraphicCallBack graphicCallBack, String title) {
        this.graphicCallBack = graphicCallBack;
        this.title = title;
    }

    @NonNull
    @Override
    protected Live0ImgViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.graphic_live_0img_layout, parent, false);
        return new Live0ImgViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull Live0ImgViewHolder holder2, @NonNull GraphicInfo graphicInfo) {
        // Stored first so the click listeners, built once per holder, pass the post now bound
        // rather than one from an earlier use of this recycled row.
        holder2.mItem = graphicInfo;
        // Joins every string of every content block, whatever its type, with no separator: blocks
        // ["Hi ", "all"] and ["!"] give "Hi all!". Blocks with a null or empty list add nothing.
        StringBuilder sb = new StringBuilder();
        for (GraphicInfo.ContentBean contentBean : graphicInfo.getContent()) {
            if (contentBean.getContent() != null && !contentBean.getContent().isEmpty()) {
                for (String dataStr : contentBean.getContent()) {
                    sb.append(dataStr);
                }
            }
        }
        holder2.mTvContent.setText(sb);

        holder2.mTvTitle.setText(title);

        String person_formatter = holder2.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        // Prefers username and falls back to user_name when username is null or empty; either
        // value fills the single placeholder of the localized person format.
        if (TextUtils.isEmpty(graphicInfo.getUsername())) {
            holder2.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUser_name()));
        } else {
            holder2.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUsername()));
        }
        // The push time shows add_time, or create_time when add_time is null or empty.
        if (!TextUtils.isEmpty(graphicInfo.getAdd_time())) {
            holder2.mTvTimePush.setText(graphicInfo.getAdd_time());
        } else {
            holder2.mTvTimePush.setText(graphicInfo.getCreate_time());
        }

        // An update time equal to the all-zero timestamp string counts as never edited, so the add
        // time is shown in its place.
        if ("0000-00-00 00:00:00".equals(graphicInfo.getUpdate_time())) {
            holder2.mEtTime.setText(graphicInfo.getAdd_time());
        } else {
            holder2.mEtTime.setText(graphicInfo.getUpdate_time());
        }

    }


    class Live0ImgViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvContent;
        private TextView mTvTitle;
        private TextView mTvPerson;
        private TextView mTvTimePush;
        private TextView mEtTime;
        private TextView mTvDelet;
        private TextView mTvEditBtn;

        /**
         * Last post bound to this holder; both button listeners read it at click time.
         */
        private GraphicInfo mItem;

        public Live0ImgViewHolder(View view) {
            super(view);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvPerson = (TextView) view.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) view.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) view.findViewById(R.id.et_time);
            mTvDelet = (TextView) view.findViewById(R.id.tv_delet);
            mTvEditBtn = (TextView) view.findViewById(R.id.tv_edit_btn);
            // Edit tracks the click, then reports the bound post through onChildListener; without
            // a callback only the tracking happens.
            mTvEditBtn.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });

            // Delete does the same through onChildDeleteListener.
            mTvDelet.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }

}
