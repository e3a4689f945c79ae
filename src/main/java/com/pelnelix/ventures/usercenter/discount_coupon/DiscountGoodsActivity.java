/*
 * Hosts a goods page in a TMWebFragment. onCreate reads the "url" extra and tints the header with
 * the theme colour, and on first creation init makes the URL absolute and adds the fragment.
 * Pressing the back_rl view or the system back key finishes the activity.
 */
package com.pelnelix.ventures.usercenter.discount_coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.pelnelix.ventures.usercenter.R;

/**
 * 外部链接商品详情
 */
public class DiscountGoodsActivity extends TMActivity implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both window calls come before setContentView, since Android refuses a window feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this,true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_goods);

        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        // The intent must carry a non-null url extra, because init calls startsWith on it.
        String url = getIntent().getStringExtra("url");
        if (savedInstanceState == null) {
            init(url);
        }
    }
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        if (v.getId() == R.id.back_rl){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the back key never goes through the default handling.
        finish();
    }

    private void init(String url){
        Bundle bundle = new Bundle();
        // Only these two lowercase schemes count as absolute; "/goods/1", for example, is loaded
        // as BASE_URL + "/goods/1".
        if (url.startsWith("http://") || url.startsWith("https://")){
            bundle.putString("load_url", url);
        }
        else {
            bundle.putString("load_url", TMServerConfig.BASE_URL + url);
        }
        Fragment webFragment = TMWebFragment.newInstance(bundle);

        // add() is called only on the first create; a recreated activity keeps the restored
        // fragment in the container.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_web,webFragment).commit();
    }
}
