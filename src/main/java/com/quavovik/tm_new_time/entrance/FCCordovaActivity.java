/*
 * Hosts a single fragment, built from what the launching intent carries, in the container
 * user_center_ll. The extra "multi_window_arguments" gives the target, title and type. The extra
 * "json_parameter" can replace the target with a web address and decide whether the header shows.
 * Type 1 treats the target as a fragment class name and builds it by reflection. Type 2 loads the
 * target as a page in TMWebFragment. The chosen fragment is kept in a field so that back presses
 * reach it before the activity closes.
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
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.util.StatusBarUtilA;

public class FCCordovaActivity extends NewTimeBaseActivity implements View.OnClickListener, TitleChange {

    private static final String TAG = "FCCordovaActivity";

    private String url = "";
    private String model_name;
    private Gson gson = new Gson();
    private Fragment fragment;
    /**
     * Defaults to 2, so when "multi_window_arguments" is absent the web-page branch runs.
     */
    private int type = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_cordova_fragment);
        // The header starts hidden, and only the "json_parameter" branch below can show it again.
        hideTitle();
        Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();
        if (intent.hasExtra("multi_window_arguments")) {
            JsonObject jsonObject = new Gson().fromJson(intent.getStringExtra("multi_window_arguments"), JsonObject.class);
            // All three keys must be present: JsonObject.get returns null for a missing key, and
            // calling getAsString or getAsInt on that null throws.
            url = jsonObject.get("url").getAsString();
            model_name = jsonObject.get("model_name").getAsString();
            type = jsonObject.get("type").getAsInt();
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("json_parameter"))) {
            JsonObject jsonObject = gson.fromJson(intent.getStringExtra("json_parameter"), JsonObject.class);
            if (jsonObject.has("urlStr")) {
                String temp_url = jsonObject.get("urlStr").getAsString();
                // A value starting with "http" (so "https" too) is kept as it is; a value such as
                // "page/a" becomes BASE_URL followed by "page/a".
                if (temp_url.startsWith("http")) {
                    url = temp_url;
                } else {
                    url = TMServerConfig.BASE_URL + temp_url;
                }
            }
            //设置title
            if (jsonObject.has("tmHideNavgation")) {
                // Only the number 1 hides the header; 0 or any other number shows it, and so does
                // a missing key.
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
        // After the activity is recreated, the fragment manager has already put the earlier
        // fragment back in the container, so it is reused rather than added a second time.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.user_center_ll);
        if (1 == type) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle fragBundle = new Bundle();
            fragBundle.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);//是否展示返回

            fragBundle.putString("title", model_name);
            // For this class name the header is hidden whatever tmHideNavgation said.
            if (url.equals("org.quavetor.app.ui.DiscloseHomeFragment")) {//披露进来的单独处理
                LinearLayout header_ic = (LinearLayout)findViewById(R.id.header_ic);
                header_ic.setVisibility(View.GONE);
            }

            try {
                // Fragment.instantiate loads the class named by url and calls its no-argument
                // constructor; an unknown name throws and lands in the catch below.
                fragment = restored != null ? restored : Fragment.instantiate(this, url);
                Log.d(TAG, "onCreate: " + fragment);
                if (fragment != null && restored == null) {
                    fragment.setArguments(fragBundle);

                    fragmentTransaction.add(R.id.user_center_ll, fragment);
                    fragmentTransaction.commit();
                    // Runs only for a newly added fragment; a restored one keeps its own state.
                    fragment.setUserVisibleHint(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Closing here also skips the title and status bar setup below.
                finish();
                return;
            }
        }
        // The two type checks are independent; a type other than 1 or 2 adds no fragment, but the
        // title is still set.
        if (2 == type) {
            Bundle fragBundle = new Bundle();
            // By this point url holds either the address from multi_window_arguments or the
            // address built from urlStr above.
            fragBundle.putString("load_url", url);//前面有判断  http的url 和非http的url
            fragment = restored != null ? restored : TMWebFragment.newInstance(fragBundle);
            if (restored == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.user_center_ll, fragment).commit();
            }
        }
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(model_name);
        StatusBarUtilA.translucentStatusBar(this, true);
    }

    @Override
    public void onClick(View v) {
        // The click is recorded for tracking before the base class and the back button handle it.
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
        findViewById(R.id.header_ic).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        findViewById(R.id.header_ic).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; if its onBackPress returns true it has consumed the
        // press and the activity stays open.
        if (fragment instanceof BackPressListener) {
            if (((BackPressListener) fragment).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
