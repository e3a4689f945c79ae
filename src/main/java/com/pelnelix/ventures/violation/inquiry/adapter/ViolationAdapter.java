/*
 * Binds ViolationBean records to rows of R.layout.item_violation for a ListView. The adapter reads
 * the caller's list directly, so changes to it appear after the usual notifyDataSetChanged.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.ViolationBean;

import java.util.List;

/**
 * List of violation records: offence, time and place, fine and points, handling state
 */
public class ViolationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's own list, held without copying.
     */
    private final List<ViolationBean> violations;

    public ViolationAdapter(Context context, List<ViolationBean> violations) {
        this.context = context;
        this.violations = violations;
    }

    @Override
    public int getCount() {
        return violations.size();
    }

    @Override
    public Object getItem(int position) {
        return violations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Every text view is rewritten
        // below, so a recycled row never shows stale values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_violation, parent, false);
        }
        ViolationBean bean = violations.get(position);
        ((TextView) convertView.findViewById(R.id.content_tv)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.time_address_tv)).setText(bean.getTime() + "  " + bean.getAddress());
        ((TextView) convertView.findViewById(R.id.fine_points_tv)).setText("罚款" + bean.getFine() + "元  扣" + bean.getPoints() + "分");
        ((TextView) convertView.findViewById(R.id.handled_tv)).setText(bean.isHandled() ? "已处理" : "未处理");
        return convertView;
    }
}
