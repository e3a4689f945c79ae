package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.live_xm.R;

/**
 * The bottom sheet that asks where a picture or video comes from: take one, pick a picture, pick
 * a video.
 */
public class SelectPhotoBottom extends BottomSheetDialog {

    public interface OnSelectedListener {
        void onTakePhoto();

        void onPickPhoto();

        void onPickVideo();
    }

    private OnSelectedListener mListener;

    public SelectPhotoBottom(Context context) {
        super(context);
        setContentView(R.layout.live_xm_bottom_select_photo);
        TextView take = findViewById(R.id.tv_take);
        TextView photo = findViewById(R.id.tv_pick_photo);
        TextView video = findViewById(R.id.tv_pick_video);
        TextView cancel = findViewById(R.id.tv_cancel);
        take.setOnClickListener(v -> choose(v, 0));
        photo.setOnClickListener(v -> choose(v, 1));
        video.setOnClickListener(v -> choose(v, 2));
        cancel.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            dismiss();
        });
    }

    public void setOnSelectListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private void choose(android.view.View v, int which) {
        AutoTrackerAgent.onViewClick(v);
        dismiss();
        if (mListener == null) return;
        if (which == 0) mListener.onTakePhoto();
        else if (which == 1) mListener.onPickPhoto();
        else mListener.onPickVideo();
    }
}
