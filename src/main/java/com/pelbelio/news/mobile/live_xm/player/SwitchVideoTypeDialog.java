/*
 * Dialog that lists video quality choices and reports the tapped position. initList has to be
 * called before the dialog is shown. It stores the list and callback, inflates the layout, binds
 * the list through an ArrayAdapter and widens the window. A tap dismisses the dialog, then passes
 * the item index to the callback.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;

import java.util.List;

/**
 * 切换清晰度
 */
public class SwitchVideoTypeDialog extends Dialog {

    private Context mContext;
    private ListView listView = null;
    private ArrayAdapter<SwitchVideoModel> adapter = null;
    /**
     * Supplied by initList; the inner click listener forwards positions to it.
     */
    private OnListItemClickListener onItemClickListener;

    private List<SwitchVideoModel> data;

    public SwitchVideoTypeDialog(Context context) {
        super(context, R.style.s_dialog_style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initList(List<SwitchVideoModel> list, OnListItemClickListener onListItemClickListener) {
        this.onItemClickListener = onListItemClickListener;
        this.data = list;
        View root = LayoutInflater.from(mContext).inflate(R.layout.fc_switch_video_dialog, null);//加载的布局
        listView = root.findViewById(R.id.switch_dialog_list);
        setContentView(root);
        // ArrayAdapter keeps the given list and shows each SwitchVideoModel's toString() in the
        // item layout, so that text is what appears in each row.
        adapter = new ArrayAdapter<>(mContext, R.layout.fc_switch_video_dialog_item, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //获取屏幕宽高
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The window gets 80% of the screen width; on a 1080-pixel-wide screen that is 864 pixels.
        // Height keeps its existing layout value.
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);
    }

    public interface OnListItemClickListener {
        void onItemClick(int which);
    }

    private class OnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * @param position 点击的Item对ListView是索引，从0开始
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog closes before the callback runs. The position is the index into the list
            // given to initList, starting from 0.
            dismiss();
            onItemClickListener.onItemClick(position);
        }
    }
}
