/*
 * Shows a text-only PersonalityBean row with a title, optional category and source labels, and a
 * friendly publish date. Each holder keeps the bean it last drew. onBindViewHolder updates the
 * views only when no bean is stored or the item_id differs, and logs otherwise. The constructor
 * wires a click listener that reads the stored bean and opens its URL through
 * NavigateUtils.navigate2H5, minus any trailing "/undefined".
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;

import me.drakeet.multitype.ItemViewBinder;

public class PersonalityTxtBinder extends ItemViewBinder<PersonalityBean, PersonalityTxtBinder.TxtViewHolder> {


    @NonNull
    @Override
    protected TxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_personality_txt, parent, false);
        TxtViewHolder viewHolder = new TxtViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull TxtViewHolder holder, @NonNull PersonalityBean item) {
        // An equal item_id means no redraw, so an updated bean that reuses an id keeps the old
        // text. The stored bean's id must be non-null here.
        if (holder.personalityBean == null || !holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            holder.personalityBean = item;

            // An empty or null field hides its label with GONE, which clears anything a recycled
            // holder showed before.
            if (!TextUtils.isEmpty(item.getCategory_id())) {
                holder.personality_type.setText(item.getCategory_id());
                holder.personality_type.setVisibility(View.VISIBLE);
            }else {
                holder.personality_type.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getExtra2())) {
                holder.personality_source.setText(item.getExtra2());
                holder.personality_source.setVisibility(View.VISIBLE);
            }else {
                holder.personality_source.setVisibility(View.GONE);
            }

            // The date and title are always rewritten on a redraw, with no empty check.
            holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));
            holder.personality_title.setText(item.getTitle());
            return;
        }
        Log.i("info", "==展示条目相同=="+item.getTitle());
    }

    class TxtViewHolder extends RecyclerView.ViewHolder {
        TextView personality_title;
        TextView personality_type;
        TextView personality_source;
        TextView personality_date;

        PersonalityBean personalityBean;

        public TxtViewHolder(View itemView) {
            super(itemView);
            personality_title = itemView.findViewById(R.id.personality_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Reads the bean stored on bind, so the single listener created here stays
                    // correct after recycling.
                    String jumpUrl = personalityBean.getUrl();
                    // The subtraction works because "/undefined" has ten characters, so
                    // "x/y/undefined" becomes "x/y".
                    if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.endsWith("/undefined")) {
                        jumpUrl = jumpUrl.substring(0, jumpUrl.length() - 10);
                    }
                    // cover_url is passed too, although this row shows no image.
                    NavigateUtils.navigate2H5(itemView.getContext(), personalityBean.getTitle(), personalityBean.getContent(),
                            jumpUrl, personalityBean.getCover_url(), 0);
                }
            });
        }
    }

}
