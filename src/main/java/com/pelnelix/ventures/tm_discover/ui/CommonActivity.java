/*
 * Hosts a single fragment whose class name comes in the "android_src" extra and adds it to
 * content_ll. A TMOCRFragment receives the "auth_key" extra through a static setter, and any other
 * fragment receives the "json_parameter" extra as its arguments. Any exception during setup shows
 * a toast and finishes the activity, and back presses go to FragmentBackHelper first.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_ocr.utils.ToolUtil;
import com.pelnelix.ventures.tm_ocr.view.TMOCRFragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

public class CommonActivity extends TMActivity implements View.OnClickListener, TitleChange {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_discover_activity_common);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // With no extras, the activity stays open with an empty content area.
            return;
        }

        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            String androidSrc = extras.getString("android_src");
            String json = extras.getString("json_parameter");
            // A class name that cannot be instantiated as a Fragment makes instantiate throw, and
            // the catch below then closes the activity.
            Fragment fragment = Fragment.instantiate(this, androidSrc);
            if (!(fragment instanceof TMOCRFragment)) {
                Bundle arguments = new Bundle();
                arguments.putString("json_parameter", json);
                fragment.setArguments(arguments);
            }
            fragmentTransaction.add(R.id.content_ll, fragment);
            fragmentTransaction.commit();
            if(fragment instanceof TMOCRFragment){
                String auth_key = extras.getString("auth_key");
                // commit only schedules the transaction, so this static call still runs before the
                // new fragment is attached.
                TMOCRFragment.setAKSK(auth_key,null);
            }
            ToolUtil.translucentStatusBar(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CommonActivity.this, "跳转服务失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * TitleChange callbacks do nothing in this activity.
     */
    @Override
    public void hideTitle() {

    }

    @Override
    public void showTitle() {

    }


    @Override
    public void onBackPressed() {
        // The default back action runs only when FragmentBackHelper reports that it did not
        // consume the press.
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

}
