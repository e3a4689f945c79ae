/*
 * Screen where the user picks a courier company and enters a tracking number, then opens a result
 * screen with both. onViewCreated binds the views, colours the header and query button from stored
 * theme colours, and applies the stored day/night mode. onClick sends taps to company choice,
 * query or closing the host activity. Choosing a company starts ExpressCompanyActivity for a
 * result, and onActivityResult keeps the returned bean. queryExpress needs that bean and a
 * non-blank number, checked by checkQueryItem, before it launches QueryResultActivity.
 */
package com.pelnelix.ventures.express.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;
import com.pelnelix.ventures.tools.TMThemeManager;

public class TMExpressFragment extends TMFragment implements View.OnClickListener {

    private View                  mContentView;
    private TextView              expressCompanyTv;
    private LinearLayout      expressCompanyLl;
    private EditText             expressNumberEt;
    private Button                  queryBtn;

    /**
     * Request code shared by chooseExpressCompany's launch and the branch in onActivityResult;
     * results with any other request code are ignored.
     */
    private static int REQ_CHOOSE_EXPRESS_COMPANY_CODE = 1;

    /**
     * Null until a RESULT_OK reply from the company chooser arrives; checkQueryItem refuses to
     * query while it is null.
     */
    private ExpressCompanyBean expressCompanyBean;

    /**
     * Parsed once in onViewCreated from the stored colour strings.
     */
    private int themeColor;
    private int nightThemeColor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tm_express, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        // Color.parseColor throws IllegalArgumentException if the stored string is not a
        // recognised colour, so a bad stored value stops view setup here.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));

        TextView titleText = view.findViewById(R.id.title_tv);
        titleText.setText("快递查询");

        RelativeLayout backBtn = view.findViewById(R.id.back_rl);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        expressCompanyTv = view.findViewById(R.id.express_company_tv);
        expressCompanyLl = view.findViewById(R.id.express_company_ll);
        queryBtn = view.findViewById(R.id.query_btn);
        expressNumberEt = view.findViewById(R.id.express_number_et);

        expressCompanyLl.setOnClickListener(this);
        queryBtn.setOnClickListener(this);

        view.findViewById(R.id.base_header_rl).setBackgroundColor(themeColor);
        queryBtn.setBackgroundColor(themeColor);

        // The global mode is set before onThemeChanged so that the refresh runs with the current
        // day/night choice.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker and the base class before this fragment's own
        // routing.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.express_company_ll) {
            this.chooseExpressCompany();
        } else if (id == R.id.query_btn) {
            this.queryExpress();
        } else if (id == R.id.back_rl) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser leaves the earlier selection and its label as they were.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQ_CHOOSE_EXPRESS_COMPANY_CODE) {
            // The chooser returns the company under the key "expressCompany", and its name becomes
            // the label text.
            Bundle bundle = data.getExtras();
            expressCompanyBean = bundle.getParcelable("expressCompany");
            expressCompanyTv.setText(expressCompanyBean.getExpName());
        }
    }

    private void chooseExpressCompany() {
        Intent intent = new Intent(getActivity(), ExpressCompanyActivity.class);
        startActivityForResult(intent, REQ_CHOOSE_EXPRESS_COMPANY_CODE);
    }

    private void queryExpress() {
        if (!this.checkQueryItem()) {
            return;
        }

        // The number is trimmed again here, matching the value that checkQueryItem just validated.
        String expressNumber = expressNumberEt.getText().toString().trim();
        Bundle bundle = new Bundle();
        // The result screen reads the keys "express_company" and "express_number", which differ
        // from the chooser's "expressCompany" key.
        bundle.putParcelable("express_company", expressCompanyBean);
        bundle.putString("express_number", expressNumber);

        Intent intent = new Intent(getActivity(), QueryResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private boolean checkQueryItem() {
        // The company is checked first, so with neither value set only the company tip shows.
        // Because of the trim, a number like "  " counts as empty.
        String expressNumber = expressNumberEt.getText().toString().trim();
        if (expressCompanyBean == null) {
            Toast.makeText(getActivity(), getString(R.string.tm_ep_company_tip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(expressNumber)) {
            Toast.makeText(getActivity(), getString(R.string.tm_ep_express_number_tip), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
