/*
 * Shows a plate of live entries as one video player for the chosen entry above a horizontal strip
 * of every entry. onBindViewHolder settles which entry is marked playing, feeds the list to the
 * strip's adapter and prepares the player without starting it. Tapping an entry in the strip moves
 * the playing mark, plays that entry's first HLS stream at once and redraws the strip. The
 * holder's list is the plate's own list, so those marks are written straight into the bound data.
 * Tapping the title opens a web page for the selected entry's h5url.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.SlowLiveAdapter;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveStream;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;
import com.pelnelix.ventures.tm_qing_news.widget.SlowPlayer;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds a plate of slow-live entries: one player for the selected entry on top and a horizontal
 * strip of all entries below. The orientation helper is shared by every holder this binder
 * creates; it is rebuilt for a holder's player whenever that holder opens fullscreen.
 */
public class SlowLiveBinder extends ItemViewBinder<Plates.Plate,SlowLiveBinder.SlowLiveViewHolder> {
    public static final String TAG=SlowLiveBinder.class.getName();
    public boolean isHaveVoice = false;

    /**
     * Created by the first holder's constructor and then reused by every later holder, so until a
     * fullscreen tap replaces it, it stays bound to the first holder's player.
     */
    private OrientationUtils mOrientationUtils;


    @NonNull
    @Override
    protected SlowLiveViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        SlowLiveViewHolder holder = new SlowLiveViewHolder(inflater.inflate(R.layout.item_tm_qing_news_slow_live, parent, false));
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull SlowLiveViewHolder holder, @NonNull Plates.Plate item) {
        if (item.serviceLists != null && !item.serviceLists.isEmpty()) {
            // Ends as the index of the last entry whose flag is already true, or -1 when none is.
            // For example, flags [false, true, true] give 2. Entries without moduleInfo are
            // skipped and never marked.
            int selectIndex = -1;
            for (int i = 0; i < item.serviceLists.size(); i++) {
                if (item.serviceLists.get(i).moduleInfo != null) {
                    if (item.serviceLists.get(i).moduleInfo.isPlaying) {
                        selectIndex = i;
                        item.serviceLists.get(i).moduleInfo.isPlaying = true;
                    } else {
                        item.serviceLists.get(i).moduleInfo.isPlaying = false;
                    }
                }
            }
            // With no marked entry, the first entry becomes the default, but only if it has
            // moduleInfo. Otherwise nothing in the list is marked.
            if (selectIndex < 0 && item.serviceLists.get(0).moduleInfo != null) {
                item.serviceLists.get(0).moduleInfo.isPlaying = true;
            }
            // This assigns the same list object, not a copy. The selection listener's flag changes
            // therefore land in the plate's own Information entries.
            holder.informationList = item.serviceLists;
            holder.slowLiveAdapter.addList(item.serviceLists);
            // The player is set up from the entry marked playing (the first when none is). The
            // false flag prepares the cover and options without starting playback.
            Information playing = item.serviceLists.get(Math.max(selectIndex, 0));
            if (playing.moduleInfo != null) {
                holder.liveUrl = playing.h5url;
                holder.binderPlayer(playing.moduleInfo, false);
            } else {
                // An entry without module info can't drive the player, so only its title is shown.
                // holder.liveUrl keeps its previous value.
                holder.mTvTitle.setText(playing.informationTitle);
            }

        }
    }

    class SlowLiveViewHolder extends RecyclerView.ViewHolder{

        /**
         * Starts empty, so a strip tap before the first bind fails the size check and does
         * nothing.
         */
        private List<Information> informationList=new ArrayList<>();

        private ImageView mPlayerCover;
        private TextView mTvTitle;
        private SlowPlayer mSlowPlayer;
        private RecyclerView mRecycler;
        private SlowLiveAdapter slowLiveAdapter;
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        /**
         * The h5url of the selected entry, read by the title click handler when it opens the web
         * page.
         */
        private String liveUrl;


        public SlowLiveViewHolder(View itemView) {
            super(itemView);
            mTvTitle=itemView.findViewById(R.id.tv_title);
            mSlowPlayer=itemView.findViewById(R.id.slow_player);
            mRecycler=itemView.findViewById(R.id.recycler_live);
            // The cover view is built in code, not inflated, and is handed to the option builder
            // as the player's thumbnail.
            mPlayerCover=new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.FIT_XY);
            gsyVideoOptionBuilder=new GSYVideoOptionBuilder();
            int width = ((WindowManager)itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = mSlowPlayer.getLayoutParams();
            // Keeps roughly a 16:9 frame across the screen width. For example, a 1080 px wide
            // display gives a height of (int)(1080 / 1.77) = 610.
            params.height = (int) (width / 1.77);
            mSlowPlayer.setLayoutParams(params);

            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(linearLayoutManager);
            LinearSpaceItemDecoration spaceItemDecoration=new LinearSpaceItemDecoration(itemView.getContext(), 0, 4);
            // Adds the spacing decoration only when the recycler has none, so spacing is never
            // doubled.
            if (mRecycler.getItemDecorationCount()==0){
                mRecycler.addItemDecoration(spaceItemDecoration);
            }
            slowLiveAdapter=new SlowLiveAdapter();
            mRecycler.setAdapter(slowLiveAdapter);
            // Disabled until fullscreen, so the device's rotation does not turn the inline player.
            if (mOrientationUtils==null){
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), mSlowPlayer);
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }

            mSlowPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    //直接横屏
                    mOrientationUtils.releaseListener();
                    mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), mSlowPlayer);
                    mOrientationUtils.setRotateWithSystem(false);
                    mOrientationUtils.setEnable(true);
                    mSlowPlayer.startWindowFullscreen(itemView.getContext(), false, true);
                    mSlowPlayer.showBackIcon();
                }
            });
            mSlowPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Returns to portrait and disables rotation again, which undoes what the
                    // fullscreen click enabled.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    mSlowPlayer.showBackIcon();
                    super.onQuitFullscreen(url, objects);
                }
            });
            slowLiveAdapter.setOnSelectLiveListener(position -> {
                // Out-of-range positions and entries without module info are ignored. Tapping the
                // entry that is already playing also does nothing.
                if (position < informationList.size() && informationList.get(position).moduleInfo!=null){
                    if (informationList.get(position).moduleInfo.isPlaying){

                    }else{
                        for (int i = 0; i<informationList.size();i++){
                            if (informationList.get(i).moduleInfo!=null){
                                if (i==position){
                                   informationList.get(i).moduleInfo.isPlaying=true;
                                   liveUrl=informationList.get(i).h5url;
                                   // Passing true releases every playing video and starts this
                                   // entry's stream immediately. This differs from the
                                   // prepare-only setup done in onBindViewHolder.
                                   binderPlayer(informationList.get(i).moduleInfo,true);
                                }else{
                                    informationList.get(i).moduleInfo.isPlaying=false;
                                }
                            }
                        }
                        // The whole list is resubmitted so the strip redraws its playing marks.
                        slowLiveAdapter.addList(informationList);
                    }
                }
            });
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = itemView.getContext();
                    Intent intent = new Intent();
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        // The target activity is looked up by name at run time. If the class is
                        // absent, the stack trace is printed and nothing opens.
                        Class h5Activity = Class.forName("com.pelbelio.news.mobile.live_xm.LiveH5Activity");
                        intent.putExtra("h5_url", liveUrl);
                        intent.setClass(context, h5Activity);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Always refreshes the title and the player's parameters. Playback only begins when the
         * flag is true and the module has at least one stream. In both branches only the first
         * stream is used.
         */
        public void binderPlayer(LiveModuleInfo moduleInfo, boolean isForgrundRefresh) {
            if (moduleInfo != null) {
                LabelHelper.showLiveTitle(mTvTitle, moduleInfo);
                mSlowPlayer.setParams(moduleInfo);
                if (isForgrundRefresh) {
                    if (moduleInfo.liveStreams != null && !moduleInfo.liveStreams.isEmpty()) {
                        LiveStream liveStream = moduleInfo.liveStreams.get(0);
                        // Stops every video managed by GSYVideoManager, not just this one. The
                        // option list set next is global too, so it affects later players.
                        GSYVideoManager.releaseAllVideos();
                        VideoOptionModel videoOptionModel = new VideoOptionModel(1, "dns_cache_clear", 1);//清除缓存策略
                        List<VideoOptionModel> list = new ArrayList<>();
                        list.add(videoOptionModel);
                        GSYVideoManager.instance().setOptionModelList(list);
                        if (liveStream.stream != null) {
                            mSlowPlayer.setUp(liveStream.stream.pull_hls, false, null);
                        } else {
                            // An entry whose first stream has no stream data is still set up with
                            // a null URL before startPlayLogic runs.
                            mSlowPlayer.setUp(null, false, null);
                        }
                        mSlowPlayer.startPlayLogic();
                    }
                } else {
                    // A view can have only one parent. The reused cover is detached from its
                    // previous player before being attached again as the thumbnail, since adding a
                    // view that still has a parent throws.
                    ViewParent parent = mPlayerCover.getParent();
                    if (parent != null) {
                        ViewGroup viewGroup = (ViewGroup) parent;
                        viewGroup.removeView(mPlayerCover);
                    }
                    Glide.with(mPlayerCover).load(moduleInfo.liveCover).into(mPlayerCover);

                    if (moduleInfo.liveStreams != null && !moduleInfo.liveStreams.isEmpty()) {
                        LiveStream liveStream = moduleInfo.liveStreams.get(0);
                        if (liveStream.stream != null) {
                            // The same builder is reused for every bind, so each setting carries
                            // over from earlier binds. The play tag plus the adapter position
                            // identify this player in the list. Controls hide after 3000 ms.
                            gsyVideoOptionBuilder
                                    .setThumbImageView(mPlayerCover)
                                    .setIsTouchWiget(false)
                                    .setIsTouchWigetFull(false)
                                    .setCacheWithPlay(false)
                                    .setPlayTag(TAG)
                                    .setShowFullAnimation(false)
                                    .setUrl(liveStream.stream.pull_hls)
                                    .setPlayPosition(getAdapterPosition())
                                    .setDismissControlTime(3000)
                                    .build(mSlowPlayer);
                        }
                    }
                }
            }
        }

    }
}
