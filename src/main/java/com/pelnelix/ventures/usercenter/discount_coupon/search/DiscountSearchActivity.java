/*
 * Runs the discount search screen, where one EditText drives the history and hot-word areas, a
 * suggestion list and a result list, while DiscountSearchPresenter does the lookups and supplies
 * both adapters. Typing goes through afterTextChanged, which hides the results. For an empty box
 * it shows the hot words and asks the presenter to refresh history; otherwise it hides them and
 * asks for suggestions for the current text. The keyboard action and the search button both call
 * goSearch only with non-empty text, and showResult then swaps in the result list. The autoChange
 * flag lets setEditShow fill the box without triggering that suggestion path.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.cyflowlayoutlibrary.FlowLayout;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;

public class DiscountSearchActivity extends UCBaseActivity implements DiscountSearchContract.View, TextWatcher {
    private FlowLayout hotWordFlowLayout;
    private FlowLayout historyWordFlowLayout;
    private RecyclerView searchIndexRv;
    private DiscountSearchContract.Presenter presenter;
    private View searchHistoryView;
    private View searchHotView;
    private EditText searchEt;
    private RecyclerView searchResultRv;
    private ImageView searchDeleteIv;
    /**
     * Set by setEditShow just before it changes the text and cleared by the next afterTextChanged,
     * so exactly one text change is skipped.
     */
    private boolean autoChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_search);
        hotWordFlowLayout = findViewById(R.id.discount_search_hot_flow_layout);
        historyWordFlowLayout = findViewById(R.id.discount_search_history_flow_layout);
        searchHistoryView = findViewById(R.id.search_history_rl);
        searchHotView = findViewById(R.id.search_hot_ll);
        searchIndexRv = findViewById(R.id.discount_search_index_rv);
        searchEt = findViewById(R.id.discount_search_et);
        searchEt.addTextChangedListener(this);
        // Runs for any editor action and returns true, so the action is consumed even when the box
        // is empty and nothing is searched.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (presenter != null && !TextUtils.isEmpty(searchEt.getText().toString())) {
                    presenter.goSearch(searchEt.getText().toString());
                }
                return true;
            }
        });
        searchResultRv = findViewById(R.id.discount_search_result_rv);
        searchDeleteIv = findViewById(R.id.discount_search_delete_iv);
        searchDeleteIv.setOnClickListener(this);

        findViewById(R.id.discount_search_tv).setOnClickListener(this);
        findViewById(R.id.discount_search_clear).setOnClickListener(this);
        findViewById(R.id.discount_search_back_iv).setOnClickListener(this);
        // Created after all views are bound and listeners registered, and start runs last so any
        // view method it calls finds its fields set.
        presenter = new DiscountSearchPresenter(this, this);
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public FlowLayout getHotSearchFlowLayout() {
        return hotWordFlowLayout;
    }

    @Override
    public FlowLayout getSearchHistoryFlowLayout() {
        return historyWordFlowLayout;
    }

    @Override
    public void hideSearchHistory() {
        searchHistoryView.setVisibility(View.GONE);
    }

    @Override
    public void showSearchHistory() {
        searchHistoryView.setVisibility(View.VISIBLE);
    }

    public void hideSearchHot() {
        searchHotView.setVisibility(View.GONE);
    }

    /**
     * Used by afterTextChanged to bring the hot-word area back when the box is emptied.
     */
    public void showSearchHot() {
        searchHotView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchIndexAdapter(DiscountSearchIndexAdapter discountSearchIndexAdapter) {
        searchIndexRv.setAdapter(discountSearchIndexAdapter);
        searchIndexRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setSearchResultAdapter(DiscountCardAdapter discountCardAdapter) {
        searchResultRv.setAdapter(discountCardAdapter);
        searchResultRv.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Forwards to the presenter only when it exists, and is used for the suggestion lookup as the
     * user types.
     */
    public void searchIndex(String search) {
        if (presenter != null) {
            presenter.searchIndex(search);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        if (view.getId() == R.id.discount_search_clear) {
            if (presenter != null) {
                presenter.clearSearch();
            }
        } else if (view.getId() == R.id.discount_search_tv) {
            if (presenter != null && !TextUtils.isEmpty(searchEt.getText().toString())) {
                presenter.goSearch(searchEt.getText().toString());
            }
        } else if (view.getId() == R.id.discount_search_back_iv) {
            finish();
        } else if (view.getId() == R.id.discount_search_delete_iv) {
            // Clearing the text fires afterTextChanged with an empty string, which brings back the
            // hot words and hides this icon.
            searchEt.setText("");
        }
    }


    @Override
    public void showResult() {
        // Hides every other panel so only the result list shows.
        hideSearchHistory();
        hideSearchHot();
        searchIndexRv.setVisibility(View.GONE);
        searchResultRv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEditShow(String name) {
        // Set before setText because setText fires afterTextChanged synchronously, which then
        // clears the flag and returns without hiding results or querying suggestions.
        autoChange = true;
        searchEt.setText(name);
        // Puts the cursor at the end of the new text; name must not be null since its length is
        // read.
        searchEt.setSelection(name.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A programmatic change from setEditShow is skipped once and the flag reset, so the next
        // user edit is handled normally.
        if (autoChange) {
            autoChange = false;
            return;
        }
        // Any user edit hides the result list, so results stay visible only until the text changes
        // again.
        searchResultRv.setVisibility(View.GONE);
        String search = s.toString();

        // Empty text: the presenter reloads history and the hot words return, while the suggestion
        // list and delete icon are hidden.
        if (TextUtils.isEmpty(search)) {
            //展示历史
            presenter.refreshHistory();
            showSearchHot();
            searchIndexRv.setVisibility(View.GONE);
            searchDeleteIv.setVisibility(View.GONE);
        } else {
            // Non-empty text hides history and hot words, asks for suggestions matching the text,
            // and shows the suggestion list and delete icon.
            hideSearchHistory();
            hideSearchHot();
            //按搜索词索引
            searchIndex(search);
            searchIndexRv.setVisibility(View.VISIBLE);
            searchDeleteIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a rectangle filled with the given color, with corners rounded by the dimen_3 size in
     * whole pixels; each call makes a new drawable.
     */
    protected GradientDrawable createSearchButton(int themeColor) {

        int themeRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_3);

        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(themeRadius);
        myGrad.setColor(themeColor);
        myGrad.setShape(GradientDrawable.RECTANGLE);
        return myGrad;
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // themeColor here is inherited from UCBaseActivity and is read after super.initTheme runs.
        findViewById(R.id.discount_search_tv).setBackground(createSearchButton(themeColor));

    }
}
