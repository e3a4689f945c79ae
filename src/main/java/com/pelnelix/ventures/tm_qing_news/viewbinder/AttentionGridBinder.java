/*
 * Binds a plate of matrix accounts into a row that has a title, a tappable header and a horizontal
 * list fed by AtteentAdapter. Each holder keeps its own copy of the last list it showed in
 * matrixlists. A full bind is skipped when that copy already contains every incoming entry. A bind
 * with payloads skips that check, makes the header visible and pushes the list again. Tapping the
 * header looks up a manager-screen launcher by reflection and shows a toast if the lookup or the
 * call fails.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.AtteentAdapter;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class AttentionGridBinder extends ItemViewBinder<Plates.Plate, AttentionGridBinder.AttetGridViewHolder> {
    @NonNull
    @Override
    protected AttetGridViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AttetGridViewHolder(inflater.inflate(R.layout.item_tm_news_qing_layout_grid, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AttetGridViewHolder holder, @NonNull Plates.Plate item) {
        // containsAll also accepts subsets. For example, a holder showing [A, B, C] that receives
        // [A, B] returns here, so the row keeps three entries and the title is not set. An empty
        // incoming list always returns here.
        if (holder.matrixlists.containsAll(item.matrixListInfos)) {
            return;
        }

        holder.text_title.setText(item.plateName);
        // The copy is cleared first so that it mirrors the new list instead of growing with every
        // bind, which keeps the containsAll check above meaningful.
        holder.matrixlists.clear();
        holder.matrixlists.addAll(item.matrixListInfos);
        holder.atteentAdapter.addList(item.matrixListInfos);
    }

    @Override
    protected void onBindViewHolder(@NonNull AttetGridViewHolder holder, @NonNull Plates.Plate item, @NonNull List<Object> payloads) {
        // Under the RecyclerView partial-bind contract, an empty payload list means a full bind,
        // so it goes through the containsAll check.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item);
            return;
        }

        // A payload bind always refreshes the list and shows the header, but it leaves the title
        // text unchanged.
        holder.linear_head.setVisibility(View.VISIBLE);
        holder.matrixlists.clear();
        holder.matrixlists.addAll(item.matrixListInfos);
        holder.atteentAdapter.addList(item.matrixListInfos);
    }

    class AttetGridViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView grid_recycler;
        private TextView text_title;
        private LinearLayout linear_head;
        private View image;
        private List<MatrixListInfo> matrixlists = new ArrayList<>();
        private AtteentAdapter atteentAdapter;

        public AttetGridViewHolder(View itemView) {
            super(itemView);
            grid_recycler = itemView.findViewById(R.id.grid_recycler);
            text_title = itemView.findViewById(R.id.text_title);
            linear_head = itemView.findViewById(R.id.linear_head);
            image = itemView.findViewById(R.id.image);
            // The theme colour is read once, when the holder is created, so recycled rows keep the
            // colour they were built with.
            image.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            grid_recycler.setLayoutManager(manager);
            atteentAdapter = new AtteentAdapter();
            grid_recycler.setAdapter(atteentAdapter);

            linear_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Method startAttentManager;
                    try {
                        // The launcher class is resolved by name at runtime, so this code compiles
                        // without that class on its classpath.
                        Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                        startAttentManager = clazz.getMethod("startAttentManager", Context.class, int.class);
                        // Method.invoke ignores its first argument when the target method is
                        // static. The context and 0 fill the (Context, int) signature looked up
                        // above.
                        startAttentManager.invoke(startAttentManager, itemView.getContext(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(itemView.getContext(), "跳转失败");
                    }
                }
            });
        }
    }
}
