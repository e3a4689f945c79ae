/*
 * A floating product card inflated from a layout that shows a Goods item's image, name and price.
 * setGoods binds the data and makes the card visible. The close button calls hide, which makes the
 * card invisible and clears the current goods. The buy button opens the goods' external URL in
 * H5Activity, if there is one, and then passes the goods to the buy listener.
 */
package com.pelnelix.ventures.devkit.view.goods;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.R;
import com.pelnelix.ventures.devkit.web.H5Activity;

public class FloatingGoods extends FrameLayout {

    /**
     * Public so callers can set the title and tag text themselves, since setGoods fills neither.
     */
    public TextView mTvTitle;
    public TextView mTvTag;
    private ImageView mImvGoods;
    private TextView mGoodsTitle;
    private TextView mTvPrice;
    private OnBuyClickListener mOnBuyClickListener;

    /**
     * Null while the card is hidden. The buy click reads it to decide whether to act.
     */
    private Goods mGoods;

    public FloatingGoods(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public FloatingGoods(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FloatingGoods(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the returned view is this FrameLayout, so the lookups
        // below search the inflated children.
        View view = mInflater.inflate(R.layout.dk_anchor_recommend, this, true);
        mTvTitle = view.findViewById(R.id.tv_title);
        mImvGoods = view.findViewById(R.id.goods_pic);
        mGoodsTitle = view.findViewById(R.id.title);
        mTvTag = view.findViewById(R.id.tv_tag);
        mTvPrice = view.findViewById(R.id.new_price);
        View buyNow = view.findViewById(R.id.buy_now);

        View close = view.findViewById(R.id.imv_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                hide();
            }
        });

        buyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // After hide, or before any setGoods call, buy clicks do nothing.
                if (mGoods == null) {
                    return;
                }
                // Opening the page does not replace the listener call: when a URL is present, both
                // happen.
                if (!TextUtils.isEmpty(mGoods.goodsExternalUrl)) {
                    H5Activity.start(getContext(), mGoods.goodsExternalUrl);
                }
                if (mOnBuyClickListener != null) {
                    mOnBuyClickListener.onBuy(mGoods);
                }
            }
        });
    }

    public void setGoods(Goods goods) {
        // The card is shown before its data is bound, so it becomes visible even if binding then
        // throws.
        setVisibility(View.VISIBLE);
        mGoods = goods;
        setGoodsInfo(goods);
    }

    /**
     * A convenience overload. It builds a Goods object from the four fields and leaves the title
     * and tag views untouched.
     */
    public void setGoods(String name, String price, String image, String url) {
        Goods goods = new Goods();
        goods.goodsName = name;
        goods.goodsImg = image;
        goods.price = price;
        goods.goodsExternalUrl = url;
        setGoods(goods);
    }

    public void hide() {
        // INVISIBLE, unlike GONE, keeps the card's space in the layout.
        setVisibility(View.INVISIBLE);
        mGoods = null;
    }

    private void setGoodsInfo(Goods good) {
        // Glide ties the image load to this view's lifecycle.
        Glide.with(this).load(good.goodsImg).into(mImvGoods);
        mGoodsTitle.setText(good.goodsName);
        // Prefixes the price with a fullwidth yen sign, so a price of "9.9" shows as "￥9.9".
        mTvPrice.setText(String.format("\uffe5%s", good.price));
    }

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        mOnBuyClickListener = onBuyClickListener;
    }

    public interface OnBuyClickListener {
        void onBuy(Goods goods);
    }
}
