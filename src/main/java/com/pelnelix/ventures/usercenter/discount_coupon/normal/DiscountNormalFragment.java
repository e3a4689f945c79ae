/*
 * Shows a scrolling list of discount cards and lets the user change its sort order, while a
 * DiscountNormalPresenter does the loading and hands back the adapter through setAdapter.
 * onViewCreated binds the views, reads the theme color, creates the presenter and passes it the
 * fragment_id argument. It then wires the SpringView so pull-down calls refresh and pull-up calls
 * loadMore, and starts the presenter last. Taps on the two sort controls set the type field and
 * push it to both the presenter and the SortView, and stopRefresh ends the pull animations.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountBaseFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.common.SortView;

public class DiscountNormalFragment extends DiscountBaseFragment implements DiscountNormalContract.View {
    private RecyclerView contentRv;
    private DiscountNormalContract.Presenter presenter;
    private TextView commonTv;
    private TextView priceTv;
    private View mView;
    private SpringView springView;
    /**
     * Current sort type: 1 for the common order, 2 or 3 for the price order; it starts at 1,
     * matching the common label that onViewCreated colors.
     */
    private int type = 1;
    private SortView sortView;
    private int themeColor;

    public static DiscountNormalFragment newInstance(Bundle bundle) {
        DiscountNormalFragment fragment = new DiscountNormalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discount_normal, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // color it can parse, so view setup stops here on a bad value.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        presenter = new DiscountNormalPresenter(this, getActivity());
        // Without arguments setId is skipped entirely; when present, the id is set before start
        // runs.
        if (getArguments() != null) {
            presenter.setId(getArguments().getInt("fragment_id"));
        }
        contentRv = view.findViewById(R.id.discount_normal_rv);
        // Turned off so the list does not pass its scrolling to a nested-scrolling parent.
        contentRv.setNestedScrollingEnabled(false);
        commonTv = view.findViewById(R.id.order_common_tv);
        commonTv.setOnClickListener(this);
        commonTv.setTextColor(themeColor);
        priceTv = view.findViewById(R.id.order_price_tv);
        // The price click target is the enclosing order_price_ll layout, not priceTv itself, and
        // onClick matches it by that id.
        view.findViewById(R.id.order_price_ll).setOnClickListener(this);
        sortView = view.findViewById(R.id.sort_view);
        sortView.setColor(themeColor);

        springView = view.findViewById(R.id.springview);
        springView.setFooter(new DefaultFooter(getActivity()));
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null)
                    presenter.refresh();
            }

            @Override
            public void onLoadmore() {
                if (presenter != null)
                    presenter.loadMore();
            }
        });
        // Called last so every view field is already bound, including contentRv for setAdapter and
        // springView for stopRefresh, when the presenter starts.
        presenter.start();
    }

    @Override
    public void setAdapter(DiscountCardAdapter discountCardAdapter) {
        contentRv.setAdapter(discountCardAdapter);
        contentRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        DiscountCardAdapter.DiscountCardDecoration decoration = new DiscountCardAdapter.DiscountCardDecoration(4);
        decoration.setFirstSpace(2);
        contentRv.addItemDecoration(decoration);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the tracker before any handling.
        AutoTrackerAgent.onViewClick(view);
        // The common order always resets type to 1 and recolors both labels, even when it was
        // already 1.
        if (view.getId() == R.id.order_common_tv) {
            type = 1;
            commonTv.setTextColor(themeColor);
            priceTv.setTextColor(getResources().getColor(R.color.grey_text));

            presenter.setOrderType(type);
            sortView.changeType(type);

        } else if (view.getId() == R.id.order_price_ll) {
            priceTv.setTextColor(themeColor);
            commonTv.setTextColor(getResources().getColor(R.color.grey_text));
            // Repeated price taps alternate: from 1 the first tap gives 2, then 3, then 2 again;
            // from 3 a tap gives 2.
            if (type == 2) {
                type = 3;
            } else {
                type = 2;
            }
            presenter.setOrderType(type);
            sortView.changeType(type);
        }
    }

    @Override
    public void stopRefresh() {
        // Ends both the header refresh and the footer load-more animation in one call, whichever
        // was running.
        springView.onFinishFreshAndLoad();
    }
}
