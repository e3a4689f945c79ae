/*
 * Shows live features as rows with a title and an image; tapping a row opens VideoNewPlayActivity
 * for that item's liveId. setData copies the given items into the adapter's own list. Each holder
 * keeps the item last bound to it, so a click reads the item the row currently shows.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.LiveFeature;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class LiveFeatureAdapter extends RecyclerView.Adapter<LiveFeatureAdapter.ViewHolder> {
    private List<LiveFeature> _datas = new ArrayList<>();
    /**
     * Clears first, so null or an empty list leaves the adapter empty. No change notification is
     * sent here, so the caller has to notify the adapter before the new data appears.
     */
    public void setData(List<LiveFeature> datas){
        _datas.clear();
        if(datas!=null&&!datas.isEmpty()){
            _datas.addAll(datas);
        }
    }
    @Override
    public LiveFeatureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_live_feature, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(LiveFeatureAdapter.ViewHolder holder, int position) {
        LiveFeature item = _datas.get(position);
        holder._item = item;
        holder._tvTitle.setText(item.title);
        // Only the first attachment's picUrl is shown; with none the image is set to null, so a
        // recycled row does not keep an old picture.
        if(item.attchment!=null&&!item.attchment.isEmpty()){
            Glide.with(holder.itemView).load(item.attchment.get(0).picUrl).into(holder._imv);
        }else {
            holder._imv.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return _datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LiveFeature _item;
        private TextView _tvTitle;
        private ImageView _imv;

        ViewHolder(View v) {
            super(v);
            _tvTitle = v.findViewById(R.id.title);
            _imv = v.findViewById(R.id.imv);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = v.getContext();
                    Intent intent = new Intent(context, VideoNewPlayActivity.class);
                    // Uses the same extra key as GraphicListAdapter uses to open this player.
                    intent.putExtra("PARAM_LIVE_ID", _item.liveId);
                    context.startActivity(intent);
                }
            });
        }
    }
}
