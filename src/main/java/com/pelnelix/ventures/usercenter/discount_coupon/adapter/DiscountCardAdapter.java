/*
 * Binds discount goods cards to a RecyclerView. The host supplies DiscountCardBean lists through
 * setDataList or addDataList, and onBindViewHolder fills in the title, shop, prices, image and up
 * to three tags. Item clicks pass the goods URL and SKU id to an OnCardItemClickListener. The
 * shown price is the normal price minus the coupon value, with both parsed from strings. The
 * nested DiscountCardDecoration adds a top gap in dp above each card, with an optional different
 * gap above the first one.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCardBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTagBean;
import com.pelnelix.ventures.usercenter.discount_coupon.common.TagView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscountCardAdapter extends RecyclerView.Adapter<DiscountCardAdapter.CardViewHolder>{

    /**
     * Owned by the adapter: callers' lists are copied into it and never kept themselves.
     */
    private List<DiscountCardBean> dataList = new ArrayList<>();
    private Context mContext;
    private OnCardItemClickListener clickListener;
    public DiscountCardAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discount_card_item,parent,false);
        return new CardViewHolder(view);
    }

    public void setClickListener(OnCardItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the whole list, then refreshes every row.
     */
    public void setDataList(List<DiscountCardBean> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current cards; like setDataList, it refreshes every row rather than only
     * the inserted range.
     */
    public void addDataList(List<DiscountCardBean> dataList){
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        final DiscountCardBean bean = dataList.get(position);
        holder.title.setText(bean.getGoodsName());
        holder.shop.setText(bean.getShopName());
        // Both price strings must be numeric, or discountPrice throws while the row is being
        // bound.
        holder.discountPriceTv.setText(discountPrice(bean.getNormalPrice(),bean.getCouponPrice()));
        holder.normalPriceTv.setText("￥"+bean.getNormalPrice());
        holder.couponPriceTv.setText(bean.getCouponPrice()+"元");
        // With an empty image URL no load is issued, and the image view is left untouched.
        if (!TextUtils.isEmpty(bean.getImageUrl())){
            String url = bean.getImageUrl();
            // Any URL starting with "http", which includes "https", is loaded as is; a relative
            // one such as "/img/a.png" gets BASE_URL in front.
            if (!url.startsWith("http")){
                url = TMServerConfig.BASE_URL+url;
            }
            Glide.with(mContext).load(url).into(holder.cardIv);

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The listener is read at click time, so one set after binding still receives
                // clicks; with none, the click is only tracked.
                if (clickListener != null){
                    clickListener.onClick(bean.getGoodsUrl(),bean.getSkuId());
                }
            }
        });
        // tagBeans must not be null, and each tag that is used needs a colour that
        // Color.parseColor accepts. Only the first three tags are shown and the rest are ignored.
        // Unused tag views are set to GONE, so recycled rows lose stale tags.
        final List<DiscountTagBean> tagBeans = bean.getTagBeans();
        if (tagBeans.size() >= 1){
            final DiscountTagBean tagBean = tagBeans.get(0);
            holder.tagTv1.setVisibility(View.VISIBLE);
            holder.tagTv1.setText(tagBean.getName());
            holder.tagTv1.setColor(Color.parseColor(tagBean.getColor()));
        }
        else {
            holder.tagTv1.setVisibility(View.GONE);
        }
        if (tagBeans.size() >= 2){
            final DiscountTagBean tagBean = tagBeans.get(1);
            holder.tagTv2.setVisibility(View.VISIBLE);
            holder.tagTv2.setText(tagBean.getName());
            holder.tagTv2.setColor(Color.parseColor(tagBean.getColor()));
        }
        else {
            holder.tagTv2.setVisibility(View.GONE);
        }
        if (tagBeans.size() >= 3){
            DiscountTagBean tagBean = tagBeans.get(2);
            holder.tagTv3.setVisibility(View.VISIBLE);
            holder.tagTv3.setText(tagBean.getName());
            holder.tagTv3.setColor(Color.parseColor(tagBean.getColor()));
        }
        else {
            holder.tagTv3.setVisibility(View.GONE);
        }
    }


    public interface OnCardItemClickListener{
        void onClick(String url, int skuId);
    }

    /**
     * Subtracts in float and formats with two decimals, padding with zeros and rounding half-even.
     * For example, "19.9" and "5" give "14.90", and "5" and "10" give "-5.00". A result below one
     * has no leading zero, so "3" and "2.5" give ".50". A null or non-numeric string throws from
     * Float.valueOf.
     */
    private String discountPrice(String a, String b){
        float price_a = Float.valueOf(a);
        float price_b = Float.valueOf(b);
        float result = price_a - price_b;

        DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p=decimalFormat.format(result);//format 返回的是字符串
        return p;

    }

    public static class DiscountCardDecoration extends RecyclerView.ItemDecoration{

        private int normalSpace;
        /**
         * -1 means unset, so the first card also gets normalSpace until setFirstSpace is called
         * with 0 or more.
         */
        private int firstSpace = -1;

        public DiscountCardDecoration(int normalSpace) {
            this.normalSpace = normalSpace;
        }

        public void setFirstSpace(int firstSpace) {
            this.firstSpace = firstSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            final float density = metrics.density;
            int offsetY;
            // A view without an adapter position yields NO_POSITION rather than 0, so it gets
            // normalSpace.
            if (parent.getChildAdapterPosition(view) == 0 && firstSpace >= 0){
                offsetY = firstSpace;
            }
            else {
                offsetY = normalSpace;
            }
            // Converts dp to pixels with rounding: 10 dp at density 2.75 gives 27.5 + 0.5,
            // truncated to 28 px. Only the top edge is set, so the last card gets no bottom gap.
            outRect.top = (int) (offsetY * density + 0.5f);
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding makes no findViewById calls.
     */
    class CardViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView shop;
        TextView discountPriceTv;
        TextView normalPriceTv;
        TextView couponPriceTv;
        ImageView cardIv;
        TagView tagTv1;
        TagView tagTv2;
        TagView tagTv3;
        public CardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discount_title_tv);
            shop = itemView.findViewById(R.id.discount_shop_tv);
            discountPriceTv = itemView.findViewById(R.id.discount_price);
            normalPriceTv = itemView.findViewById(R.id.discount_normal_tv);
            couponPriceTv = itemView.findViewById(R.id.discount_value_tv);
            cardIv = itemView.findViewById(R.id.discount_card_iv);
            tagTv1 = itemView.findViewById(R.id.discount_card_tag_1);
            tagTv2 = itemView.findViewById(R.id.discount_card_tag_2);
            tagTv3 = itemView.findViewById(R.id.discount_card_tag_3);
        }
    }
}
