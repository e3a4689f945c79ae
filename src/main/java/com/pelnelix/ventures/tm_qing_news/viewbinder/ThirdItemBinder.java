/*
 * Binds one Information item as a row with a rounded cover image sized to a third of the available
 * width, a title and a type label. NavigateUtils decides the type: a null type hides the label,
 * and for "fslive" modules it shows the live state instead. The click listener is made once per
 * holder and navigates with whatever item was bound last.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class ThirdItemBinder extends ItemViewBinder<Information,ThirdItemBinder.ThirdViewHolder> {

    @NonNull
    @Override
    protected ThirdViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ThirdViewHolder holder = new ThirdViewHolder(inflater.inflate(R.layout.item_tm_qing_news_third_layout, parent, false));
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ThirdViewHolder holder, @NonNull Information information) {
        holder.information=information;
        Glide.with(holder.itemView.getContext()).load(information.informationImg).apply(holder.options).into(holder.imageCover);
        holder.tvTitle.setText(information.informationTitle);
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        if (type==null)
            holder.tvType.setVisibility(View.INVISIBLE);
        else
            holder.tvType.setVisibility(View.VISIBLE);
        if (type==null) {
            if("fslive".equals(information.moduleName)){
                holder.moduleInfo=information.moduleInfo;
                holder.setLive();
            }else {
                // Holders are recycled, so live data from an earlier item must be cleared whenever
                // this item isn't a live module.
                holder.moduleInfo = null;
                holder.liveState.setVisibility(View.GONE);
            }
        }else {
            holder.moduleInfo = null;
            holder.liveState.setVisibility(View.GONE);
            // Resets the live state a recycled holder may still show before the type label is
            // drawn.
            holder.setLiveDownViewState(false);
            Drawable drawable=holder.tvType.getContext().getDrawable(type.resId);
            // getCompoundDrawables returns left, top, right and bottom. Only the left drawable is
            // replaced with the type's icon; the other three are kept.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1],
                    holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

    }

    class ThirdViewHolder extends BaseViewHolder {
        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvType;
        private RequestOptions options;
        private Information information;

        public ThirdViewHolder(View itemView) {
            super(itemView);
            imageCover=itemView.findViewById(R.id.image_cover);
            tvTitle=itemView.findViewById(R.id.tv_title);
            tvType=itemView.findViewById(R.id.type);
            // Placeholder, error and null-URL fallback all show the same image. Corners are
            // rounded with a radius argument of 8.
            options=new RequestOptions().placeholder(R.mipmap.tm_qing_news_image_details)
                    .error(R.mipmap.tm_qing_news_image_details).fallback(R.mipmap.tm_qing_news_image_details)
                    .transform(new GlideRoundTransform(itemView.getContext(), 8));
            int width= UIUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(),45f);
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            // Three covers share the width left after subtracting dip2px(45f). For example, a 1080
            // px window with 135 px subtracted leaves 945, so each cover is 315 px wide.
            layoutParams.width=width/3;
            imageCover.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Reads the holder's information field, which each bind overwrites, so the
                    // click follows the current item and not the one first bound.
                    NavigateUtils.navigate(itemView.getContext(),information);
                }
            });
        }
    }


}
