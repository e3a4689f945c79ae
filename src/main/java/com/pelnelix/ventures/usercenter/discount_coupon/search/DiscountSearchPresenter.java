/*
 * Runs the discount search screen. Hot words, suggestions and goods results come from three server
 * calls, while the search history is a JSON string list kept in SharedPreferences. Every way of
 * searching goes through goSearch: a hot word, a history word, a suggestion or typed text.
 * goSearch writes the word into the input, moves it to the front of the history and loads the
 * results into resultAdapter. The two adapters are built once in the constructor and handed to the
 * view in start. One TMApiManager is built on first use and serves every request.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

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
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCardBean;
import com.cy.cyflowlayoutlibrary.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 热词和搜索结果、输入联想来自服务器；搜索历史存在本机（最近的在前，最多 MAX_HISTORY 条）
 */
public class DiscountSearchPresenter implements DiscountSearchContract.Presenter {

    /**
     * Each call returns the raw body, which list() reads as code 200 with data.list.
     */
    interface Api {
        @GET("/api/Discount/getHotWords")
        Observable<ResponseBody> getHotWords();

        @GET("/api/Discount/searchIndex")
        Observable<ResponseBody> searchIndex(@Query("keyword") String keyword);

        @GET("/api/Discount/searchGoods")
        Observable<ResponseBody> searchGoods(@Query("keyword") String keyword);
    }

    /**
     * Upper limit on stored history words. goSearch drops the oldest ones beyond it.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * SharedPreferences file and key under which the history list is kept as a JSON string.
     */
    private static final String SP_NAME = "discount_search";
    private static final String SP_HISTORY = "history";

    private final DiscountSearchContract.View view;
    private final Context context;
    private final Gson gson = new Gson();
    private final DiscountSearchIndexAdapter indexAdapter;
    private final DiscountCardAdapter resultAdapter;

    /**
     * A suggestion click runs goSearch, so it also sets the input text and updates the history.
     */
    public DiscountSearchPresenter(DiscountSearchContract.View view, Context context) {
        this.view = view;
        this.context = context;
        indexAdapter = new DiscountSearchIndexAdapter(context);
        indexAdapter.setListener(new DiscountSearchIndexAdapter.SearchIndexClickListener() {
            @Override
            public void onSearchIndexClick(String keyword) {
                goSearch(keyword);
            }
        });
        resultAdapter = new DiscountCardAdapter(context);
        resultAdapter.setClickListener(new DiscountCardAdapter.OnCardItemClickListener() {
            @Override
            public void onClick(String url, int skuId) {
                Intent intent = new Intent(DiscountSearchPresenter.this.context, DiscountGoodsActivity.class);
                intent.putExtra("url", url);
                DiscountSearchPresenter.this.context.startActivity(intent);
            }
        });
    }

    /**
     * History is drawn from local storage at once. Hot words fill their layout only when the
     * server answers, and an answer without code 200 leaves that layout empty.
     */
    @Override
    public void start() {
        view.setSearchIndexAdapter(indexAdapter);
        view.setSearchResultAdapter(resultAdapter);
        refreshHistory();
        call(api().getHotWords(), "/api/Discount/getHotWords", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                fillWords(view.getHotSearchFlowLayout(), list(response, String.class));
            }
        });
    }

    @Override
    public void goSearch(String keyword) {
        view.setEditShow(keyword);
        List<String> history = history();
        // Removing the word first keeps each word only once: history [a, b, c] searched with b
        // becomes [b, a, c].
        history.remove(keyword);
        history.add(0, keyword);
        // With ten words stored, a new eleventh word pushes the last, oldest one out.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        // History is saved before the request is sent, so it is kept even if the search fails.
        saveHistory(history);
        call(api().searchGoods(keyword), "/api/Discount/searchGoods", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                resultAdapter.setDataList(list(response, DiscountCardBean.class));
                view.showResult();
            }
        });
    }

    /**
     * Each answer replaces the suggestion list. An answer without code 200 empties it.
     */
    @Override
    public void searchIndex(String keyword) {
        call(api().searchIndex(keyword), "/api/Discount/searchIndex", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                indexAdapter.setData(list(response, String.class));
            }
        });
    }

    /**
     * Stores an empty list and redraws it, which clears the layout and hides the history area.
     */
    @Override
    public void clearSearch() {
        saveHistory(new ArrayList<String>());
        refreshHistory();
    }

    /**
     * Reads the stored list on each call instead of caching it, so it matches what goSearch and
     * clearSearch last saved.
     */
    @Override
    public void refreshHistory() {
        List<String> history = history();
        fillWords(view.getSearchHistoryFlowLayout(), history);
        if (history.isEmpty()) {
            view.hideSearchHistory();
        } else {
            view.showSearchHistory();
        }
    }

    /**
     * 每个词一个可点的 TextView，点了就搜这个词
     */
    private void fillWords(FlowLayout layout, List<String> words) {
        // Old word views are removed first, so refilling never shows a word twice.
        layout.removeAllViews();
        for (final String word : words) {
            TextView tv = new TextView(context);
            tv.setText(word);
            // 8 dp in pixels. At density 2.0 this is 16 px, giving 16 px of padding left and right
            // and 8 px top and bottom.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSearch(word);
                }
            });
            layout.addView(tv);
        }
    }

    /**
     * When nothing is stored, the default "[]" parses to an empty list.
     */
    private List<String> history() {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_HISTORY, "[]");
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    private void saveHistory(List<String> history) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // history() read already sees the change.
        editor.putString(SP_HISTORY, gson.toJson(history)).apply();
    }

    /**
     * 回复 {code:200, data:{list:[...]}} 的 list，其他回复为空表
     */
    private <T> List<T> list(String response, Class<T> type) {
        JsonObject json = gson.fromJson(response, JsonObject.class);
        if (json == null || !json.has("code") || json.get("code").getAsInt() != 200 || !json.has("data")) {
            return new ArrayList<>();
        }
        // TypeToken.getParameterized builds List<type> at run time, so one method serves both
        // String lists and DiscountCardBean lists.
        return gson.fromJson(json.getAsJsonObject("data").get("list"), TypeToken.getParameterized(List.class, type).getType());
    }

    private Api api() {
        return manager().create(Api.class);
    }

    private TMApiManager manager;

    /**
     * Built on first use and reused for all later requests from this presenter.
     */
    private TMApiManager manager() {
        if (manager == null) {
            manager = new TMApiManager.Builder(context)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .build();
        }
        return manager;
    }

    /**
     * The tag handed to RxSubscriber is the request path.
     */
    private void call(Observable<ResponseBody> observable, String tag, RxStringCallback callback) {
        manager().call(observable, new RxSubscriber<String>(tag, callback));
    }
}
