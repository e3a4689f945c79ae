/*
 * Shows a Plate as a news ticker row. The row has an icon loaded with Glide and a NoticeView that
 * holds the plate's serviceLists and flips through them when there are two or more. Tapping a
 * notice navigates to that entry. The "more" button opens TMNewsListMoreActivity with the plate's
 * name, id and template style as extras. Binding stores the plate so the "more" listener can read
 * it, and records a show event for every entry.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.widget.NoticeView;

import me.drakeet.multitype.ItemViewBinder;

public class ExpressViewBinder extends ItemViewBinder<Plates.Plate, ExpressViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_express_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private NoticeView newsTitle;
        private ImageView imageExpress;

        private Plates.Plate item;

        ViewHolder(View view) {
            super(view);
            newsTitle = view.findViewById(R.id.news_title);
            imageExpress = view.findViewById(R.id.image_express);
            // The listener receives the tapped entry itself, so it does not depend on the holder's
            // stored item.
            newsTitle.setOnNoticeClickListener((index, data) -> NavigateUtils.navigate(view.getContext(), data));

            view.findViewById(R.id.news_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = view.getContext();
                    // The style extra is null when the plate has no templateConf.
                    String plateStyle = item.templateConf != null ? item.templateConf.style : null;
                    Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                    intent.putExtra("title", item.plateName);
                    intent.putExtra("plate_id", item.plateId);
                    intent.putExtra("plate_style", plateStyle);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Requires serviceLists to be non-null.
         */
        private void bind(Plates.Plate item) {
            // Stored for the "more" listener, which reads the plate that was bound last.
            this.item = item;
            // A show event is recorded for every entry on every bind, so a row that is bound again
            // records them again.
            for (int i = 0; i < item.serviceLists.size(); i++) {
                Track.showItem(item.serviceLists.get(i).informationId);
            }
            newsTitle.addNotice(item.serviceLists);
            Glide.with(itemView.getContext()).load(item.icon).into(imageExpress);
            // Flipping runs only with two or more entries, and with one or none the ticker is
            // stopped.
            if (item.serviceLists.size() > 1) {
                newsTitle.startFlipping();
            } else {
                newsTitle.stopFlipping();
            }
        }
    }

}
