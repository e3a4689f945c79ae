/*
 * Shows VideoItem records as rows of a RecyclerView, each row holding a FcDyPlayer, title, author,
 * like, comment and share controls, an avatar and a floating goods card. addList replaces the
 * whole backing list. onBindViewHolder does a full bind from that list, or, when a payload is
 * given, refreshes only the share count, goods card and comment count from the payload item. Like,
 * follow, comment and text taps go to the DyCommentItemClick given at construction, with the bound
 * position. Avatar and topic taps open screens by reflection. The constructor's matrix id and each
 * item's matrix id decide whether those interactions are turned on.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.GoodInfo;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.view.goods.FloatingGoods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDyAdapter extends RecyclerView.Adapter<VideoDyAdapter.DYinViewHolder> {


    /**
     * Set as the tag of every row's player in the holder constructor.
     */
    public static final String TAG = VideoDyAdapter.class.getName();

    /**
     * Filled only by addList, which clears and refills this same instance, so getItemCount and
     * full binds always read the current data.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();


    /**
     * Receives like, follow, comment and comment-text taps; it is called without a null check, so
     * it must be non-null by the time a user taps.
     */
    private DyCommentItemClick click;
    private RequestOptions options;
    //矩阵id
    private int matrixId;


    /**
     * @param click  列表项点击回调
     * @param matrix 矩阵id
     */
    public VideoDyAdapter(DyCommentItemClick click, int matrix) {
        this.click = click;
        this.matrixId = matrix;
        // Built once and reused for every avatar load, so each logo source is drawn as a circle.
        options = new RequestOptions()
               .circleCrop();
    }

    @Override
    public DYinViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the row gets layout params from the RecyclerView, which adds
        // the view itself.
        return new DYinViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_dy_layout_item, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(DYinViewHolder dyinViewHolder, final int position) {
        // An empty payload list sends every plain bind into the full-bind branch of the
        // three-argument overload.
        onBindViewHolder(dyinViewHolder, position, Collections.<Object>emptyList());
    }

    @Override
    public void onBindViewHolder(final DYinViewHolder holder, final int position, List<Object> payloads) {
        // Partial refresh: the first payload is cast to VideoItem, and only share count, goods
        // card and comment count change, leaving player URL, like icon and listeners as last
        // bound; any other payload type throws ClassCastException.
        if (payloads.size() > 0) {
            final VideoItem item = (VideoItem) payloads.get(0);
            holder.bind(item);
            //赋值商品
            holder.showGoods(item);
            holder.text_comment.setText("" + item.getComment_num());
        } else {


            // A null entry skips the whole bind, so a recycled holder keeps showing its previous
            // item.
            final VideoItem item = videoItemList.get(position);
            if (item != null) {
                holder.bind(item);
                //赋值商品
                holder.showGoods(item);
                holder.dy_player.setUrl(item.getVideo_src(), item.getVideo_img());

                if (!TextUtils.isEmpty(item.getCreate_user())) {
                    holder.text_author.setText("@" + item.getCreate_user());
                    holder.text_author.setVisibility(View.VISIBLE);
                } else {
                    holder.text_author.setVisibility(View.GONE);
                }

                Drawable drawable;
                // A nonzero like id counts as liked: the liked icon is tinted with the theme color
                // through SRC_ATOP, while the default icon is left untinted.
                if (item.getLike_id() != 0) {
                    //选中状态
                    drawable = holder.checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                    drawable.setColorFilter(holder.themeColor, PorterDuff.Mode.SRC_ATOP);
                }else {
                    //未选中状态
                    drawable = holder.checkBox.getResources().getDrawable(R.mipmap.video_dy_like_default);
                }
                holder.checkBox.setBackground(drawable);


                holder.text_comment.setText("" + item.getComment_num());

                // Plain mode only when both the adapter's and the item's matrix ids are zero. It
                // hides follow and clears avatar and title listeners that a recycled holder may
                // still carry, and shows thumbsUpNumFront. Otherwise the like count is default
                // plus real, e.g. 100 + 5 shows "105".
                if (matrixId == 0 && item.getMatrix_id() == 0) {
                    holder.image_attent.setVisibility(View.GONE);
                    holder.image_head.setOnClickListener(null);
                    holder.text_title.setOnClickListener(null);
                    //视频标题
                    holder.text_title.setText(item.getVideo_title());
                    //点赞数量
                    int thumbsUpNumFront = item.thumbsUpNumFront;
                    holder.text_like.setText("" + thumbsUpNumFront);
                } else {
                    //点赞数量
                    int thumbsUpNum = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
                    holder.text_like.setText("" + thumbsUpNum);

                    // The follow button is hidden when member_identify is 1 or is_follow is 1, and
                    // shown for any other values.
                    if (item.getMember_identify() == 1 || item.getIs_follow() == 1) {
                        holder.image_attent.setVisibility(View.GONE);
                    } else {
                        holder.image_attent.setVisibility(View.VISIBLE);
                    }

                    holder.image_attent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AutoTrackerAgent.onViewClick(v);
                            // The ImageView is handed over so the callback can change the follow
                            // button itself.
                            click.MatrixAttent(position, holder.image_attent);
                        }
                    });

                    holder.image_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AutoTrackerAgent.onViewClick(v);
                            try {
                                // Looked up by reflection on each tap; a missing class or method,
                                // or an exception from the call, is caught, printed and answered
                                // with a toast.
                                Class<?> startClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                                Method method = startClass.getMethod("startPersonMatrix", new Class[]{Context.class, int.class});
                                method.invoke(method, holder.itemView.getContext(), item.getMatrix_id());
                                // Reached only after the screen-opening call returned without
                                // throwing.
                                GSYVideoManager.releaseAllVideos();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast("跳转失败");
                            }
                        }
                    });
                    // With a topic name, the title is built by CommonUtils from title and topic
                    // name, and tapping it opens the topic screen with "topic", topic id and topic
                    // name; without one, the plain title is shown and any old listener is removed.
                    if (!TextUtils.isEmpty(item.getTopic_name())) {
                        holder.text_title.setText(CommonUtils.getSpannableString(holder.itemView.getContext(), item.getVideo_title(), item.getTopic_name()));
                        holder.text_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AutoTrackerAgent.onViewClick(v);
                                try {
                                    Class<?> startClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                                    Method method = startClass.getMethod("startTopicActivity", new Class[]{Context.class, String.class, int.class, String.class});
                                    method.invoke(method, holder.itemView.getContext(), "topic", item.getTopic_id(), item.getTopic_name());
                                    GSYVideoManager.releaseAllVideos();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("跳转失败");
                                }
                            }
                        });
                    } else {
                        holder.text_title.setText(item.getVideo_title());
                        holder.text_title.setOnClickListener(null);
                    }
                }

                // Avatar source order: the item's matrix logo first, then the configured site
                // logo, then the app bitmap from AppInfoUtils, each circle-cropped.
                RequestBuilder<Drawable> requestBuilder;
                if (!TextUtils.isEmpty(item.getMatrix_logo())) {
                    requestBuilder = Glide.with(holder.itemView.getContext())
                            .load(item.getMatrix_logo()).apply(options);
                } else {
                    AppConfig.Config config = AppConfiger.getInstance().getConfig(holder.itemView.getContext());
                    if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                        requestBuilder = Glide.with(holder.image_head).load(config.siteLogo).apply(options);
                    } else {
                        //App logo
                        Bitmap bitmap = AppInfoUtils.getBitmap(holder.itemView.getContext());
                        requestBuilder = Glide.with(holder.image_head).load(bitmap).apply(options);
                    }
                }
                // Loading into image_head replaces any earlier Glide request on that view, so a
                // recycled row does not show a stale logo.
                requestBuilder.into(holder.image_head);

                holder.text_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        VideoUtils.hookShare(v.getContext(), item, "视频");
                    }
                });

                holder.text_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        // The position is the one captured at this bind, not looked up at tap
                        // time.
                        click.CommItemClick(position);
                    }
                });


                holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        click.ItemTxtClick(position);
                    }
                });

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        // isChecked is true when the item is not yet liked, so the tap asks for a
                        // like. The checkbox is then disabled to block repeat taps; this adapter
                        // never re-enables it.
                        click.onClickListener(position, item.getLike_id() == 0, holder.checkBox, holder.text_like);
                        holder.checkBox.setEnabled(false);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * Copies the given list into the backing list and redraws everything; a null argument throws
     * from addAll.
     */
    public void addList(List<VideoItem> resultBean) {
        videoItemList.clear();
        videoItemList.addAll(resultBean);
        notifyDataSetChanged();
    }

    /**
     * Caches row views and reads the theme color and app config once, when the holder is created,
     * so count visibility is fixed per holder and not per bind.
     */
    static class DYinViewHolder extends RecyclerView.ViewHolder {
        private FcDyPlayer dy_player;
        private TextView text_title;
        private TextView tv_comment;
        private TextView text_like, text_comment, text_share;
        private ImageView image_head;
        private ImageView image_attent;
        private CheckBox checkBox;

        private TextView text_author;
        private VideoItem mItem;
        //浮动商品
        private FloatingGoods mFloatingGoods;

        /**
         * Parsed from the stored theme string; a value Color.parseColor cannot read throws
         * IllegalArgumentException and the holder is not created.
         */
        private int themeColor;
        private AppConfig.Config config;

        public DYinViewHolder(View view) {
            super(view);
            dy_player = view.findViewById(R.id.fc_dy_player);
            tv_comment = view.findViewById(R.id.tv_comment);

            text_title = view.findViewById(R.id.text_title);
            text_author = view.findViewById(R.id.text_author);
            text_like = view.findViewById(R.id.text_like);
            text_comment = view.findViewById(R.id.text_comment);
            text_share = view.findViewById(R.id.text_share);
            image_head = view.findViewById(R.id.image_head);
            image_attent = view.findViewById(R.id.image_attent);
            checkBox = view.findViewById(R.id.checkbox);
            mFloatingGoods = view.findViewById(R.id.goods_view);


            //禁止操作
            dy_player.setIsTouchWiget(false);
            dy_player.setIsTouchWigetFull(false);
            dy_player.setTag(TAG);
            dy_player.setLooping(true);

            //获取主题颜色
            String color = TMSharedPUtil.getTMThemeColor(view.getContext());
            //用作给drawable赋予颜色
            themeColor = Color.parseColor(color);


            config = AppConfiger.getInstance().getConfig(view.getContext());
            // With no config, comment and like views keep their layout visibility.
            if (config != null) {

                if (config.isEnableCommentNum) {
                    text_comment.setVisibility(View.VISIBLE);
                }else {
                    text_comment.setVisibility(View.GONE);
                }

                if(config.isEnableLikeNum) {
                    //显示点赞数
                    text_like.setVisibility(View.VISIBLE);
                    //显示点赞view
                    checkBox.setVisibility(View.VISIBLE);
                }else{
                    //隐藏点赞数
                    text_like.setVisibility(View.GONE);
                    //隐藏点赞view
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Used by both bind branches, so the share count always reflects forwardNumFront of the
         * newest item.
         */
        public void bind(VideoItem item) {
            mItem = item;
            String countTxt = String.valueOf(item.forwardNumFront);
            text_share.setText(countTxt);
        }

        /**
         * Called on every bind, so a recycled row hides a previous item's goods card when the new
         * item has no goodInfo.
         */
        public void showGoods(VideoItem videoItem) {
            if (videoItem != null && videoItem.goodInfo != null) {
                GoodInfo good = videoItem.goodInfo;
                mFloatingGoods.setGoods(good.name, good.price, good.img, good.externalUrl);
            } else {
                mFloatingGoods.hide();
                return;
            }

        }
    }

    /**
     * Implemented by the screen hosting the list; each method gets the row position captured at
     * bind time.
     */
    public interface DyCommentItemClick {
        //点赞
        void onClickListener(int position, boolean isChecked, CheckBox checkBox, TextView checkView);

        //矩阵关注
        void MatrixAttent(int position, ImageView imageView);

        //跳转评论界面
        void CommItemClick(int position);

        void ItemTxtClick(int position);
    }
}
