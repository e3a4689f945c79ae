/*
 * Shows Information items as wide cards in a RecyclerView, each with a rounded thumbnail loaded
 * through Glide plus title, time, source and a type label. An item with isAdv equal to 1 is drawn
 * from its first AdvertisResp. Any other item gets its label and icon from
 * NavigateUtils.getNavigateType, and when that returns null it may be marked live if its
 * moduleName is "fslive". The holder computes the thumbnail height once from the window width, and
 * onBindViewHolder derives the width from that height and the ratio field. The holder also keeps
 * the bound item so its click listener can open either the advert's external page or the item's
 * usual destination.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class HorizantalAdapter extends RecyclerView.Adapter<HorizantalAdapter.ItemViewHolder> {

    /**
     * After construction this is the caller's own list, so addList clears and refills that same
     * object.
     */
    private List<Information> informationList = new ArrayList<>();
    private Context context;
    /**
     * Width-to-height ratio, used as the divisor that turns the holder's height into a width. The
     * default of 0.75 makes cards wider than tall. A new value affects only rows bound after it is
     * set. A value of zero makes the division infinite, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    private double widthHeight = 3.0d / 4.0d;

    public void setWidthHeight(double widthHeight) {
        this.widthHeight = widthHeight;
    }

    private RequestOptions options;

    public HorizantalAdapter(List<Information> informationList, Context context) {
        this.informationList = informationList;
        this.context = context;
        // One options object is shared by every load: the same image shows while loading, on error
        // and for a null model, and every image passes through GlideRoundTransform with 8 as its
        // argument.
        options = new RequestOptions()
                .placeholder(R.mipmap.tm_qing_news_image_details)
                .error(R.mipmap.tm_qing_news_image_details)
                .fallback(R.mipmap.tm_qing_news_image_details)
                .transform(new GlideRoundTransform(context, 8));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder vh = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tm_qing_news_horizatal, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Information information = informationList.get(position);
        holder.information = information;
        // Width comes from the fixed height, so a smaller ratio gives a wider card; for example, a
        // height of 378 at 0.75 gives (int)(378 / 0.75) = 504.
        holder.layoutParams.width = (int)(holder.height / widthHeight);
        holder.layoutParams.height = holder.height;
        holder.imageThumbnail.setLayoutParams(holder.layoutParams);
        // Adverts use only the first AdvertisResp; with none, the method returns right after
        // sizing the thumbnail.
        if (information.isAdv == 1) {
            if (information.advertisResps == null || information.advertisResps.isEmpty()) {
                return;
            }
            AdvertisResp advertisResp = information.advertisResps.get(0);
            Glide.with(holder.itemView.getContext()).load(advertisResp.getResource_url()).apply(options).into(holder.imageThumbnail);
            holder.tvTitle.setText(advertisResp.getName());
            // INVISIBLE keeps the label's space in the layout. Time and source are blanked because
            // the same holder may earlier have shown a content item.
            holder.tvType.setVisibility(View.INVISIBLE);
            holder.tvCreate.setText("");
            holder.tvStation.setText("");
            holder.liveState.setVisibility(View.GONE);
            // The advert tag view appears only for a non-empty tag.
            if (!TextUtils.isEmpty(advertisResp.getTag())) {
                holder.advType.setVisibility(View.VISIBLE);
                holder.advType.setText(advertisResp.getTag());
            } else {
                holder.advType.setVisibility(View.GONE);
            }
        } else {
            holder.advType.setVisibility(View.GONE);
            // informationImg may hold several comma-separated URLs, and only the first is loaded;
            // for example, "a.jpg,b.jpg" loads "a.jpg". Without a comma, the whole string is the
            // URL.
            if (information.informationImg.contains(",")) {
                String[] split = information.informationImg.split(",");
                Glide.with(holder.itemView.getContext()).load(split[0]).apply(options).into(holder.imageThumbnail);
            } else {
                Glide.with(holder.itemView.getContext()).load(information.informationImg).apply(options).into(holder.imageThumbnail);
            }
            holder.tvTitle.setText(information.informationTitle);
            holder.tvCreate.setText(information.time);
            holder.tvStation.setText(information.resource);
            // getCompoundDrawables returns left, top, right, bottom. Only the left slot is
            // replaced with the type's icon, so any existing top, right and bottom drawables stay.
            NavigateUtils.Type navigateType = NavigateUtils.getNavigateType(information);
            if (navigateType != null) {
                holder.tvType.setVisibility(View.VISIBLE);
                Drawable drawable = holder.tvType.getContext().getDrawable(navigateType.resId);
                Drawable top = holder.tvType.getCompoundDrawables()[1];
                Drawable right = holder.tvType.getCompoundDrawables()[2];
                Drawable bottom = holder.tvType.getCompoundDrawables()[3];
                holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, top, right, bottom);
                holder.tvType.setText(navigateType.name);
                holder.liveState.setVisibility(View.GONE);
            } else {
                holder.tvType.setVisibility(View.INVISIBLE);
                // Without a navigation type, only a moduleName equal to "fslive" hands moduleInfo
                // to the holder before setLive is called; otherwise the live state view is hidden.
                if (TextUtils.equals("fslive", information.moduleName)) {
                    //直播
                    holder.moduleInfo = information.moduleInfo;
                    holder.setLive();
                } else {
                    holder.liveState.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return informationList.size();
    }


    /**
     * Clears first and then copies, so the argument must be a different list from the one given to
     * the constructor; passing that same list would leave it empty. The rows are redrawn
     * afterwards.
     */
    public void addList(List<Information> list) {
        this.informationList.clear();
        this.informationList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * The live-state members used above (liveState, moduleInfo, setLive) come from BaseViewHolder.
     */
    class ItemViewHolder extends BaseViewHolder {
        ImageView imageThumbnail;
        TextView tvType, tvTitle, tvCreate, tvStation, advType;
        Information information;
        int height;
        ViewGroup.LayoutParams layoutParams;

        public ItemViewHolder(View view) {
            super(view);
            imageThumbnail = view.findViewById(R.id.image_thumbnail);
            tvType = view.findViewById(R.id.tv_type);
            tvTitle = view.findViewById(R.id.tv_title);
            tvStation = view.findViewById(R.id.tv_station);
            tvCreate = view.findViewById(R.id.tv_create);
            advType = view.findViewById(R.id.adv_type);
            int screenWidth = UIUtils.getWindowWidth(view.getContext());
            int rpx = CommonUtils.dip2px(view.getContext(), 45);
            screenWidth -= rpx;
            // The thumbnail's own LayoutParams object is kept and its width and height are
            // rewritten on every bind.
            layoutParams = imageThumbnail.getLayoutParams();
            // Height is 40% of the window width less 45 dp, fixed when the holder is created. For
            // example, a 1080 px window where 45 dp is 135 px gives (int)(945 * 0.4) = 378.
            height = (int) (screenWidth * 0.4);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Reads the item stored by the latest bind. An advert with no AdvertisResp
                    // does nothing. Otherwise the first one's title (passed twice), external URL,
                    // resource URL and 0 go to navigate2ExternalH5.
                    if (information.isAdv == 1) {
                        if (information.advertisResps == null || information.advertisResps.isEmpty()) {
                            return;
                        }
                        AdvertisResp advertisResp = information.advertisResps.get(0);
                        //直接跳
                        NavigateUtils.navigate2ExternalH5(view.getContext(), advertisResp.getTitle(), advertisResp.getTitle(), advertisResp.getExternal_url(), advertisResp.getResource_url(), 0);
                    } else {
                        NavigateUtils.navigate(view.getContext(), information);
                    }
                }
            });

        }
    }
}
