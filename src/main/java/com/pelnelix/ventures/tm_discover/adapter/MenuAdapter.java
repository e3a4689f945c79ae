/*
 * Lists menu titles in a RecyclerView and keeps one row selected. The selected row is drawn in the
 * server-configured theme color over a tinted layered background, and the other rows use dark grey
 * with no background. The adapter owns _selectedPosition. Each row's click handler compares its
 * cached position with it, asks for the old and new rows to be redrawn, and reports the change
 * through an optional listener. resetData replaces the titles and moves the selection back to the
 * first row.
 */
package com.pelnelix.ventures.tm_discover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private List<String> _datas = new ArrayList<>();

    public void resetData(List<String> datas) {
        _datas.clear();
        if (datas != null && !datas.isEmpty()) {
            _datas.addAll(datas);
        }

        // Selection always returns to row 0 after a reset, and the listener is told (0, 0) even
        // when the new list is empty, so it may receive a position that has no title.
        _selectedPosition = 0;
        if (_onMenuSelectedChangeListener != null) {
            _onMenuSelectedChangeListener.onMenuSelectedChange(0, 0);
        }
    }

    public interface OnMenuSelectedChangeListener {
        void onMenuSelectedChange(int oldPosition, int newPosition);
    }

    private MenuAdapter.OnMenuSelectedChangeListener _onMenuSelectedChangeListener;

    public void setOnMenuSelectedChangeListener(MenuAdapter.OnMenuSelectedChangeListener listener) {
        _onMenuSelectedChangeListener = listener;
    }


    /**
     * Index of the highlighted row; it starts at 0, so the first row is selected before any click.
     */
    private int _selectedPosition;
    private int themeColor;
    /**
     * Stays null when the drawable is not a LayerDrawable, in which case the selected row gets no
     * background.
     */
    private LayerDrawable bg;

    public MenuAdapter(Context context) {
        themeColor = ServerConfig.getThemeColor(context);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.tm_discover_menu_bg);
        if (drawable instanceof LayerDrawable) {
            bg = (LayerDrawable) drawable;
            // Only layer 0 is tinted with the theme color; other layers keep their own colors.
            bg.getDrawable(0).setTint(themeColor);
        }
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MenuAdapter.ViewHolder holder, int position) {

        // The position is cached on the holder because the click listener, created once per
        // holder, needs the row the holder currently shows.
        holder._position = holder.getAdapterPosition();
        if (holder._position == _selectedPosition) {
            holder._tvMenu.setTextColor(themeColor);
            holder.itemView.setBackground(bg);
        } else {
            holder._tvMenu.setTextColor(Color.rgb(51, 51, 51));
            holder.itemView.setBackground(null);
        }
        String str = _datas.get(position);
        holder._tvMenu.setText(str);
    }

    @Override
    public int getItemCount() {
        return _datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView _tvMenu;
        private int _position;

        ViewHolder(View itemView) {
            super(itemView);
            _tvMenu = (TextView) itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    if (_position == _selectedPosition) {
                        return;
                    }
                    // notifyItemChanged only schedules a rebind for a later layout pass, so both
                    // rows are drawn with whatever _selectedPosition holds by then.
                    notifyItemChanged(_selectedPosition);   //旧的位置
                    notifyItemChanged(_position);   //新的位置

                    if (_onMenuSelectedChangeListener != null) {
                        // The old index is saved first so the listener receives both; moving from
                        // row 2 to row 5 reports (2, 5).
                        int oldSelectedPosition = _selectedPosition;
                        _selectedPosition = _position;
                        _onMenuSelectedChangeListener.onMenuSelectedChange(oldSelectedPosition, _position);
                    }
                }
            });
        }
    }
}
