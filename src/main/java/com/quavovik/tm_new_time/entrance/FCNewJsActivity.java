/*
 * Hosts one fragment picked from the launching intent's extras, with the same parsing as the
 * Cordova host. "multi_window_arguments" supplies url, model_name and type. "json_parameter" can
 * replace url, putting BASE_URL in front of any value that does not start with "http", and it
 * toggles the header. Type 1 builds the fragment class named by url into user_center_ll. Type 2
 * wraps the url in a JSON string for TmNewJsFragment, which goes into its own container,
 * user_center_ll_new_js. The fragment field is shared with onBackPressed, which lets the fragment
 * consume back presses first.
 */
package com.quavovik.tm_new_time.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment;
import com.quavovik.tm_new_time.util.StatusBarUtilA;

public class FCNewJsActivity extends NewTimeBaseActivity implements View.OnClickListener, TitleChange {

    private static final String TAG = "FCNewJsActivity";

    private String url = "";
    private String model_name;
    private Gson gson = new Gson();
    private Fragment fragment;
    /**
     * With no "multi_window_arguments" the value stays 2, so the TmNewJsFragment branch is used.
     */
    private int type = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_js_fragment);
        // Hidden by default; only the "json_parameter" branch can make the header visible.
        hideTitle();
        Intent intent = getIntent();
        if (intent.hasExtra("multi_window_arguments")) {
            JsonObject jsonObject = new Gson().fromJson(intent.getStringExtra("multi_window_arguments"), JsonObject.class);
            // Each of the three keys is required; a missing one makes get return null, and the
            // getAs call on it throws.
            url = jsonObject.get("url").getAsString();
            model_name = jsonObject.get("model_name").getAsString();
            type = jsonObject.get("type").getAsInt();
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("json_parameter"))) {
            JsonObject jsonObject = gson.fromJson(intent.getStringExtra("json_parameter"), JsonObject.class);
            if (jsonObject.has("urlStr")) {
                String temp_url = jsonObject.get("urlStr").getAsString();
                // "http" also matches "https" addresses, which are kept unchanged; anything else
                // is treated as a path under BASE_URL.
                if (temp_url.startsWith("http")) {
                    url = temp_url;
                } else {
                    url = TMServerConfig.BASE_URL + temp_url;
                }
            }
            //设置title
            if (jsonObject.has("tmHideNavgation")) {
                // Only 1 hides the header; any other number, or the key being absent, shows it.
                boolean tmHideNavgation = jsonObject.get("tmHideNavgation").getAsInt() == 1;
                if (tmHideNavgation) {
                    hideTitle();
                } else {
                    showTitle();
                }
            } else {
                showTitle();
            }
        }
        if (1 == type) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle fragBundle = new Bundle();
            fragBundle.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);//是否展示返回

            fragBundle.putString("title", model_name);
            // This class name always hides the header, overriding the tmHideNavgation setting.
            if (url.equals("org.quavetor.app.ui.DiscloseHomeFragment")) {//披露进来的单独处理
                LinearLayout header_ic = (LinearLayout) findViewById(R.id.header_ic);
                header_ic.setVisibility(View.GONE);
            }

            try {
                // A fragment already in the container means the activity was recreated, so nothing
                // new is added.
                fragment = getSupportFragmentManager().findFragmentById(R.id.user_center_ll);
                if (fragment == null) {
                    // Reflection on the class name in url; a name that cannot be loaded throws,
                    // and the catch below closes the activity.
                    fragment = Fragment.instantiate(this, url);
                    Log.d(TAG, "onCreate: " + fragment);
                    if (fragment != null) {
                        fragment.setArguments(fragBundle);

                        fragmentTransaction.add(R.id.user_center_ll, fragment);
                        fragmentTransaction.commit();
                        // Applied only to a fragment added just now.
                        fragment.setUserVisibleHint(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                // Returning skips setting the title and the status bar.
                return;
            }
        }
        // Type 2 uses a different container from type 1, so each branch looks up its own restored
        // fragment.
        if (2 == type) {
            Bundle fragBundle = new Bundle();
            JsonObject jsonObject = new JsonObject();
            // A url value x goes to the fragment as the string {"urlStr":"x"} under the key
            // "param", the same shape that "json_parameter" uses.
            jsonObject.addProperty("urlStr", url);
            fragBundle.putString("param", gson.toJson(jsonObject));//前面有判断  http的url 和非http的url
            fragment = getSupportFragmentManager().findFragmentById(R.id.user_center_ll_new_js);
            if (fragment == null) {
                fragment = TmNewJsFragment.newInstance(fragBundle);
                getSupportFragmentManager().beginTransaction().add(R.id.user_center_ll_new_js, fragment).commit();
            }
        }
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        // model_name stays null unless "multi_window_arguments" was present.
        title_tv.setText(model_name);
        StatusBarUtilA.translucentStatusBar(this, true);
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the base class handling and the back-button check.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
    }

    @Override
    public void showTitle() {
        // Needs header_ic in the layout, because findViewById returning null here would throw.
        findViewById(R.id.header_ic).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        findViewById(R.id.header_ic).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the fragment implements BackPressListener and returns true, it has handled the
        // press and the activity does not close.
        if (fragment instanceof BackPressListener) {
            if (((BackPressListener) fragment).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

}
