/*
 * Shows a titled screen that hosts a TMNewsLisMoreNoLazyFragment for one plate. onCreate reads the
 * title, plate id, style and jx_banner row and ratio from the intent, then colors and fills the
 * title bar. It then removes any fragment already stored under the fragment's class name and adds
 * a new one that carries those values as arguments. The back button finishes the activity.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

public class TMNewsListMoreActivity extends TMActivity {
    /**
     * Intent extra keys; the same strings are reused as the fragment's argument keys.
     */
    public static final String PLATE_ID = "plate_id";
    public static final String PLATE_STYLE = "plate_style";
    public static final String TITLE = "title";

    public static final String JX_ROW = "jx_banner_row";
    public static final String JX_WH = "jx_banner_wh";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_list_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        String title = getIntent().getStringExtra(TITLE);
        // A missing plate id defaults to 0.
        int plateId = getIntent().getIntExtra(PLATE_ID, 0);
        String style = getIntent().getStringExtra(PLATE_STYLE);
        String jxRow = getIntent().getStringExtra(JX_ROW);
        String jxWH = getIntent().getStringExtra(JX_WH);

        //设置标题栏颜色
        ImageView imageView = findViewById(R.id.back);
        TextView textView = findViewById(R.id.title);
        CommonUtils.setImageColor(imageView);
        CommonUtils.setTitleColor(textView);

        findViewById(R.id.back).setOnClickListener(this);
        textView.setText(title);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After the activity is recreated, the fragment manager may still hold the earlier
        // fragment under this tag; removing it in the same transaction keeps two lists from
        // stacking in the container.
        Fragment fragment = fm.findFragmentByTag(TMNewsLisMoreNoLazyFragment.class.getName());
        if (fragment != null) {
            transaction.remove(fragment);
        }

        fragment = new TMNewsLisMoreNoLazyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLATE_ID, plateId);
        bundle.putString(PLATE_STYLE, style);
        bundle.putString(JX_ROW, jxRow);
        bundle.putString(JX_WH, jxWH);
        fragment.setArguments(bundle);

        transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        // Unlike commit, this does not throw if state was already saved, but the transaction may
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the tracker before it is handled.
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
