/*
 * Loads one category of discounted goods page by page into a DiscountCardAdapter, and opens
 * DiscountGoodsActivity when a card is clicked. start attaches the adapter and calls refresh.
 * refresh, setOrderType and loadMore all end in load, which asks for page `page` of category `id`
 * in order `orderType`. The answer decides whether the list is replaced or extended, and sets the
 * next page and hasMore. Requests read the shared fields when they are sent, so setId must be
 * called before start if the first request is to use that category.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountGoodsActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCardBean;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 按分类和排序分页取优惠券商品；点商品打开商品详情
 */
public class DiscountNormalPresenter implements DiscountNormalContract.Presenter {

    /**
     * Retrofit interface for the goods list. Pages count from 1, and the body is read as a raw
     * string.
     */
    interface Api {
        @GET("/api/Discount/getGoodsList")
        Observable<ResponseBody> getGoodsList(@Query("fragment_id") int fragmentId, @Query("order_type") int orderType,
                                              @Query("page") int page, @Query("page_size") int pageSize);
    }

    /**
     * Items asked for per page. Only the server's total_page decides when paging stops.
     */
    private static final int PAGE_SIZE = 10;

    private final DiscountNormalContract.View view;
    private final FragmentActivity activity;
    private final DiscountCardAdapter adapter;
    private final Gson gson = new Gson();
    private int id;
    private int orderType = 1;
    /**
     * The next page to ask for. It moves only after a page-1-or-later answer with code 200
     * arrives.
     */
    private int page = 1;
    private boolean hasMore = true;
    // the latest load: an answer to an earlier one (other order or category) is dropped
    private int loads;

    /**
     * Builds the adapter once. Its click handler starts DiscountGoodsActivity with the card's url
     * in the extra "url".
     */
    public DiscountNormalPresenter(DiscountNormalContract.View view, FragmentActivity activity) {
        this.view = view;
        this.activity = activity;
        adapter = new DiscountCardAdapter(activity);
        adapter.setClickListener(new DiscountCardAdapter.OnCardItemClickListener() {
            @Override
            public void onClick(String url, int skuId) {
                Intent intent = new Intent(DiscountNormalPresenter.this.activity, DiscountGoodsActivity.class);
                intent.putExtra("url", url);
                DiscountNormalPresenter.this.activity.startActivity(intent);
            }
        });
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void start() {
        view.setAdapter(adapter);
        refresh();
    }

    /**
     * Resets paging before loading, so the answer counts as page 1 and replaces the whole list.
     */
    @Override
    public void refresh() {
        page = 1;
        hasMore = true;
        load();
    }

    /**
     * When the last page is already loaded, no request is sent, but stopRefresh is still called so
     * the view leaves its refresh state.
     */
    @Override
    public void loadMore() {
        if (!hasMore) {
            view.stopRefresh();
            return;
        }
        load();
    }

    /**
     * A new order starts again from page 1. An answer still pending for the old order is dropped
     * by the loads check.
     */
    @Override
    public void setOrderType(int type) {
        orderType = type;
        refresh();
    }

    private void load() {
        // The page number is captured now because page may change before the answer arrives.
        final int loading = page;
        final int load = ++loads;
        TMApiManager apiManager = new TMApiManager.Builder(activity)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .build();
        apiManager.call(apiManager.create(Api.class).getGoodsList(id, orderType, loading, PAGE_SIZE),
                new RxSubscriber<String>("/api/Discount/getGoodsList", new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {
                        if (load != loads) {
                            return;
                        }
                        view.stopRefresh();
                        JsonObject json = gson.fromJson(response, JsonObject.class);
                        // An answer without code 200 and data leaves the list, page and hasMore
                        // unchanged, so the next loadMore asks for the same page again.
                        if (json == null || !json.has("code") || json.get("code").getAsInt() != 200 || !json.has("data")) {
                            return;
                        }
                        JsonObject data = json.getAsJsonObject("data");
                        List<DiscountCardBean> list = gson.fromJson(data.get("list"), new TypeToken<List<DiscountCardBean>>() {
                        }.getType());
                        // Page 1 replaces the adapter's list. Later pages are appended to it.
                        if (loading == 1) {
                            adapter.setDataList(list);
                        } else {
                            adapter.addDataList(list);
                        }
                        // Example: loading 2 with total_page 3 gives hasMore true and page 3.
                        // Loading 3 then gives hasMore false, so the next loadMore only calls
                        // stopRefresh.
                        hasMore = loading < data.get("total_page").getAsInt();
                        page = loading + 1;
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        // An error does not move page, so the next refresh or loadMore asks for
                        // the same page again.
                        view.stopRefresh();
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {
                        view.stopRefresh();
                    }
                }));
    }
}
