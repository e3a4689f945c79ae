/*
 * Sends like and unlike requests for videos and their comments, and favorite and unfavorite
 * requests for videos, through the shared Api service. It then brings the caller's CheckBox, count
 * TextView and in-memory VideoItem or comment bean in line with the reply. Each request runs on
 * the RxJava io scheduler and delivers on the Android main thread, so all view changes happen in
 * the callbacks. Callbacks re-enable the CheckBox and, on failure, put it back to the state before
 * the tap. Two private helpers swap the icons and tint them with the stored theme color, choosing
 * the icons by model name.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.AddPraiseResult;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.DeletePraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.PraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VideoPlayRequest {
    private Context mContext;
    /**
     * Video whose like_id, star_id and counts the video and star methods read and update; only the
     * first constructor sets it, so an object built from a comment bean supports only
     * commentPrasise.
     */
    private VideoItem mParam;
    /**
     * Comment whose like_count and like_id commentPrasise updates; only the second constructor
     * sets it.
     */
    private VideoCommentResult.ListBean mListBean;
    /**
     * 此处注意：本项目中视频的收藏和点赞不是评论哟
     */
    public VideoPlayRequest(Context context, VideoItem param) {
        mContext = context;
        mParam = param;
    }
    public VideoPlayRequest(Context context,VideoCommentResult.ListBean listBean){
        mContext = context;
        mListBean = listBean;
    }

    /**
     * 点赞视频
     */
    public void videoPraiseRequest(boolean checked, final CheckBox cb, final TextView localpicPraiseCountTv, String model_name) {
        // checked is the state the user just asked for; with no config nothing is sent, and the
        // box, its enabled flag and its icon go back to !checked.
        AppConfig.Config config = AppConfiger.getInstance().getConfig(mContext);
        if (config == null) {
            cb.setChecked(!checked);
            cb.setEnabled(true);
            changeLikeCheckBoxBg(!checked, cb, model_name);
            return;
        }
        // member_id stays 0 in the unrestricted mode, so the add request carries member 0;
        // otherwise it comes from the logged-in user.
        int member_id = 0;
        if (config.isNORestrictThumbs) {
            // 此模式下不能取消点赞，保持选中状态
            if (!checked) {
                // Forcing the ticked state and selected icon undoes the user's untick without
                // sending any request.
                cb.setChecked(true);
                changeLikeCheckBoxBg(true, cb, model_name);
                return;
            }
        } else {
            // A null user from CommonUtils.toLogin abandons the like, and the box is restored to
            // !checked and re-enabled.
            TMUser tmUser = CommonUtils.toLogin(mContext);
            if (tmUser == null) {
                cb.setChecked(!checked);
                cb.setEnabled(true);
                return;
            }
            member_id = tmUser.getMember_id();
        }
        // VideoUtils.hookPraise runs before the request is sent, so it runs whatever the server
        // later answers.
        VideoUtils.hookPraise(checked, mParam.getVideo_id(), model_name);
        // The add and delete branches both send these three headers, with the token read through
        // TMSharedPUtil.getTMToken.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(mContext));
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        if (checked) {
            // The body is a Gson-serialized JSON object of video_id and member_id, e.g. video 12
            // with member 0 in unrestricted mode.
            Map map = new HashMap();
            map.put("video_id", mParam.getVideo_id());
            map.put("member_id", member_id);
            Gson gson = new Gson();
            String json = gson.toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Api.getInstance().service.addVideoPraise(headers, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AddPraiseResult>() {
                        @Override
                        public void accept(AddPraiseResult result) throws Exception {
                            // Only code 200 changes the count and like_id; any other code just
                            // shows the failure toast and re-enables the box, which stays ticked.
                            if (result.getCode() == 200) {
                                try {
                                    int count = 0;
                                    // With matrix_id > 0 the shown number is built from two stored
                                    // fields, e.g. 10 + 4 + 1 = 15, and thumbs_up_num is saved as
                                    // 5. Otherwise thumbsUpNumFront holds the shown total and is
                                    // raised by one in place.
                                    if (mParam.getMatrix_id() > 0) {
                                        //计算方式：原图集点赞初始数量+点赞的数量+用户的点赞数
                                        count = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() + 1;
                                        mParam.setThumbs_up_num(mParam.getThumbs_up_num() + 1);
                                    } else {
                                        count = mParam.thumbsUpNumFront;
                                        mParam.thumbsUpNumFront = ++count;
                                    }
                                    localpicPraiseCountTv.setText("" + count);
                                    localpicPraiseCountTv.setVisibility(View.VISIBLE);
                                    // The returned like_id is stored so a later unlike can send
                                    // it. A throw anywhere in this block lands in the empty catch,
                                    // which skips the toast and icon change, but the box is still
                                    // re-enabled below.
                                    mParam.setLike_id(Integer.valueOf(result.getData().getLike_id()));
                                    ToastUtil.showToast("点赞成功");
                                    changeLikeCheckBoxBg(true, cb, model_name);
                                } catch (Exception e) {

                                }
                            } else {
                                ToastUtil.showToast("操作失败");
                            }
                            cb.setEnabled(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failed add request reverts to unchecked with the default icon,
                            // leaving the count and like_id untouched.
                            cb.setChecked(false);
                            cb.setEnabled(true);
                            changeLikeCheckBoxBg(false, cb, model_name);
                            ToastUtil.showToast("操作失败");
                        }
                    });
        } else {
            // The unlike body sends the stored like_id together with member_id and video_id.
            Map map = new HashMap();
            map.put("like_id", mParam.getLike_id());
            map.put("member_id", member_id);
            map.put("video_id", mParam.getVideo_id());
            Gson gson = new Gson();
            String json = gson.toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Api.getInstance().service.deleteVideoPraise(headers, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<APIResult<List<String>>>() {
                        @Override
                        public void accept(APIResult<List<String>> result) throws Exception {
                            String toast;
                            if (result.getCode() == 200) {
                                int count = 0;
                                // This mirrors the add count, e.g. 10 + 5 - 1 = 14 shown, with
                                // thumbs_up_num saved as 4.
                                if (mParam.getMatrix_id() > 0) {
                                    count = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() - 1;
                                    mParam.setThumbs_up_num(mParam.getThumbs_up_num() - 1);
                                } else {
                                    count = mParam.thumbsUpNumFront;
                                    mParam.thumbsUpNumFront = --count;
                                }
                                // Only the displayed number is clamped, e.g. a front count of 0
                                // shows 0 while thumbsUpNumFront becomes -1.
                                count = Math.max(0, count);
                                localpicPraiseCountTv.setText("" + count);
                                // A like_id of 0 marks the video as not liked, so the next add
                                // starts afresh.
                                mParam.setLike_id(0);
                                // The CheckBox is enabled again here, and on a non-200 code below.
                                cb.setEnabled(true);
                                changeLikeCheckBoxBg(false, cb, model_name);
                                toast = "取消点赞成功";
                            } else {
                                cb.setEnabled(true);
                                toast = "操作失败";
                            }
                            ToastUtil.showToast(toast);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failed unlike re-ticks the box and restores the selected icon; no
                            // toast is shown on this path.
                            cb.setChecked(true);
                            cb.setEnabled(true);
                            changeLikeCheckBoxBg(true, cb, model_name);
                        }
                    });
        }
    }

    /*
     * 点赞评论
     */
    public void commentPrasise(boolean checked,final CheckBox ckPraise,final TextView tvPraiseCount){
        // Comment likes always need a logged-in user; without one the box returns to !checked and
        // nothing is sent.
        TMUser tmUser = CommonUtils.toLogin(mContext);
        if (tmUser == null) {
            ckPraise.setChecked(!checked);
            ckPraise.setEnabled(true);
            return;
        }

        Map<String,String> headers = new HashMap<>();
        headers.put("token",TMSharedPUtil.getTMToken(mContext));
        headers.put("Content-Type","application/json");
        headers.put("Accept","application/json");
        if (checked){
            Map map = new HashMap();
            // The body carries comment_id and member_id, and the delete branch sends the same two
            // fields.
            map.put("comment_id",mListBean.getComment_id());
            map.put("member_id",tmUser.getMember_id());
            Gson gson = new Gson();
            String json = gson.toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Api.getInstance().service
                    .addCommentPraise(headers,requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AddPraiseResult>() {
                        @Override
                        public void accept(AddPraiseResult addPraiseResult) throws Exception {
                            // Whatever its code, any delivered add result raises like_count by
                            // one, e.g. 7 to 8, and stores the returned like_id. A throw inside
                            // skips the rest of the block, but the box is still re-enabled.
                            try {
                                int curCommentCount = mListBean.getLike_count() ;
                                int count = curCommentCount + 1;
                                tvPraiseCount.setText("" + count);
                                mListBean.setLike_count(count);
                                mListBean.setLike_id(Integer.valueOf(addPraiseResult.getData().getLike_id()));
                                ToastUtil.showToast("点赞成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ckPraise.setEnabled(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failed add unticks and re-enables the box; the count is left alone
                            // because it only changes in the success callback.
                            ckPraise.setChecked(false);
                            ckPraise.setEnabled(true);
                            ToastUtil.showToast("操作失败");
                        }
                    });

        } else  {
            Map map = new HashMap();
            map.put("comment_id",mListBean.getComment_id());
            map.put("member_id",tmUser.getMember_id());
            Gson gson = new Gson();
            String json = gson.toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Api.getInstance().service.deleteCommentPraise(headers,requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<APIResult<List<String>>>() {
                        @Override
                        public void accept(APIResult<List<String>> stringResult) throws Exception {
                            // Whatever its code, any delivered delete result lowers like_count by
                            // one with no floor, e.g. 8 to 7, and clears like_id.
                            int curCommentCount = mListBean.getLike_count();
                            int count = curCommentCount - 1;
                            tvPraiseCount.setText("" + count);
                            mListBean.setLike_id(0);
                            mListBean.setLike_count(count);
                            ckPraise.setEnabled(true);
                            ToastUtil.showToast("取消点赞成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failed delete re-ticks and re-enables the box, leaving the count
                            // and like_id unchanged.
                            ckPraise.setChecked(true);
                            ckPraise.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * The checked argument is not read. Whether to add or delete comes from param's star_id, where
     * 0 means not yet favorited. The add and delete requests take the video id from mParam, while
     * the hook and the Star body use param.
     */
    public void starVideo(boolean checked,final CheckBox cb, VideoItem param, String model_name) {
        boolean check = param.getStar_id() == 0;
        TMUser tmUser = CommonUtils.toLogin(mContext);
        // Without a login the box and icon are set opposite to the intended action, which is the
        // state before the tap.
        if (tmUser == null) {
            cb.setChecked(!check);
            cb.setEnabled(true);
            changeCheckBoxBg(!check, cb, model_name);
            return;
        }
        VideoUtils.hookStar(check, param.getVideo_id(), model_name);
        // model_name must be non-null here because equals is called on it. The controller string
        // is the detail screen class for the audio model "音频", or else the video detail activity.
        String controller = model_name.equals("音频") ? "com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity" : "com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity";
        if (check) { //收藏
            Star starVo = new Star();
            starVo.videoId = param.getVideo_id();
            // addStar gets the video id, member id, a true flag, the controller name and a Star
            // holding only videoId, serialized with JsonUtils.
            Api.getInstance().service.addStar(mParam.getVideo_id(), tmUser.getMember_id(), true, controller, (JsonUtils.toJson(starVo)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PraiseResult>() {
                        @Override
                        public void accept(PraiseResult praiseResult) {
                            // Storing the returned starId as a non-zero star_id makes the next
                            // starVideo call take the unfavorite branch.
                            mParam.setStar_id(Integer.valueOf(praiseResult.data.starId));
                            cb.setEnabled(true);
                            changeCheckBoxBg(true, cb, model_name);
                            ToastUtil.showToast("收藏成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            // A failed add restores the unfavorited state with the default icon
                            // and re-enables the box.
                            cb.setChecked(false);
                            changeCheckBoxBg(false, cb, model_name);
                            cb.setEnabled(true);
                            ToastUtil.showToast("操作失败");
                        }
                    });
        } else {    //取消收藏
            // The delete is keyed only by video id and member id; no star id is sent.
            int articleId = mParam.getVideo_id();
            Api.getInstance().service.deleteStar(articleId, tmUser.getMember_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DeletePraiseResult>() {
                        @Override
                        public void accept(DeletePraiseResult deletePraiseResult) {
                            // Any delivered delete result clears star_id, so the next call adds
                            // again.
                            mParam.setStar_id(0);
                            cb.setEnabled(true);
                            changeCheckBoxBg(false, cb, model_name);
                            ToastUtil.showToast("取消收藏成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            cb.setChecked(true);
                            changeCheckBoxBg(true, cb, model_name);
                            cb.setEnabled(true);
                            ToastUtil.showToast("操作失败");
                        }
                    });
        }
    }

    /**
     * Picks the like icon by model: "音频" and "短视频" each have a selected/default pair, and any
     * other value, including null, uses the live-play praise pair because the constant is the
     * receiver of equals. Only the selected icon is tinted.
     */
    private void changeLikeCheckBoxBg(boolean isChecked, CheckBox cb_like, String modelName) {
        if (isChecked) {
            try {
                // Color.parseColor throws IllegalArgumentException on a theme string it cannot
                // parse; the catch then leaves the old background in place.
                String color = TMSharedPUtil.getTMThemeColor(cb_like.getContext().getApplicationContext());
                int color_theme = Color.parseColor(color);
                Drawable drawable;
                if ("音频".equals(modelName)) {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.live_xm_audio_paraise);
                } else if ("短视频".equals(modelName)) {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                } else {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                }
                // SRC_ATOP paints the theme color over the icon's opaque pixels only, keeping its
                // shape.
                drawable.setColorFilter(color_theme, PorterDuff.Mode.SRC_ATOP);
                cb_like.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable;
                if ("音频".equals(modelName)) {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.live_xm_audio_paraise_default);
                } else if ("短视频".equals(modelName)) {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.video_dy_like_default);
                } else {
                    drawable = cb_like.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);

                }
                cb_like.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The favorite-icon counterpart to the like helper: only "音频" has its own pair, while "短视频"
     * and every other value use the live-play collect icons. Both states are tinted here.
     */
    private void changeCheckBoxBg(boolean isCollect, CheckBox cb_collect, String modelName) {
        if (isCollect) {
            try {
                String color = TMSharedPUtil.getTMThemeColor(cb_collect.getContext().getApplicationContext());
                int color_theme = Color.parseColor(color);
                Drawable drawable;
                if ("音频".equals(modelName)) {
                    drawable = cb_collect.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                } else {
                    drawable = cb_collect.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                }
                drawable.setColorFilter(color_theme, PorterDuff.Mode.SRC_ATOP);
                cb_collect.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The unselected icon is filled white through the same SRC_ATOP filter.
                int color = Color.parseColor("#ffffff");
                Drawable drawable;
                if ("音频".equals(modelName)) {
                    drawable = cb_collect.getResources().getDrawable(R.mipmap.live_xm_audio_like_default);
                } else {
                    drawable = cb_collect.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                }
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                cb_collect.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 短视频点赞
     */
    public void videoShortPraise(boolean checked, final CheckBox cb, TextView tv, String model_name) {
        // The short-video like uses one toggle call: likeVideo takes only the video id and user
        // id, and the client decides from the current like_id which way it went.
        TMUser tmUser = CommonUtils.toLogin(mContext);
        if (tmUser == null) {
            cb.setChecked(!checked);
            cb.setEnabled(true);
            changeLikeCheckBoxBg(!checked, cb, model_name);
            return;
        }
        int userId = tmUser.getMember_id();
        // The hook gets the tapped state, even though the reply handling below goes by like_id.
        VideoUtils.hookPraise(checked, mParam.getVideo_id(), model_name);
        Api.getInstance().service.likeVideo(mParam.getVideo_id(), userId)    //点赞短视频
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // A non-200 code changes neither the count nor the icon, but the box is
                    // re-enabled in the user's tapped state.
                    if (res.code == 200) {
                        // Here like_id is only a 0/1 flag. At 0 the toggle just liked the video,
                        // so the shown count is default + thumbs + 1, e.g. 3 + 0 + 1 = 4, and
                        // thumbs_up_num is saved as 1.
                        if (mParam.getLike_id() == 0) { //对应的短视频未执行过点赞操作
                            mParam.setLike_id(1);
                            tv.setText("" + (mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() + 1));
                            mParam.setThumbs_up_num(mParam.getThumbs_up_num() + 1);
                            ToastUtil.showToast("点赞成功");
                            changeLikeCheckBoxBg(true, cb, model_name);
                        } else {
                            mParam.setLike_id(0);
                            // On the unlike path, e.g. 3 + 1 - 1 = 3 is shown and thumbs_up_num
                            // goes back to 0; this count is not clamped at zero.
                            tv.setText("" + (mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() - 1));
                            mParam.setThumbs_up_num(mParam.getThumbs_up_num() - 1);
                            ToastUtil.showToast("取消点赞成功");
                            changeLikeCheckBoxBg(false, cb, model_name);
                        }
                    }
                    cb.setEnabled(true);
                }, throwable -> {
                    throwable.printStackTrace();
                    cb.setEnabled(true);
                    // On error the box is set opposite to checked, the state before the tap, with
                    // the matching icon.
                    if (checked) {
                        cb.setChecked(false);
                        changeLikeCheckBoxBg(false, cb, model_name);
                    } else {
                        cb.setChecked(true);
                        changeLikeCheckBoxBg(true, cb, model_name);
                    }
                });
    }
}
