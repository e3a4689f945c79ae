/*
 * Shows one atlas. onCreate sets up the title bar and a vertical photo list, then fetches the
 * details once, picking the news or theme call by the type extra. On reply it fills the title, the
 * comment count button and the shared photos list that PhotosAdapter reads, then notifies the
 * adapter. The comment button opens TMPhotosCommentsActivity with the same id and type and the
 * article's account id. The single subscription lives in disposables, which onDestroy clears.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetails;
import com.pelnelix.ventures.tm_qing_news.pojo.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * An atlas (extras information_id, information_type: 1 news, else theme news): its title and its
 * photos with their words, and the way to its comments.
 */
public class TMNewsPhotosActivity extends TMActivity {

    /**
     * Holds the detail subscription so onDestroy can clear it.
     */
    private final Disposables disposables = new Disposables();
    /**
     * PhotosAdapter reads this list on every bind, so change it only on the main thread and notify
     * the adapter afterwards.
     */
    private final List<PhotoItem> photos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_photos);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        TextView title = findViewById(R.id.title);
        CommonUtils.setTitleColor(title);
        CommonUtils.setImageColor(findViewById(R.id.back));
        findViewById(R.id.back).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.photos_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PhotosAdapter adapter = new PhotosAdapter();
        recyclerView.setAdapter(adapter);

        // Missing extras give id 0 and type 1, so the news detail call is the default.
        int informationId = getIntent().getIntExtra("information_id", 0);
        int type = getIntent().getIntExtra("information_type", 1);
        Integer memberId = ServerConfig.getUserId(this);
        // The request runs on the io scheduler and the reply is handled on the main thread, where
        // the views below can be set.
        disposables.add((type == 1
                ? Api.getInstance().service.getInfoDetails(informationId, memberId, 0)
                : Api.getInstance().service.getThemeInfoDetails(informationId, memberId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    InformationDetails details = res.data;
                    // With no data, the page shows the server's message, and the title and list
                    // stay as laid out.
                    if (details == null) {
                        ToastUtils.showToast(this, res.message);
                        return;
                    }
                    title.setText(details.informationTitle);
                    TextView comments = findViewById(R.id.comment_count);
                    // The count follows a fixed label and a space; a count of 12 shows the label,
                    // then " 12".
                    comments.setText("评论 " + details.commentCount);
                    comments.setOnClickListener(v -> {
                        AutoTrackerAgent.onViewClick(v);
                        // Passes the same id and type, so the comments page picks the matching
                        // news or theme comment call.
                        TMPhotosCommentsActivity.start(this, informationId, type, details.matrixId);
                    });
                    // Without imgArray the list stays empty, but the title and the comment count
                    // still show.
                    if (details.imgArray != null) {
                        photos.addAll(details.imgArray);
                    }
                    adapter.notifyDataSetChanged();
                }, e -> ToastUtils.showToast(this, "获取图集失败，请检查网络")));
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked first; only the back button then acts.
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private class PhotosAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_photo_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            PhotoItem item = photos.get(position);
            holder.desc.setText(item.desc);
            // One placeholder covers both the loading state and a failed load.
            GlideApp.with(holder.image).load(item.url).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    /**
     * Finds both views once when the holder is made, so binding only sets data.
     */
    private static class PhotoHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView desc;

        PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.photo_image);
            desc = itemView.findViewById(R.id.photo_desc);
        }
    }
}
