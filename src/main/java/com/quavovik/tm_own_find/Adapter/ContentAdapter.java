/*
 * A RecyclerView adapter that flattens DiscoverModelList groups into a single row list: a title
 * row (type 1) for each group, followed by a content row (type 2) for each of its items.
 * setContent copies the groups, rebuilds the flat rows through init, then notifies the view. The
 * stored type selects which holder is inflated. Content rows show a name and a Glide-loaded image
 * and forward clicks to the listener.
 */
package com.quavovik.tm_own_find.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.view.discover_new.DiscoverContract;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelList;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The listener may be null, in which case clicks are only tracked.
     */
    private DiscoverContract.DiscoverItemClickListener discoverItemClickListener;

    public void setDiscoverItemClickListener(DiscoverContract.DiscoverItemClickListener discoverItemClickListener) {
        this.discoverItemClickListener = discoverItemClickListener;
    }

    /**
     * Holds the adapter's own copy of the groups, so the caller's list object is not kept.
     */
    private List<DiscoverModelList> discoverModelLists;

    private List<ContentItem> contentItems;
    private Context mContext;

    public ContentAdapter(Context mContext) {
        this.discoverModelLists = new ArrayList<>();
        this.contentItems = new ArrayList<>();
        this.mContext = mContext;
    }

    public void setContent(List<DiscoverModelList> discoverModelLists) {
        // The argument must not be null, since its elements are added to the cleared copy.
        this.discoverModelLists.clear();
        this.discoverModelLists.addAll(discoverModelLists);
        init();
        notifyDataSetChanged();
    }

    /**
     * The flat row list is rebuilt from scratch. For example, groups holding 2 and 1 items give 5
     * rows: title, item, item, title, item.
     */
    private void init() {
        contentItems.clear();
        for (DiscoverModelList modelList : discoverModelLists) {
            ContentItem contentTypeItem = new ContentItem();
            // The values 1 and 2 must match onCreateViewHolder, which treats any type other than 2
            // as a title.
            contentTypeItem.type = 1;
            contentTypeItem.title = modelList.getModelTyeName();
            contentItems.add(contentTypeItem);

            for (DiscoverModelItem discoverModelItem : modelList.getDiscoverModelItems()) {
                ContentItem contentItem = new ContentItem();
                contentItem.type = 2;
                contentItem.discoverModelItem = discoverModelItem;
                contentItems.add(contentItem);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_content_item, parent, false);
            return new ContentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_title_item, parent, false);
            return new TitleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return contentItems.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder tmp = (ContentViewHolder) holder;
            tmp.title.setText(contentItems.get(position).discoverModelItem.getModelName());
            tmp.title.setTextColor(Color.BLACK);
            String imgUrl = contentItems.get(position).discoverModelItem.getImageUrl();
            // The check looks for "http" anywhere, so https URLs pass unchanged. A relative path
            // such as "/img/a.png" becomes BASE_URL followed by "/img/a.png". getImageUrl must not
            // return null here.
            if (!imgUrl.contains("http")) {
                imgUrl = TMServerConfig.BASE_URL + imgUrl;
            }
            Glide.with(mContext).load(imgUrl).into(tmp.image);
            // The listener is set again on every bind because holders are recycled. It captures
            // the position from bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks.
                    if (discoverItemClickListener != null)
                        discoverItemClickListener.onItemClick(contentItems.get(position).discoverModelItem);
                }
            });

            // Only the last row of the whole list shows lastView, not the last row of each group.
            // Both branches run because a recycled holder keeps its previous visibility.
            if (position == contentItems.size() - 1) {
                tmp.lastView.setVisibility(View.VISIBLE);
            } else {
                tmp.lastView.setVisibility(View.GONE);
            }
        }

        if (holder instanceof TitleViewHolder) {
            TitleViewHolder tmp = (TitleViewHolder) holder;
            tmp.title.setText(contentItems.get(position).title);
            // Title rows get no click handler.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return contentItems.size();
    }


    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content_title_text);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        View lastView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content_item_text);
            image = itemView.findViewById(R.id.content_item_image);
            lastView = itemView.findViewById(R.id.item_last_view);
        }
    }

    /**
     * One flat row. title is used when type is 1 and discoverModelItem when type is 2. The
     * constructor gives title rows an empty, non-null item.
     */
    private class ContentItem {
        String title;
        int type;
        DiscoverModelItem discoverModelItem;

        public ContentItem() {
            discoverModelItem = new DiscoverModelItem();
        }
    }
}
