/*
 * Renders a PersonalityBean as a video row through the MultiType ItemViewBinder API.
 * onCreateViewHolder inflates the row, and the VideoViewHolder looks up its views and builds the
 * Glide options once. onBindViewHolder fills the text, the label visibility and the cover. The
 * holder keeps the last bound bean, which both the repeat-bind check and the click handler read,
 * so a tap opens the video of the most recently bound item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class PersonalityVideoBinder extends ItemViewBinder<PersonalityBean, PersonalityVideoBinder.VideoViewHolder> {

    @NonNull
    @Override
    protected VideoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_personality_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull VideoViewHolder holder, @NonNull PersonalityBean item) {
        // Compares by item id only, so rebinding the same id leaves every view as it was, even if
        // the title, date or cover changed. The first bind has no stored bean, so it always
        // proceeds.
        if (holder.personalityBean != null && holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            //同一条目已绑定，不重复处理
            Log.i("info","==展示条目相同=="+item.getTitle());
            return;
        }
        // Stored before the views are filled so the click listener and the next repeat check see
        // this item.
        holder.personalityBean = item;
        // Each of the three optional labels is shown only when its field is non-empty and is
        // otherwise removed from layout with GONE. A recycled row needs this to hide a label left
        // visible by an earlier item.
        if (!TextUtils.isEmpty(item.getCategory_id())) {
            holder.personality_type.setText(item.getCategory_id());
            holder.personality_type.setVisibility(View.VISIBLE);
        } else {
            holder.personality_type.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getExtra2())) {
            holder.personality_source.setText(item.getExtra2());
            holder.personality_source.setVisibility(View.VISIBLE);
        } else {
            holder.personality_source.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getExtra1())) {
            holder.type.setText(item.getExtra1());
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));
        holder.news_title.setText(item.getTitle());

        // Uses the holder's shared options, so a missing, loading or failed cover all show the
        // same placeholder.
        Glide.with(holder.itemView.getContext()).load(item.getCover_url())
                .apply(holder.options).into(holder.news_thumbnail);

    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView personality_type, personality_source, personality_date, news_title, type;
        RatioImageView news_thumbnail;
        ImageView image_start;
        RequestOptions options;
        PersonalityBean personalityBean;

        public VideoViewHolder(final View itemView) {
            super(itemView);
            personality_type = (TextView) itemView.findViewById(R.id.personality_type);
            personality_source = (TextView) itemView.findViewById(R.id.personality_source);
            personality_date = (TextView) itemView.findViewById(R.id.personality_date);
            news_title = (TextView) itemView.findViewById(R.id.news_title);
            type = (TextView) itemView.findViewById(R.id.type);
            news_thumbnail = (RatioImageView) itemView.findViewById(R.id.news_thumbnail);
            image_start = (ImageView) itemView.findViewById(R.id.image_start);

            // Built once per holder and reused on every bind rather than per load.
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_placeholder)//图片加载出来前，显示的图片
                    .fallback(R.mipmap.tm_qing_news_placeholder) //url为空的时候,显示的图片
                    .error(R.mipmap.tm_qing_news_placeholder);//图片加载失败后，显示的图片

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    // The item id must contain an underscore followed by an integer: an id such as
                    // "v_42" splits to ["v", "42"] and opens video 42, and only the second part is
                    // used.
                    String[] split = personalityBean.getItem_id().split("_");
                    NavigateUtils.navigate2Video(itemView.getContext(), Integer.parseInt(split[1]));
                }
            });
        }
    }
}
