/*
 * Hosts the OCR service screen and holds static state that the rest of the OCR module reads. A
 * host passes the service keys through setAKSK. onAttach makes sure a DaoSession on the
 * application context exists before other code calls getDaoInstant. The view only wires the title
 * bar: back finishes the host activity, and the history button opens TMOCRHistoryActivity.
 */
package com.pelnelix.ventures.tm_ocr.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.dao.DaoSession;

/**
 * 文字识别服务页：服务的 ak/sk 由宿主（CommonActivity、TMNewsNavigateActivity）经 setAKSK 传入，
 * 识别记录存于本地数据库（getDaoInstant），由历史页列出
 */
public class TMOCRFragment extends TMFragment {

    /**
     * Process-wide keys written by setAKSK; they keep the last values set until the next call
     * overwrites them.
     */
    private static String sApiKey;
    private static String sSecretKey;
    private static DaoSession sDaoSession;

    public static void setAKSK(String ak, String sk) {
        sApiKey = ak;
        sSecretKey = sk;
    }

    /**
     * Returns null until a TMOCRFragment has been attached, so callers must run after that point.
     */
    public static DaoSession getDaoInstant() {
        return sDaoSession;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Context app = context.getApplicationContext();
        // A new session is built only when none exists or the application context differs, so
        // repeated attaches reuse one database helper.
        if (sDaoSession == null || sDaoSession.getContext() != app) {
            sDaoSession = new DaoSession(app);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_ocr_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(getContext())));
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        });
        view.findViewById(R.id.history_btn).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            startActivity(new Intent(getActivity(), TMOCRHistoryActivity.class));
        });
    }
}
