/*
 * Shows the OCR history list, one row per TMMemoryEntity, with its recognized text and formatted
 * time. The adapter reads directly from the list it was given, so the owner must call the
 * RecyclerView notify methods after changing that list. Each ViewHolder wires its click and
 * long-click once, at creation. Each event reports the holder's current adapter position to
 * whichever listener is set at that moment. Taps are also reported to AutoTrackerAgent.
 */
package com.pelnelix.ventures.tm_ocr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 识别记录列表：文字和识别时间；点击、长按按位置回调
 */
public class TMHistoryAdapter extends RecyclerView.Adapter<TMHistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLongItemClickListener {
        void onLongItemClick(int position);
    }

    private final Context context;
    /**
     * This is the caller's list, not a copy; getItemCount and binding read it live.
     */
    private final ArrayList<TMMemoryEntity> entities;
    private OnItemClickListener onItemClickListener;
    private OnLongItemClickListener onLongItemClickListener;

    public TMHistoryAdapter(Context context, ArrayList<TMMemoryEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener listener) {
        onLongItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tm_ocr_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TMMemoryEntity entity = entities.get(position);
        holder.contentTv.setText(entity.getContent());
        // getTime is read as milliseconds since the epoch and shown to the minute in the device's
        // time zone. A new formatter is built on every bind.
        holder.timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(entity.getTime())));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView contentTv;
        final TextView timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.content_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            // Listeners are read at click time, so setting them after the holders exist still
            // takes effect.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (onItemClickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while a layout change is
                    // pending, and the listener receives that value unchanged.
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (onLongItemClickListener != null) {
                    onLongItemClickListener.onLongItemClick(getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so no
                // normal click follows it.
                return true;
            });
        }
    }
}
