/*
 * Hosts one news page in a bottom container. When the view is created, it hides the host
 * activity's title if the activity supports that, initializes the news module, and parses the
 * stored base config JSON into a BottomConfig. If a config was parsed and the container is still
 * empty, it adds a TMNewsNoLazyPageFragment with the config's plate id as its "plate_id" argument.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

public class TMNewsBottomFragment extends TMFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_qing_news_bottom_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only activities that implement TitleChange get their title hidden; other hosts are left
        // as they are.
        if (getActivity() instanceof TitleChange) {
            TitleChange titleChange = (TitleChange) getActivity();
            titleChange.hideTitle();
        }
        // 初始化模块
        NewsUtils.initModule(getContext());

        String string = TMSharedPUtil.getTMBaseConfigString(view.getContext());

        Gson gson = new Gson();
        // Gson yields null when the stored string is null or empty, and the null check below then
        // skips adding any page.
        BottomConfig config = gson.fromJson(string, BottomConfig.class);
        // Checking the container first means that when the view is created again while the
        // restored child is still there, a second page fragment is not added on top of it.
        if (config != null && getChildFragmentManager().findFragmentById(R.id.frameLayout_bottom) == null) {
            // A null or non-numeric plateId makes parseInt throw; the exception is printed and no
            // child is added.
            try {
                TMNewsNoLazyPageFragment newsPageFragment = new TMNewsNoLazyPageFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", Integer.parseInt(config.plateId));
                newsPageFragment.setArguments(bundle);

                getChildFragmentManager().beginTransaction().add(R.id.frameLayout_bottom, newsPageFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
