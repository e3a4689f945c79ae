/*
 * Shows a paged list of server messages for the stored user and opens a message's link when its
 * row is tapped. onCreate reads the user, requests the first page, then wires the list, its
 * adapter and a pull-to-refresh view. The adapter and getFootprintList share mDatas: each page is
 * appended to it, and the fields index and isMore track paging. Refresh clears the list and resets
 * paging before requesting again, while load-more asks for the next page. A tapped link is made
 * absolute, then opened either as a web page or, when its query flags it as new-JS, through an
 * implicit intent carrying a JSON parameter bundle.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.UcmessageListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PcWeiduNewActivity extends UCBaseActivity implements View.OnClickListener {
    private static final String TAG = "PcUserHistoryActivity";
    private ImageView common_back_iv;
    private TMUser tmUser;
    private TabLayout shouchang_tab_layout;
    private SpringView springView;
    private ListView listView;
    private AdapterForList listAdapter;
    /**
     * The adapter holds this same list object, so appending or clearing here followed by
     * notifyDataSetChanged is what updates the rows on screen.
     */
    private List<UcmessageListData> mDatas = new ArrayList<>();
    private int tabNum = 1;
    /**
     * One-based number of the next page to request; it is incremented only after a successful page
     * arrives.
     */
    private int index = 1;
    private int page_size = 20;
    /**
     * Once false, getFootprintList returns before sending any request, until a refresh sets it
     * back to true.
     */
    private Boolean isMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_weidu_new);
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("消息");
        tmUser = TMSharedPUtil.getTMUser(this);
        getFootprintList();
        listView = findViewById(R.id.collection_list);
        listAdapter = new AdapterForList(this, mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions map straight onto mDatas, because the adapter reads from that same
                // list.
                String adv_url_link = mDatas.get(position).getUrl();
                if (TextUtils.isEmpty(adv_url_link)) {
                    return;
                }
                // A relative link such as "/msg/1" becomes BASE_URL + "/msg/1"; any link starting
                // with "http", including "https", is kept as it is.
                if (!adv_url_link.startsWith("http")) {
                    adv_url_link = TMServerConfig.BASE_URL + adv_url_link;
                }
                Intent intent = new Intent(PcWeiduNewActivity.this, UserCenterAdvActivity.class);
                intent.putExtra("launchAdvertisingLinksAndroid", adv_url_link);
                intent.putExtra("launchAdvertisingTitleAndroid", "消息");
                // The intent is built in both cases but is started only on the plain web page
                // branch.
                if (isNewJS(adv_url_link)) {
                    gotoNewJS(adv_url_link);
                } else {
                    startActivity(intent);
                }
            }
        });

        springView = findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay the spring animation is closed, then the list is reloaded
                // from page one.
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Clearing the list and resetting isMore and index must come before the
                        // request. Otherwise the guard in getFootprintList would block once the
                        // last page was reached, and paging would resume from the old index.
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        isMore = true;
                        index = 1;
                        getFootprintList();
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Paging state is not reset here, so after the last page this only closes
                        // the footer animation.
                        springView.onFinishFreshAndLoad();
                        getFootprintList();
                    }
                }, 100);
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
    }

    private void gotoNewJS(String adv_url_link) {
        // The action is the package name plus a fixed suffix; if no activity declares it,
        // startActivity throws ActivityNotFoundException.
        String action = getPackageName() + ".find.normal";
        Intent intent = new Intent(action);
        Bundle b = new Bundle();
        b.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
        Gson gson = new Gson();
        JsonObject param = new JsonObject();
        param.addProperty("urlStr", adv_url_link);
        // Only links containing this marker get tmHideNavgation set to 1 in the parameter object.
        if (adv_url_link.contains("tenma02xsdwmjs_woryx")) {
            // 主动隐藏混合导航
            param.addProperty("tmHideNavgation", 1);
        }
        b.putString("param", gson.toJson(param));
        b.putInt("type", 1);
        intent.putExtras(b);
        startActivity(intent);
    }

    private boolean isNewJS(String adv_url_link) {
        // Both spellings are checked because the lookup is case-sensitive, and only the exact
        // value "1" counts, so "isNewJS=true" is not new-JS.
        String isNewJS = getValueByName(adv_url_link, "isNewJS");
        String isnewjs = getValueByName(adv_url_link, "isnewjs");
        return "1".equals(isNewJS) || "1".equals(isnewjs);
    }

    /**
     * Returns the value of the first query pair named name, or "" if none is. With
     * no "?", indexOf gives -1, so the whole URL is split. For "a?x=2&isNewJS=1" and name
     * "isNewJS", this returns "1".
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        // Anything after "#" stays attached to the last value, so "a?isNewJS=1#top" yields "1#top"
        // and fails the "1" check.
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.startsWith(name + "=")) {
                result = str.substring(name.length() + 1);
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        /**
         * AutoTrack埋点
         */
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        // Only the back_rl view is handled here; clicks on other views pass through AutoTrack and
        // the superclass only.
        if (view.getId() == R.id.back_rl) {
            finish();
        }
    }

    //获取消息列表
    private void getFootprintList() {
        // Keeps load-more from requesting past the last page reported by the server.
        if (!isMore) return;
        TMLoginedUserAjaxModelImpl.getInstance(this).messageList(index, page_size, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                int code = 0;
                Gson gson = new Gson();

                // An empty response parses to null, and it falls into the same network-error toast
                // as a body with no "code".
                JsonObject resultEntity = gson.fromJson(response, JsonObject.class);

                if (resultEntity != null && resultEntity.has("code")) {
                    code = resultEntity.get("code").getAsInt();
                } else {
                    Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    return;
                }
                if (200 == code) {

                    JsonElement dataElement = resultEntity.get("data");
                    JsonObject data = dataElement != null && dataElement.isJsonObject() ? dataElement.getAsJsonObject() : null;

                    if (data != null) {

                        // If either key is missing, the page is ignored and index and isMore stay
                        // unchanged, so the same page is requested again.
                        if (!data.has("total_page") || !data.has("list"))
                            return;

                        // With total_page 3, pages 1 and 2 leave isMore true and page 3 sets it
                        // false; index still advances, reaching 4.
                        if (index >= data.get("total_page").getAsInt()) {
                            isMore = false;
                        } else {
                            isMore = true;
                        }
                        index++;

                        JsonArray list = data.get("list").getAsJsonArray();

                        if (list != null) {
                            // Each element is mapped to a UcmessageListData by Gson and appended
                            // after the rows already shown.
                            for (JsonElement object : list) {
                                UcmessageListData item = gson.fromJson(object, UcmessageListData.class);
                                mDatas.add(item);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (501 == code) {
                    Toast.makeText(PcWeiduNewActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();

                    // The order matters: the stored user is cleared first, then the event lets
                    // subscribers react to the change, and then the user center is opened.
                    TMSharedPUtil.clearTMUser(PcWeiduNewActivity.this);
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    Intent intent = new Intent(PcWeiduNewActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's "msg" text, and the paging state is left
                    // as it was.
                    Toast.makeText(PcWeiduNewActivity.this, resultEntity.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Failures and cancels only show a toast; index and isMore are untouched, so the
                // next load retries the same page.
                Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcWeiduNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Renders each UcmessageListData as one row, reading the list it was given rather than a copy.
     */
    private class AdapterForList extends BaseAdapter {
        private Context context = null;
        private List<UcmessageListData> results;
        private ImageView img_icon_video;

        public AdapterForList(Context context, List<UcmessageListData> results) {
            this.context = context;
            this.results = results;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on tabNum and not on position, so every row has the same type.
            int p = 0;
            if (1 == tabNum) {
                p = 1;
            } else {
                p = 2;
            }
            return p;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids equal positions, so they change when rows shift after a refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int resource = R.layout.content_pc_weidu_new;
            // A fresh row is inflated on every call and convertView is not reused, so all fields
            // are set again each time.
            convertView = inflater.inflate(resource, parent, false);
            TextView title = convertView.findViewById(R.id.title);
            ImageView iv_logo = convertView.findViewById(R.id.iv_logo_message);
            iv_logo.setImageResource(TMConstant.logo);
            TextView push_time = convertView.findViewById(R.id.push_time);
            TextView content = convertView.findViewById(R.id.content);
            TextView url = convertView.findViewById(R.id.url);

            title.setText(results.get(position).getTitle());
            push_time.setText(results.get(position).getPush_time());
            content.setText(results.get(position).getContent());
            url.setText(results.get(position).getUrl());
            // An empty or null URL hides the link text, matching the click handler, which also
            // ignores such rows.
            if (TextUtils.isEmpty(results.get(position).getUrl())) {
                url.setVisibility(View.GONE);
            } else {
                url.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Because results is the activity's mDatas, adding here also appends to mDatas; a new list
         * is created only if none was given.
         */
        public void add(UcmessageListData data) {
            if (this.results == null) this.results = new ArrayList<UcmessageListData>();
            this.results.add(data);
            this.notifyDataSetChanged();
        }

        public void clear() {
            // Clearing also empties mDatas, since both refer to the same list.
            if (this.results != null) this.results.clear();
            this.notifyDataSetChanged();
        }
    }


    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
    }
}
