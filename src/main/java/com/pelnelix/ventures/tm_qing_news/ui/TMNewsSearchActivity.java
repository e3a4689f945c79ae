/*
 * Runs a keyword search screen with a text field, a grid of past searches and a container that
 * holds a results fragment for each search. Saved history is loaded off the main thread at
 * creation and passed to initRecycle, which builds the history adapter. Pressing enter, tapping a
 * history entry or emptying the text all go through searchOrBack, which swaps the results fragment
 * and shows or hides the history panel. Pending loads are cleared in onDestroy.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.SearchTxtAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.SearchRecorder;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TMNewsSearchActivity extends TMActivity {
    private SearchTxtAdapter adapter;
    private EditText searchEt;
    private LinearLayout search_history_layout;
    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_search);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title_manager);
        TextView cancel = findViewById(R.id.search_cancel);
        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(title);
        CommonUtils.setTitleColor(cancel);
        // The activity itself handles these clicks, and onClick tells the views apart by id.
        back.setOnClickListener(this);
        cancel.setOnClickListener(this);

        findViewById(R.id.clear_history_btn).setOnClickListener(this);
        search_history_layout = findViewById(R.id.search_history_layout);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        int themeColor = ServerConfig.getThemeColor(this);
        findViewById(R.id.tag).setBackgroundColor(themeColor);

        initSearch();
        // The history adapter is created in initRecycle once the stored records arrive on the main
        // thread.
        Disposable disposable = SearchRecorder.getInstance()
                .loadRecord(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initRecycle, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the tracker before it is dispatched by id.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back || id == R.id.search_cancel) {
            finish();
        } else if (id == R.id.clear_history_btn) {
            SearchRecorder.getInstance().clear(this);
            // Passing null empties the visible grid so it matches the cleared record.
            adapter.setDatas(null);
        }
    }

    /**
     * Last keyword that produced a results fragment. It is reset to null when the field is
     * emptied, so the same keyword can be searched again later.
     */
    private String lastKeyword;
    private void searchOrBack(String keyword) {
        // Searching the current keyword again is ignored, so the results fragment and the pages it
        // has loaded are not rebuilt.
        if (lastKeyword != null && TextUtils.equals(keyword, lastKeyword)) {
            Logger.i("search same keyword");
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier results fragment under this tag is removed first, so a new search replaces
        // it instead of stacking on top.
        Fragment fragment = fragmentManager.findFragmentByTag(TMNewsSearchFragment.class.getName());
        if (fragment != null) {
            transaction.remove(fragment);
        }
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword goes into the in-memory cache and is saved, so it appears in the history
            // grid the next time the grid is refreshed.
            SearchRecorder.getInstance().add2Cache(keyword);
            SearchRecorder.getInstance().save(this);
            lastKeyword = keyword;

            TMNewsSearchFragment fragment1 = TMNewsSearchFragment.newInstance(keyword);
            transaction.add(R.id.search_group, fragment1, TMNewsSearchFragment.class.getName());
        } else {
            lastKeyword = null;
            // An empty keyword adds no fragment, and the grid is refreshed from the cache so
            // searches made on this screen show up.
            adapter.setDatas(SearchRecorder.getInstance().getCache());
        }
        // commitAllowingStateLoss lets the swap go ahead even after the activity state was saved,
        // though the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // The history panel is hidden here when a keyword is searched and shown when the keyword
        // is empty.
        search_history_layout.setVisibility(TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);

    }

    private void initSearch() {
        searchEt = findViewById(R.id.search_et);
        searchEt.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            // Only the key release runs a search, so one press of enter starts one search rather
            // than two.
            if (keyCode == KeyEvent.KEYCODE_ENTER &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                //处理事件
                searchOrBack(searchEt.getText().toString());
                handled = true;
            }
            return handled;
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field acts as going back: the results fragment is removed and the
                // history is shown again.
                if (TextUtils.isEmpty(s.toString())) {
                    searchOrBack(null);
                    search_history_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initRecycle(List<String> list) {
        RecyclerView rv = findViewById(R.id.search_history_rv);
        // History entries are laid out three to a row.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SearchTxtAdapter();
        adapter.setDatas(list);
        adapter.setOnItemClickListener((v, data, position) -> {
            // The text is set first; because it is not empty, the text watcher does nothing and
            // only the explicit search below runs.
            searchEt.setText(data);
            searchOrBack(data);
        });
        rv.setAdapter(adapter);

    }
}
