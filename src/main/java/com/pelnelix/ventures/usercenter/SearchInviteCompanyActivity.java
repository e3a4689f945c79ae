/*
 * Lets the user search units by name and pick one, returning its invitation code to the calling
 * activity. Every refresh resets mPage and calls getCompany. A refresh comes from the automatic
 * one in onCreate or from any text change. getCompany sends the trimmed search text to
 * TMUserAjaxModel and fills CompanyAdapter from data.list in the reply. A tapped row arrives in
 * clickCom, which puts its invitec_code in the result extra with RESULT_OK and finishes.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.inf.ItemListener;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.CompanyAdapter;

import java.util.List;

public class SearchInviteCompanyActivity extends UCBaseActivity implements ItemListener.Company{

    private RecyclerView companyList;
    private SmartRefreshLayout refreshLayout;
    private CompanyAdapter medecineAdapter;
    /**
     * Page index. It is only ever set to 0 here, on each refresh, which makes getCompany replace
     * the list rather than append to it.
     */
    private int mPage;
    private EditText et_key;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        companyList = (RecyclerView) findViewById(R.id.companyList);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        et_key = (EditText) findViewById(R.id.et_key);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        companyList.setLayoutManager(layoutManager);
        // The activity is the adapter's row listener, so taps come back through clickCom.
        medecineAdapter = new CompanyAdapter(this, (ItemListener.Company) this);
        companyList.setHasFixedSize(true);
        companyList.setNestedScrollingEnabled(false);
        companyList.setAdapter(medecineAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.uc_user_list_divider));
        companyList.addItemDecoration(itemDecoration);
        initRefreshAndLoad();
        // Triggers onRefresh, and with it the first getCompany call with an empty search text.
        refreshLayout.autoRefresh();
        et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.i("Seachal:","变化:$s;$start;$before;$count");
                // Each keystroke starts a new refresh, so the list follows the text as it is
                // typed. getCompany reads the field itself, so the CharSequence passed here is not
                // used.
                refreshLayout.autoRefresh();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化刷新加载
     */
    private void initRefreshAndLoad() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 0 before the request makes the reply replace the rows rather than
                // append to them.
                mPage = 0;
                getCompany();
            }
        });
        // Load-more is switched off, so only pull-to-refresh and autoRefresh call getCompany.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getCompany() {
        TMUserAjaxModel userAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("get_all", 1);

        // unit_name carries the trimmed search text, which may be empty. An empty text still sends
        // the request, with get_all set to 1.
        jsonObject.addProperty("unit_name", et_key.getText().toString().trim());
        userAjaxModel.getUnitInviteCode(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // The indicators are stopped before parsing, so they end even when the reply has
                // no usable list.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                TMLog.d(TAG, "getUnitInviteCode: " + response);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // Example: a reply of code 200 with data.list replaces the rows. A code other than
                // 200, or a reply without a code, goes to onError, which only stops the indicators
                // and keeps the old rows. A 200 reply without data or list also leaves the rows as
                // they were.
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject model = jsonObject.getAsJsonObject("data");
                            if (model.has("list")) {
                                List<JsonObject> mlist = gson.fromJson(model.get("list"), new TypeToken<List<JsonObject>>() {
                                }.getType());
                                if (mPage == 0) {
                                    //刷新
                                    medecineAdapter.setData(mlist);
                                } else {
                                    //加载
                                    medecineAdapter.addData(mlist);
                                }
                            }
                        }
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onError(Object tag, Throwable error) {
                //这个地方如果网络有问题也需要将这个刷新和加载给停止掉
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancel(Object tag, Throwable error) {
                // A cancelled request also ends the indicators and leaves the rows unchanged.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
        });
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout header = (RelativeLayout) findViewById(R.id.base_header_rl);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void clickCom(JsonObject jsonObject) {
        // Each row must carry invitec_code. Its string goes back under the result extra with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("result", jsonObject.get("invitec_code").getAsString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
