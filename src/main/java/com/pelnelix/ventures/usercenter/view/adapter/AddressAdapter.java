/*
 * Shows a user's saved addresses in a RecyclerView, one row per address with name, phone, full
 * address and a default marker, and forwards edit and delete taps on a row to a single listener.
 * The host sets the listener and pushes a new list through refreshData, which redraws every row.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before any data arrives; refreshData replaces this
     * reference with the caller's list itself rather than a copy.
     */
    private List<UserAddressList.UserAddressBean> addressList = new ArrayList<>();
    /**
     * May stay null; both click handlers check it before calling, so taps before setListener are
     * ignored.
     */
    private OnItemSelectListener listener;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void refreshData(List<UserAddressList.UserAddressBean> addressList) {
        this.addressList = addressList;
        this.notifyDataSetChanged();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 在这里获取布局的view的引用
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_address_item, parent, false);
        return new AddressViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        UserAddressList.UserAddressBean bean = addressList.get(position);
        holder.nameTv.setText(bean.getReal_name());
        holder.phoneTv.setText(bean.getMobile());
        holder.addressTv.setText(bean.getFullAddress());
        // The marker shows only when is_default equals 1; any other value hides it. Setting GONE
        // explicitly matters because a holder may be recycled from a row that showed the marker.
        holder.defaultView.setVisibility(bean.getIs_default() == 1 ? View.VISIBLE : View.GONE);

        // Each bind installs fresh handlers that capture this row's bean, replacing those left
        // from the holder's previous row; the tap goes to the tracking agent before the listener
        // runs.
        holder.editView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                listener.itemEdit(bean);
            }
        });
        holder.deleteView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                listener.itemDelete(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }


    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, phoneTv, addressTv;
        View defaultView, editView, deleteView;

        public AddressViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.name_tv);
            phoneTv = view.findViewById(R.id.phone_tv);
            addressTv = view.findViewById(R.id.address_tv);
            defaultView = view.findViewById(R.id.default_tv);
            editView = view.findViewById(R.id.edit_tv);
            deleteView = view.findViewById(R.id.delete_tv);
        }

    }

    public interface OnItemSelectListener {
        void itemEdit(UserAddressList.UserAddressBean value);
        void itemDelete(UserAddressList.UserAddressBean value);
    }


}
