/*
 * Lists the stored OCR memory records in a vertical RecyclerView, loading them from the DAO that
 * TMOCRFragment exposes. Tapping a row opens TMOCRDetailActivity with that record; long-pressing
 * asks for confirmation, then deletes it from the DAO and from the list. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it reloads the whole list when a
 * REFRESH_LIST broadcast arrives. The title bar takes either the day or the night theme color read
 * from shared preferences.
 */
package com.pelnelix.ventures.tm_ocr.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.adapter.TMHistoryAdapter;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;
import com.pelnelix.ventures.tm_ocr.utils.ToolUtil;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.util.ArrayList;

public class TMOCRHistoryActivity extends TMActivity {

    private RecyclerView historyLv;
    private TMHistoryAdapter adapter;
    private RelativeLayout titleRl;

    /**
     * This is the same list instance the adapter was built with, so it is only changed in place
     * (clear, addAll, remove) and then followed by a notify call; replacing it would leave the
     * adapter showing the old list.
     */
    private ArrayList<TMMemoryEntity> memoryEntities;
    /**
     * Parsed once in onCreate from preference strings; Color.parseColor throws
     * IllegalArgumentException if the stored string is not a valid color.
     */
    private int themeColor;
    private int nightThemeColor;

    /**
     * Used both as the IntentFilter action and as the value the receiver compares against, so any
     * broadcast sent with this action reloads the list.
     */
    public static final String REFRESH_LIST = "refresh_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_ocr_history_activity);
        ToolUtil.translucentStatusBar(this, true);
        titleRl = findViewById(R.id.title_rl);
        historyLv = findViewById(R.id.history_lv);
        historyLv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyLv.setLayoutManager(layoutManager);
        // Item offsets are raw pixels, not dp, so the gap is 20 px whatever the screen density.
        historyLv.addItemDecoration(new SpacesItemDecoration(20));
        findViewById(R.id.back_btn).setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            finish();
        });

        // initTheme reads titleRl and both colors, so they are assigned before the theme is
        // applied here; if it ran earlier, titleRl would be null.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));
        TMThemeManager.setThemeMode((TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY));

        onThemeChanged();

        IntentFilter filter = new IntentFilter(REFRESH_LIST);
        // Paired with unregisterReceiver in onDestroy; every instance that gets through onCreate
        // registers exactly once.
        registerReceiver(receiver, filter);

        memoryEntities = new ArrayList<>();
        memoryEntities.addAll(TMOCRFragment.getDaoInstant().loadAll(TMMemoryEntity.class));
        adapter = new TMHistoryAdapter(this, memoryEntities);
        historyLv.setAdapter(adapter);

        adapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(TMOCRHistoryActivity.this, TMOCRDetailActivity.class);
            // The cast throws ClassCastException unless TMMemoryEntity implements Parcelable; the
            // detail screen gets the record under the "ocr" key.
            intent.putExtra("ocr", (Parcelable) memoryEntities.get(position));
            startActivity(intent);
        });

        adapter.setOnLongItemClickListener(position -> new AlertDialog.Builder(TMOCRHistoryActivity.this)
                .setTitle("提示")
                .setIcon(R.mipmap.tm_ocr_warning_img)
                .setMessage("是否删除该条记录？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed from the database first, then from the list at the
                        // same index, so both stay aligned; a full notifyDataSetChanged rebinds
                        // every row and their positions.
                        TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().delete(memoryEntities.get(position));
                        memoryEntities.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }).setNeutralButton("取消", null).create().show());
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // Only DAY gets themeColor; any other mode gets nightThemeColor.
        titleRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ?
                themeColor : nightThemeColor);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it and when
     * onDestroy unregisters it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(REFRESH_LIST)) {
                    // Clears and refills the adapter's own list instead of building a new one,
                    // keeping the adapter reference valid.
                    memoryEntities.clear();
                    memoryEntities.addAll(TMOCRFragment.getDaoInstant().loadAll(TMMemoryEntity.class));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Adds the same padding around each row, with extra padding above the first row only.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 20: row 0 gets 20 above and 20 below, and each later row gets 0 above and
            // 20 below, so rows end up 20 px apart, not 40.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            outRect.top = parent.getChildLayoutPosition(view) == 0 ? space : 0;
        }
    }
}
