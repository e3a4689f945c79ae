/*
 * Shows one plate's content only after an authorization check, then builds a tab strip and a pager
 * of sub-plates. onViewCreated reads plate_id and the code saved for that plate, or a default
 * code. When the lazy-loading superclass calls loadLazyData, refresh runs checkAuth with that
 * code. A 200 or 201 result leads to getFirstData, which builds the pager and indicator. An error
 * with code 500 opens AuthCodeDialog: confirming runs checkAuth again with the typed code, and
 * cancelling leaves through a parent fragment or activity callback.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMPoliticalAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AuthCodeUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.AuthCodeDialog;
import com.pelnelix.ventures.tm_qing_news.widget.PagerTitleView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TMPoliticalInfoFragment extends LazyFragment {
    private int plateId;
    /**
     * Used in place of an empty saved code, so the first check sends a value even when nothing was
     * saved for this plate.
     */
    private static final String DEFAULT_AUTHORIZE_CODE = "default";

    private int userId;
    /**
     * Holds the code the server last accepted for this plate, or the saved or default code before
     * the first check.
     */
    private String authorizeCode;
    private Disposables disposables = new Disposables();
    private boolean dialogCancel;
    /**
     * Created on first need and reused for later prompts.
     */
    private AuthCodeDialog dialog;
    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private int mThemeColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_political_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mMagicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.political_view_pager);
        // User id sent with the sub-plate request in getFirstData.
        userId = ServerConfig.getUserId(view.getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            plateId = bundle.getInt("plate_id");
            // Looks up the code saved for this plate by an earlier successful check.
            authorizeCode = AuthCodeUtils.getCode(getContext(), plateId);
            // Without arguments, plateId stays 0 and authorizeCode stays null.
            authorizeCode = TextUtils.isEmpty(authorizeCode) ? DEFAULT_AUTHORIZE_CODE : authorizeCode;

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // mThemeColor is read here because initIndicatorAndViewpager later uses it for the outline
        // and the title views.
        TmDevkit.init(getContext());
        mThemeColor = ServerConfig.getThemeColor(getContext());
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * isFromDialog marks a code typed into the dialog; it only decides whether a 500 error also
     * shows a toast.
     */
    private void checkAuth(boolean isFromDialog, String code) {
        Disposable disposable = Api.getInstance().service.checkAuthorizeCode(plateId, code)
                .subscribeOn(Schedulers.io())
                .map(baseResult -> {
                    if (baseResult != null && baseResult.code == 200) {
                        // Saves only a non-empty code that differs from the current one: the
                        // default code re-checked by refresh is equal and not saved, while a code
                        // "abc" typed over "default" is saved.
                        if (!TextUtils.isEmpty(code) && !TextUtils.equals(authorizeCode, code)) {
                            AuthCodeUtils.saveCode(getContext(), plateId, code);
                        }
                        authorizeCode = code;
                    }
                    return baseResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // 201 counts as success for loading but, unlike 200, does not update or save
                    // the code.
                    if (baseResult != null && (baseResult.code == 200 || baseResult.code == 201)) {
                        dismissDialog();
                        getFirstData();
                    }
                }, e -> {
                    e.printStackTrace();
                    // A 500 error opens the dialog, and its message is shown only for a code typed
                    // into the dialog, so the first automatic check prompts without a toast.
                    if (NetDataUtil.getErrorCode(e) == 500) {
                        showDialog();
                        if (!isFromDialog) {
                            return;
                        }
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(e));
                    } else {
                        // Any other failure only shows the error message and opens no dialog.
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(e));
                    }

                });
        disposables.add(disposable);
    }

    private void dismissDialog() {
        // Cleared once a check succeeds.
        dialogCancel = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void loadLazyData() {
        // Starts loading when the superclass calls this; everything else follows from the auth
        // check.
        refresh();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }


    private void refresh() {
        // Uses the stored or default code and marks it as not coming from the dialog.
        checkAuth(false, authorizeCode);
    }


    private void showDialog() {

        // Set even when the dialog is not shown because the fragment isn't visible.
        dialogCancel = true;

        // Shows nothing while this fragment is not the one the user sees.
        if (!getUserVisibleHint()) {
            return;
        }

        if (dialog == null) {
            dialog = new AuthCodeDialog(getContext()).setOnAuthCodeListener(new AuthCodeDialog.OnAuthCodeListener() {
                @Override
                public void onAuthEnsure(String authorizeCode) {
                    // Confirm sends the typed code back into checkAuth; on a 200 result it is
                    // saved and the dialog dismissed.
                    checkAuth(true, authorizeCode);
                }

                @Override
                public void onAuthCancel() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Cancel moves the parent's pager to item 0 if the parent implements
                    // TMNewsMainCallback, otherwise asks a TMNewsNavigateCallback activity to
                    // finish; with neither, only the dialog closes.
                    if (getParentFragment() instanceof TMNewsMainCallback) {
                        TMNewsMainCallback callback = (TMNewsMainCallback) getParentFragment();
                        callback.scrollItem(0, true);
                    } else if (getActivity() instanceof TMNewsNavigateCallback) {
                        TMNewsNavigateCallback callback = (TMNewsNavigateCallback) getActivity();
                        callback.finishNavigate();
                    }
                }
            });
        }
        dialog.show();

    }


    private void getFirstData() {
        // Requests page 1 of the plate's index list for this user and ServerConfig.areaCode; a
        // null plateList leaves the view empty, and errors are only logged.
        Disposable disposable = Api.getInstance().service.getIndexList(plateId, userId, ServerConfig.areaCode, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.plateList != null) {
                        initIndicatorAndViewpager(data.plateList);
                    }
                }, e -> e.printStackTrace());
        disposables.add(disposable);
    }

    private void initIndicatorAndViewpager(List<Plates.Plate> plateList) {
        TMPoliticalAdapter tmPoliticalAdapter = new TMPoliticalAdapter(getChildFragmentManager(), plateList);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(tmPoliticalAdapter);
        mViewPager.setCurrentItem(0);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        // A 3 px stroke in the theme color over a transparent fill outlines the tab strip.
        drawable.setStroke(3, mThemeColor);
        // Eight values give an x and a y radius for each of the four corners, all 8 px.
        drawable.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
        mMagicIndicator.setBackground(drawable);
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new PoliticalAdapter(plateList));
        mMagicIndicator.setNavigator(navigator);
        // Binding makes swiping the pager move the tab highlight; tab clicks act the other way
        // through setCurrentItem in getTitleView.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    /**
     * Builds one title per sub-plate and no indicator, so the selection shows only through
     * PagerTitleView's colors.
     */
    private class PoliticalAdapter extends CommonNavigatorAdapter {
        private List<Plates.Plate> mPlateList;

        private PoliticalAdapter(List<Plates.Plate> plateList) {
            this.mPlateList = plateList;
        }

        @Override
        public int getCount() {
            return mPlateList == null ? 0 : mPlateList.size();
        }


        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            // Selected titles get white text; PagerTitleView also receives the theme color.
            PagerTitleView pagerTitleView = new PagerTitleView(context, mThemeColor);
            // Each title gets 120 px of horizontal padding; this navigator is not put in adjust
            // mode, so titles keep their own width.
            pagerTitleView.setPadding(120, 0, 120, 0);
            pagerTitleView.setTypeface(Typeface.create(pagerTitleView.getTypeface(), Typeface.BOLD));
            pagerTitleView.setNormalColor(Color.parseColor("#323232"));
            pagerTitleView.setSelectedColor(Color.WHITE);
            pagerTitleView.setText(mPlateList.get(index).plateName);
            pagerTitleView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mViewPager.setCurrentItem(index);
            });
            return pagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            return null;
        }
    }


}
