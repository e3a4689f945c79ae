/*
 * Shows a replaceable list of Information items as cards with a rounded cover image, a title and
 * an optional type tag, and opens the item through NavigateUtils on tap. addList swaps in a new
 * list and rebinds everything. onBindViewHolder stores each item on its holder, so the click
 * listener set once in the constructor navigates to whatever item is currently shown. The tag
 * comes from NavigateUtils.getNavigateType, and untyped items with moduleName fslive are handed to
 * the BaseViewHolder live state instead.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class ThirdHorizatalAdapter extends RecyclerView.Adapter<ThirdHorizatalAdapter.ThirdItemViewHolder> {

    private List<Information> informationList = new ArrayList<>();
    private Context mContext;
    private RequestOptions options;

    public ThirdHorizatalAdapter(Context context) {
        mContext = context;
        // Placeholder, error and fallback all use one image, and every load gets the rounded
        // transform.
        options = new RequestOptions().placeholder(R.mipmap.tm_qing_news_image_details)
                .error(R.mipmap.tm_qing_news_image_details).fallback(R.mipmap.tm_qing_news_image_details)
                .transform(new GlideRoundTransform(context, 8));
    }

    @NonNull
    @Override
    public ThirdItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThirdItemViewHolder(LayoutInflater.from(mContext).inflate(R
                .layout.item_tm_qing_news_third_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThirdItemViewHolder holder, int position) {
        holder.information = informationList.get(position);
        Glide.with(holder.itemView.getContext()).load(informationList.get(position).informationImg)
                .apply(options)
                .into(holder.imageCover);
        holder.tvTitle.setText(informationList.get(position).informationTitle);
        NavigateUtils.Type type = NavigateUtils.getNavigateType(informationList.get(position));
        // With no navigate type, the tag is hidden but keeps its space since it is INVISIBLE. Only
        // fslive items get their moduleInfo and setLive; all others hide liveState.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
            if ("fslive".equals(informationList.get(position).moduleName)) {
                holder.moduleInfo = informationList.get(position).moduleInfo;
                holder.setLive();
            } else {
                holder.liveState.setVisibility(View.GONE);
            }
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.liveState.setVisibility(View.GONE);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // Puts the type icon at the start and keeps the existing top, end and bottom drawables
            // from indexes 1 to 3.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

    }

    @Override
    public int getItemCount() {
        return informationList.size();
    }

    class ThirdItemViewHolder extends BaseViewHolder {

        private ImageView imageCover;
        private TextView tvTitle, tvType;
        private Information information;

        public ThirdItemViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.type);
            // Three covers share the window width less 45 dp. With a 1080 px window and 45 dp
            // converting to 135 px, each cover is 315 px wide.
            int itemWidth = (UIUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(),
                    45)) / 3;
            ViewGroup.LayoutParams params = imageCover.getLayoutParams();
            params.width = itemWidth;
            imageCover.setLayoutParams(params);
            // Reads the information field at click time, so a recycled holder navigates to the
            // item bound to it last.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), information);
            });
        }
    }

    public void addList(List<Information> list) {
        // Copies the given items into the adapter's own list, replacing all earlier ones, then
        // rebinds every row.
        informationList.clear();
        informationList.addAll(list);
        notifyDataSetChanged();
    }
}
