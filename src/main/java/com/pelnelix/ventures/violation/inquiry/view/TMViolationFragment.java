/*
 * Lists the user's saved cars in a RecyclerView and routes taps on rows to adding, querying or
 * deleting a car. The list always starts with an empty CarBean, and the cars parsed from the
 * stored JSON array follow it. onResume rebuilds the list from that stored JSON each time the
 * screen returns. onItemClick picks an action by the id of the tapped view. A delete is matched by
 * car number and written back to storage, so the list and the stored JSON stay in the same order.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.CarsAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TMViolationFragment extends TMFragment implements CarsAdapter.OnItemClickListener {

    /**
     * Set in onAttach, which runs before onViewCreated, so it is non-null when the header colour
     * is read there.
     */
    private Context context;

    private RecyclerView carsLv;
    private CarsAdapter carsAdapter;
    /**
     * The same list instance is handed to CarsAdapter, so changing it and then calling
     * notifyDataSetChanged is enough to redraw; adapter positions index straight into it.
     */
    private List<CarBean> carBeans;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_cars, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.title_tv);
        title.setText("违章查询");
        RelativeLayout backLl = view.findViewById(R.id.back_rl);
        backLl.setVisibility(View.VISIBLE);
        backLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Back closes the whole host activity rather than popping this fragment.
                TMViolationFragment.this.getActivity().finish();
            }
        });
        carsLv = view.findViewById(R.id.cars_lv);
        carsLv.setLayoutManager(new LinearLayoutManager(getActivity()));
        carBeans = new ArrayList<>();
        // Placeholder entry at index 0; stored cars therefore begin at index 1.
        carBeans.add(new CarBean());
        carsAdapter = new CarsAdapter(getActivity(), carBeans, this);
        carsLv.setAdapter(carsAdapter);

        /**
         * 设置标题颜色
         */
        view.findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(context)));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();



        // Read again on every resume, so cars saved or updated while another screen was open
        // appear on return.
        String json = TMVISharePUtil.getTMCars(getActivity());
        // With nothing stored, the list is left as it was rather than cleared.
        if (!TextUtils.isEmpty(json)) {
            // Clearing and re-adding the placeholder rebuilds the list instead of appending
            // duplicates on each resume.
            carBeans.clear();
            carBeans.add(new CarBean());
            Gson gson = new Gson();
            JsonArray jsonArray = gson.fromJson(json, JsonArray.class);
            Iterator it = jsonArray.iterator();
            while (it.hasNext()) {
                JsonElement jsonElement = (JsonElement) it.next();
                CarBean carBean = gson.fromJson(jsonElement, CarBean.class);
                carBeans.add(carBean);
            }
            carsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter reports which child view was tapped, and the action is chosen from its id.
        if (view.getId() == R.id.add_car_ll) {
            Intent intent = new Intent(getActivity(), AddCarActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.car_ll) {
            CarBean carBean = carBeans.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The key "carInfo" must match the one ViolationResultActivity reads from its extras.
            bundle.putParcelable("carInfo", carBean);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), ViolationResultActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.delete_car_ll) {
            String json = TMVISharePUtil.getTMCars(getActivity());
            CarBean carBean = carBeans.get(position);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                JsonArray jsonArray = gson.fromJson(json, JsonArray.class);
                Iterator it = jsonArray.iterator();
                while (it.hasNext()) {
                    JsonElement jsonElement = (JsonElement) it.next();
                    CarBean bean = gson.fromJson(jsonElement, CarBean.class);
                    // Only the first stored entry with the same car number is removed; for
                    // example, with stored cars A and B and a tap on B at position 2, B leaves
                    // both the JSON and the list, and A stays at position 1.
                    if (bean.getCarNumber().equals(carBean.getCarNumber())) {
                        jsonArray.remove(jsonElement);
                        // Removed from memory only when a stored match was found, which keeps list
                        // positions aligned with the stored array.
                        carBeans.remove(position);
                        break;
                    }
                }
                // The array is written back even when no entry matched, which leaves the stored
                // content unchanged.
                TMVISharePUtil.saveTMCars(getActivity(), gson.toJson(jsonArray));
                carsAdapter.notifyDataSetChanged();

            }
        }
    }
}
