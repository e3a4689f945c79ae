/*
 * Hosts a single fragment, chosen at launch from intent extras, under a title header with a back
 * button. onCreate takes url, model_name and type from a "multi_window_arguments" JSON extra or
 * from plain extras, and the plain extras win. It turns an optional "param" JSON string into the
 * fragment's arguments. Type 1 creates the fragment class named by url. Type 2 shows web content:
 * a JS fragment when the url query has isNewJS=1 or isnewjs=1, otherwise TMWebFragment. The hosted
 * fragment is kept so that both back paths can let it handle the press first, and the
 * Fragmentation support calls are passed to mDelegate.
 */
package com.quavovik.tm_own_find.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.base.UCBaseActivity;
import com.quavovik.tm_own_find.config.TMUCConstant;
import com.quavovik.tm_own_find.utils.StatusBarUtil;

import java.lang.reflect.Method;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class FindThreeFragmentActivity extends UCBaseActivity implements View.OnClickListener, TitleChange , ISupportActivity {
    /**
     * For type 1 this is a fragment class name; for type 2 it is an absolute http(s) address or a
     * path relative to TMServerConfig.BASE_URL.
     */
    private String url;
    /**
     * Only the values 1 and 2 set up a fragment; any other value leaves the content area empty.
     */
    private int type;
    /**
     * The hosted fragment; both back handlers check whether it is a BackPressListener.
     */
    private Fragment fragment;
    private WebView webView;
    private static final String TAG = "FindThreeFragmentAty";

    Gson gson = new Gson();
    /**
     * The header title text; a "title" key in param replaces it.
     */
    private String model_name;

    /**
     * Built with this activity; it gets onCreate, onPostCreate and onDestroy in lifecycle order.
     */
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_three_fragment);
        mDelegate.onCreate(savedInstanceState);
        setTheme(R.style.BlueTheme);
        Bundle bundle = getIntent().getExtras();
        //兼容平行窗口
        Intent intent = getIntent();
        try {
            // The JSON must have url, model_name and type keys. A missing key throws inside
            // get(...).getAs*, and the outer catch then skips all fragment setup.
            if (intent.hasExtra("multi_window_arguments")) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(getIntent().getStringExtra("multi_window_arguments"),
                        JsonObject.class);
                url = jsonObject.get("url").getAsString();
                model_name = jsonObject.get("model_name").getAsString();
                type = jsonObject.get("type").getAsInt();
                Log.i("xxx", gson.toJson(jsonObject));
            }
            // Runs after the multi-window block, so plain extras overwrite its values. getInt
            // returns 0 when "type" is absent.
            if (getIntent().hasExtra("url") && null != bundle) {
                url = bundle.getString("url");
                model_name = bundle.getString("model_name");
                type = bundle.getInt("type");
            }
            // Collects the arguments later given to whichever fragment either branch creates.
            Bundle bundleNew = new Bundle();
            if (intent.hasExtra("param")) {
                Gson gson = new Gson();
                // Skips a param that is null, empty or the literal text "null".
                if (null != bundle && null != bundle.getString("param") && !bundle.getString("param").equals("") && !bundle.getString("param").equals("null")) {
                    JsonObject param = gson.fromJson(bundle.getString("param"), new TypeToken<JsonObject>() {
                    }.getType());

                    // A value of 1 for tmHideNavgation hides the header before the fragment is
                    // added.
                    if (param.has("tmHideNavgation") && param.get("tmHideNavgation").getAsInt() == 1) {
                        this.hideTitle();
                    }

                    // The id is passed on as the text "paramStr".
                    if (param.has("id")) {
                        bundleNew.putString("paramStr", param.get("id").getAsString());
                    }

                    if (param.has("title")) {
                        model_name = param.get("title").getAsString();
                    }

                    // The raw param string is stored under two keys so that fragments reading
                    // either key find it.
                    bundleNew.putString("param", bundle.getString("param"));
                    bundleNew.putString("json_parameter", bundle.getString("param"));
                }
            }

            if (1 == type) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                bundleNew.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);
                bundleNew.putString("title", model_name);

                // These two fragment classes have the shared header hidden.
                if (url.equals("org.quavetor.app.ui.DiscloseHomeFragment") || url.contains("YouzanMainFragment")) {
                    LinearLayout headerLl = findViewById(R.id.header_ic);
                    headerLl.setVisibility(View.GONE);
                }
                try {
                    // Fragment.instantiate creates the class by name. If it fails, the activity
                    // finishes and returns before the title is set.
                    fragment = Fragment.instantiate(this, url);
                    Log.d(TAG, "onCreate: " + fragment);
                    if (fragment != null) {
                        fragment.setArguments(bundleNew);
                        //TODO:---兼容视频的特殊处理----start
                        if (url.equals("com.pelbelio.news.mobile.live_xm.video.ui.VideoNoLazyFragment")){
                            try {
                                Class<?> clazz = Class.forName("com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils");
                                Method method =clazz.getMethod("initModule",Context.class);
                                method.setAccessible(true);
                                method.invoke(null,FindThreeFragmentActivity.this.getApplicationContext());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        //TODO:---兼容视频的特殊处理----end
                        transaction.add(R.id.user_center_ll, fragment);
                        transaction.commit();
                        // Marked visible straight after the commit.
                        fragment.setUserVisibleHint(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.finish();
                    return;
                }
            }
            if (2 == type) {
                Bundle data = new Bundle();
                // Keeps absolute http/https urls. Any other value gets BASE_URL in front, so
                // "page/a.html" becomes BASE_URL + "page/a.html". Only TMWebFragment receives this
                // bundle.
                data.putString("load_url", (url.startsWith("http://") || url.startsWith("https://")) ? url : TMServerConfig.BASE_URL + url);
                Log.d(TAG, "whl: FindThreeFragmentActivity TmNewJsFragment");
                // The new-JS fragments get the raw url, not the prefixed load_url.
                if (isNewJS(url)) {
                    JsonObject newJsObj = new JsonObject();
                    if (null != bundle && null != bundle.getString("param") && !bundle.getString("param").equals("") && !bundle.getString("param").equals("null")) {
                        newJsObj = gson.fromJson(bundle.getString("param"), new TypeToken<JsonObject>() {
                        }.getType());
                        // A param with a "jsurl" key selects TMFragmentJsInject; any other param,
                        // or none, selects TmNewJsFragment.
                        if (newJsObj.has("jsurl")) {
                            fragment = Fragment.instantiate(this, "com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject");
                        } else {
                            fragment = Fragment.instantiate(this, "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
                        }
                    } else {
                        fragment = Fragment.instantiate(this, "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
                    }
                    Log.d(TAG, "onCreate: " + fragment);
                    // "param" is replaced with the parsed param JSON plus urlStr, for example
                    // {"id":"7","urlStr":url}.
                    newJsObj.addProperty("urlStr", url);
                    bundleNew.putString("param", gson.toJson(newJsObj));
                    if (null != fragment) {
                        fragment.setArguments(bundleNew);
                    }
                } else {
                    fragment = TMWebFragment.newInstance(data);
                }
                // Both type 2 paths add their fragment through this one transaction.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.user_center_ll, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so the title shows whatever model_name was read
        // before the failure.
        TextView title = findViewById(R.id.title_tv);
        title.setText(model_name);
        StatusBarUtil.translucentStatusBar(this, true);
    }

    /**
     * 是否是新的js
     *
     * @param url
     * @return
     */
    private boolean isNewJS(String url) {
        // Both spellings are checked, so "a.html?isnewjs=1" and "a.html?x=2&isNewJS=1" both return
        // true.
        String code = getValueByName(url, "isNewJS");
        String code2 = getValueByName(url, "isnewjs");
        return "1".equals(code) || "1".equals(code2);
    }

    /**
     * 获取指定参数名称的值
     *
     * @param url
     * @param name
     * @return
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        // With no '?', indexOf gives -1 and the +1 makes it 0, so the whole url is scanned as the
        // query string.
        String paramString = url.substring(url.indexOf("?") + 1);
        for (String p : paramString.split("&")) {
            // Matches the exact, case-sensitive name followed by '=', so "idx=1" does not match
            // "id". The first match wins. For "p?id=7&id=8", "id" returns "7"; if nothing matches,
            // the result is "".
            if (p.startsWith(name + "=")) {
                result = p.substring(name.length() + 1);
                return result;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The click is recorded before any handling.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        // The fragment may take the press by returning true from onBackPress; otherwise the
        // activity finishes.
        if (v.getId() == R.id.back_rl) {
            // 这里添加判断, 判断对应的Fragment是否是Interface
            if (null != fragment && fragment instanceof BackPressListener) {
                // 如果拦截了, 直接返回
                if (((BackPressListener) fragment).onBackPress()) {
                    return;
                }
            }
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
    }

    @Override
    public void showTitle() {
        // Used with hideTitle by hosted fragments through TitleChange to toggle the header_ic bar.
        LinearLayout header = findViewById(R.id.header_ic);
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        LinearLayout header = findViewById(R.id.header_ic);
        header.setVisibility(View.GONE);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwarded after the superclass call, keeping the delegate in step with the lifecycle.
        mDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        // The same delegate that receives the lifecycle calls, so Fragmentation helpers share its
        // state.
        return mDelegate;
    }

    /**
     * Perform some extra transactions.
     * 额外的事务：自定义Tag，添加SharedElement动画，操作非回退栈Fragment
     */
    @Override
    public ExtraTransaction extraTransaction() {
        // Lets callers set custom tags and shared-element animations, and work with fragments
        // outside the back stack.
        return mDelegate.extraTransaction();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return mDelegate.getFragmentAnimator();
    }

    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return mDelegate.onCreateFragmentAnimator();
    }

    @Override
    public void post(Runnable runnable) {
        mDelegate.post(runnable);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the header back button: a BackPressListener fragment may take the press;
        // otherwise default back handling runs.
        if (null != fragment && fragment instanceof BackPressListener) {
            // 如果拦截了, 直接返回
            if (((BackPressListener) fragment).onBackPress()) {
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The Fragmentation back path goes to the delegate and does not consult the hosted
        // fragment.
        mDelegate.onBackPressedSupport();
    }

}
