/*
 * Fills a grid of MatrixListInfo accounts, each with a round logo, name, scan count and follow
 * button. A tap on the follow button first checks login, then replaces the button with a spinning
 * icon while MatrixAttentUtils.followOrCancel runs, and on success either moves the followed item
 * to the end of the list or redraws that one cell through a payload. The partial bind method
 * reuses the MatrixListInfo passed as the payload. A tap on the logo uses reflection to call a
 * static method found by class name at click time.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.MatrixAttentUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AtteentAdapter extends RecyclerView.Adapter<AtteentAdapter.AttenViewHolder> {
    private List<MatrixListInfo> matrixlists = new ArrayList<>();


    @Override
    public AttenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_matrix_item_attent_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AtteentAdapter.AttenViewHolder holder, int position) {
        // Kept on the holder because the logo click listener is set once in the constructor and
        // must read whichever item is currently bound.
        holder.matrixlist = matrixlists.get(position);
        holder.text_from.setText(matrixlists.get(position).getMatrix_name());

        Glide.with(holder.itemView.getContext())
                .load(matrixlists.get(position).getMatrix_logo())
                .apply(new RequestOptions().circleCrop())
                .into(holder.matrix_head);

        // The button background must be a GradientDrawable, or the cast throws; only its stroke
        // color changes between the followed (grey, follow == 1) and not-followed (theme color)
        // states.
        GradientDrawable drawable = (GradientDrawable) holder.text_attent.getBackground();
        if (matrixlists.get(position).getFollow() == 1) {
            holder.text_attent.setText("已关注");
            holder.text_attent.setTextColor(Color.parseColor("#D4D4D4"));
            drawable.setStroke(2, Color.parseColor("#D4D4D4"));
            holder.text_attent.setBackground(drawable);
        } else {
            holder.text_attent.setText("+ 关注");
            holder.text_attent.setTextColor(holder.themeColor);
            drawable.setStroke(2, holder.themeColor);
            holder.text_attent.setBackground(drawable);
        }
        holder.scan_num.setText(String.valueOf(matrixlists.get(position).getScan_num()));
        // ServerConfig.showScanNum is a global flag: 1 shows the scan-count row, any other value
        // hides it.
        if (ServerConfig.showScanNum == 1) {
            holder.linear_scan.setVisibility(View.VISIBLE);
        } else {
            holder.linear_scan.setVisibility(View.GONE);
        }

        holder.text_attent.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // The holder's views and animation are passed along so the callback can restore this
            // cell's button when the request finishes.
            attendListener(holder.itemView.getContext(), holder.add_attentioned, holder.text_attent, holder.animation, matrixlists.get(position), position);
        });
    }

    @Override
    public void onBindViewHolder(@NonNull AtteentAdapter.AttenViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this does a full bind. Otherwise the first payload is taken as the new
        // MatrixListInfo, as sent by notifyItemChanged in attendListener, and the cell is redrawn
        // from it; this path also makes linear_grid_default visible.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MatrixListInfo matrixlist = (MatrixListInfo) payloads.get(0);
            holder.matrixlist = matrixlist;
            holder.text_from.setText(matrixlist.getMatrix_name());

            Glide.with(holder.itemView.getContext())
                    .load(matrixlist.getMatrix_logo())
                    .apply(new RequestOptions().circleCrop())
                    .into(holder.matrix_head);

            GradientDrawable drawable = (GradientDrawable) holder.text_attent.getBackground();
            if (matrixlist.getFollow() == 1) {
                holder.text_attent.setText("已关注");
                holder.text_attent.setTextColor(Color.parseColor("#D4D4D4"));
                drawable.setStroke(2, Color.parseColor("#D4D4D4"));
                holder.text_attent.setBackground(drawable);
            } else {
                holder.text_attent.setText("+ 关注");
                holder.text_attent.setTextColor(holder.themeColor);
                drawable.setStroke(2, holder.themeColor);
                holder.text_attent.setBackground(drawable);
            }
            holder.scan_num.setText(String.valueOf(matrixlist.getScan_num()));
            if (ServerConfig.showScanNum == 1) {
                holder.linear_scan.setVisibility(View.VISIBLE);
            } else {
                holder.linear_scan.setVisibility(View.GONE);
            }
            holder.linear_grid_default.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return matrixlists.size();
    }

    /**
     * Replaces the whole list instead of appending to it, then redraws every cell.
     */
    public void addList(List<MatrixListInfo> data) {
        matrixlists.clear();
        matrixlists.addAll(data);
        notifyDataSetChanged();
    }

    private void attendListener(Context context, ImageView add_attentioned, TextView text_attent, Animation animation, MatrixListInfo matrixlist, int position) {
        // A null result from CommonUtils.toLogin stops here, before any animation starts or any
        // request is sent.
        if (CommonUtils.toLogin(context) == null) {
            return;
        }
        add_attentioned.setVisibility(View.VISIBLE);
        text_attent.setVisibility(View.GONE);
        add_attentioned.startAnimation(animation);
        // Sends the current follow flag, so the helper knows which way to switch; the item and
        // position are captured for use in the callback.
        MatrixAttentUtils.followOrCancel(matrixlist.getMatrix_id(), ServerConfig.getUserId(context), matrixlist.getFollow(), new MatrixAttentUtils.FollowCallBack() {
            @Override
            public void onSucc(MatrixListInfo newlist, String msg) {
                // If the server returns a followed item, the old object is removed by equality and
                // the new one is appended, e.g. [A, B, C] with A followed becomes [B, C, A']. Any
                // other returned state replaces the item in place and redraws only that cell.
                if (newlist != null) {
                    if (newlist.getFollow() == 1) {
                        matrixlists.remove(matrixlist);
                        matrixlists.add(newlist);
                        notifyDataSetChanged();
                    } else {
                        matrixlists.set(position, newlist);
                        notifyItemChanged(position, newlist);
                    }
                } else {
                    // With no returned item, the local flag is switched: 1 becomes 0, and any
                    // other value becomes 1.
                    if (matrixlist.getFollow() == 1) {
                        matrixlist.setFollow(0);
                    } else {
                        matrixlist.setFollow(1);
                    }
                    matrixlists.set(position, matrixlist);
                    notifyItemChanged(position, matrixlist);
                }

                ToastUtils.showToast(context, msg);
                // Runs after either branch, stopping the spinner and bringing the follow button
                // back.
                add_attentioned.clearAnimation();
                add_attentioned.setVisibility(View.GONE);
                text_attent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String errmsg) {
                // On failure the list is left unchanged; only the button is restored and the error
                // message shown.
                add_attentioned.clearAnimation();
                add_attentioned.setVisibility(View.GONE);
                text_attent.setVisibility(View.VISIBLE);
                ToastUtils.showToast(context, errmsg);
            }
        });

    }


    public class AttenViewHolder extends RecyclerView.ViewHolder {
        private MatrixListInfo matrixlist;
        private ImageView matrix_head, add_attentioned;
        private TextView text_from, scan_num, text_attent;
        private final Animation animation;
        private LinearLayout linear_scan, linear_grid_default;
        private int themeColor;

        public AttenViewHolder(View itemView) {
            super(itemView);

            matrix_head = itemView.findViewById(R.id.matrix_head);
            text_from = itemView.findViewById(R.id.text_from);
            scan_num = itemView.findViewById(R.id.scan_num);
            text_attent = itemView.findViewById(R.id.text_attent);
            add_attentioned = itemView.findViewById(R.id.add_attentioned);
            linear_grid_default = itemView.findViewById(R.id.linear_grid_default);
            linear_scan = itemView.findViewById(R.id.linear_scan);

            // Each cell is a quarter of the window width, e.g. 1080 px wide gives 270 px; the cast
            // truncates any fraction.
            int windowWidth = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams params = linear_grid_default.getLayoutParams();
            params.width = (int) (windowWidth / 4.0);
            linear_grid_default.setLayoutParams(params);

            // Read once per holder, so a theme color change reaches only holders created after it.
            themeColor = ServerConfig.getThemeColor(itemView.getContext());

            matrix_head.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                try {
                    // Any failure, such as a missing class or method or an exception thrown by the
                    // call, is caught and shown as a toast instead of crashing; the call passes
                    // the item's matrix id.
                    Class c = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                    Method method = c.getMethod("startPersonMatrix", Context.class, int.class);
                    method.invoke(method, itemView.getContext(), matrixlist.getMatrix_id());

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(itemView.getContext(), "跳转失败");
                }
            });

            // Loaded once per holder and given a LinearInterpolator so it turns at a constant
            // speed; the same instance is started and cleared by attendListener.
            animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.tm_qing_news_matrix_loading_animation);
            LinearInterpolator lir = new LinearInterpolator();
            animation.setInterpolator(lir);
        }

    }
}
