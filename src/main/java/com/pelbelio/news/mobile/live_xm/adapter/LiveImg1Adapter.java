/*
 * Binds a live post that may carry one cover picture into a list row, with the same text fields as
 * the text-only row. onBindViewHolder walks the post's content blocks: type 1 blocks add text, and
 * type 2 blocks supply a cover URL that Glide loads with rounded corners. The holder builds its
 * rounded-corner request options and button listeners once. Each bind records the current post, so
 * the listeners act on whatever the recycled row shows. Edit and delete clicks are tracked and
 * then passed to the optional callback.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImg1Adapter extends ItemViewBinder<GraphicInfo, LiveImg1Adapter.ImgTxtViewHolder> {
    public static final String TAG = LiveImg1Adapter.class.getCanonicalName();
    private GraphicCallBack graphicCallBack;
    /**
     * Title shown on every row, fixed at construction.
     */
    private String title;

    public LiveImg1Adapter(GraphicCallBack graphicCallBack, String title) {
        this.graphicCallBack = graphicCallBack;
        this.title = title;

    }

    @NonNull
    @Override
    protected ImgTxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_live_xm_img_txt, parent, false);
        return new ImgTxtViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ImgTxtViewHolder holder, @NonNull GraphicInfo graphicInfo) {
        // sb collects the text and cover holds the first non-empty picture URL found; both start
        // fresh on each bind.
        StringBuilder sb = new StringBuilder();
        String cover = null;
        holder.mItem = graphicInfo;
        for (GraphicInfo.ContentBean contentBean : graphicInfo.getContent()) {
            if (contentBean.getContent() != null && !contentBean.getContent().isEmpty()) {
                // Only type 1 and type 2 blocks are used; blocks of any other type, or with a null
                // or empty list, are skipped.
                if (contentBean.getType() == 1) {
                    for (String dataStr : contentBean.getContent()) {
                        sb.append(dataStr);
                    }
                } else if (contentBean.getType() == 2) {
                    // cover is taken only while it is still empty, so with two picture blocks
                    // ["a.jpg"] and ["b.jpg"] the row keeps "a.jpg". A first block whose first
                    // string is empty leaves room for a later one.
                    if (contentBean.getContent() != null && !contentBean.getContent().isEmpty() && TextUtils.isEmpty(cover)) {
                        cover = (contentBean.getContent().get(0));
                    }
                    // Visibility is settled inside the loop, once for each picture block: an empty
                    // cover hides the image, otherwise the image is loaded and shown.
                    if (TextUtils.isEmpty(cover)) {
                        holder.mImageCover.setVisibility(View.GONE);
                    } else {
                        // The load is tied to the row's item view and uses the holder's
                        // rounded-corner options.
                        Glide.with(holder.itemView).load(cover).apply(holder.optionsRounded).into(holder.mImageCover);
                        holder.mImageCover.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        holder.mTvContent.setText(sb);
        holder.mTvTitle.setText(title);
        // Person, push time and edit time follow the same fallbacks as the text-only row: username
        // before user_name, add_time before create_time, and add_time in place of an all-zero
        // update time.
        String person_formatter = holder.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        if (TextUtils.isEmpty(graphicInfo.getUsername())) {
            holder.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUser_name()));
        } else {
            holder.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUsername()));
        }
        if (!TextUtils.isEmpty(graphicInfo.getAdd_time())) {
            holder.mTvTimePush.setText(graphicInfo.getAdd_time());
        } else {
            holder.mTvTimePush.setText(graphicInfo.getCreate_time());
        }
        if ("0000-00-00 00:00:00".equals(graphicInfo.getUpdate_time())) {
            holder.mEtTime.setText(graphicInfo.getAdd_time());
        } else {
            holder.mEtTime.setText(graphicInfo.getUpdate_time());
        }


    }


    class ImgTxtViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvContent;
        private TextView mTvTitle;
        private TextView mTvPerson;
        private TextView mTvTimePush;
        private TextView mEtTime;
        private TextView mTvDelet;
        private TextView mTvEditBtn;
        private ImageView mImageCover;
        /**
         * Post now bound; both button listeners read it at click time.
         */
        private GraphicInfo mItem;
        private RequestOptions optionsRounded;

        public ImgTxtViewHolder(View view) {
            super(view);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvPerson = (TextView) view.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) view.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) view.findViewById(R.id.et_time);
            mTvDelet = (TextView) view.findViewById(R.id.tv_delet);
            mTvEditBtn = (TextView) view.findViewById(R.id.tv_edit_btn);
            mImageCover = (ImageView) view.findViewById(R.id.image_cover);
            // Built once per holder with all corners rounded and 18 as its size argument, then
            // reused for every cover this row loads.
            RoundedCornersTransform2 transform = new RoundedCornersTransform2(view.getContext(), 18, RoundedCornersTransform2.CornerType.ALL);
            optionsRounded = new RequestOptions().transform(transform);
            // Edit and delete each track the click and, if a callback was given, hand it the bound
            // post through onChildListener or onChildDeleteListener.
            mTvEditBtn.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });

            mTvDelet.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }


}
