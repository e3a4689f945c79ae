/*
 * Inflates a compound view holding a SurfaceVideoView, a play icon, a cover image and a loading
 * spinner, and drives them from the player's callbacks. setImageModel loads the cover; the first
 * tap on the video or play icon opens the video URL with the spinner showing, and later taps pause
 * or resume. Once prepared, playback starts; playing hides the icon and cover, while completion or
 * an error shows the cover again. The host must forward onResume, onPause and onDestroy so
 * playback pauses, resumes and releases with it.
 */
package org.quavetor.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.SurfaceVideoView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import org.quavetor.app.R;
import org.quavetor.app.model.Image;
import org.quavetor.app.util.PathManager;
import org.quavetor.lib.utils.ToastUtil;

public class CustomVideoView extends LinearLayout implements MediaPlayer.OnPreparedListener, SurfaceVideoView.OnPlayStateListener,
        MediaPlayer.OnErrorListener, View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {
    private SurfaceVideoView videoView;
    private ImageView ivPlay;
    private ImageView ivImage;
    private ProgressBar pbLoading;
    /**
     * Set once openVideo has been called; later taps restart the opened stream instead of
     * reopening it.
     */
    private boolean played;
    /**
     * Set whenever playback is paused by a tap or by onPause; onResume restarts playback only when
     * it is set.
     */
    private boolean mNeedResume;
    private boolean isVisible = true;
    private Context context;
    private OnVideoListener videoListener;

    private Image imageModel;

    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        pathManager = PathManager.getInstance();
        this.context = context;
        // attachToRoot is true, so the inflated children belong to this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_video, this, true);
        videoView = (SurfaceVideoView) findViewById(R.id.videoView);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        ivPlay.setOnClickListener(this);
        // Taps on the cover go only to the external listener and never start playback.
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (videoListener != null) {
                    videoListener.onClick();
                }
            }
        });
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        pbLoading.setVisibility(GONE);
        // Playback volume follows the current system volume.
        videoView.setVolume(SurfaceVideoView.getSystemVolumn(getContext()));
        videoView.start();
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        ivPlay.setVisibility(isPlaying ? GONE : VISIBLE);
        if (isPlaying) {
            // The cover is hidden once playback starts but is not shown again on pause, only on
            // completion or error.
            ivImage.setVisibility(GONE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.INSTANCE.showToast("播放失败2");
        ivImage.setVisibility(VISIBLE);
        return false;
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // The play icon and the video surface both toggle playback.
        if(v.getId() == R.id.iv_play||v.getId() == R.id.videoView) {
            if (videoView.isPlaying()) {
                mNeedResume = true;
                videoView.pause();
            } else {
                mNeedResume = false;
                if (played) {
                    videoView.start();
                } else {
                    pbLoading.setVisibility(VISIBLE);
                    ivPlay.setVisibility(GONE);
                    played = true;
                    // setImageModel must have been called first, since the video URL is read from
                    // imageModel here.
                    videoView.openVideo(Uri.parse(imageModel.getVideoAttchment().getUrl()));
                }
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                //显示 或者隐藏缩略图
                if (DeviceUtils.hasJellyBean()) {
                    videoView.setBackground(null);
                } else {
                    videoView.setBackgroundDrawable(null);
                }
                break;
            // Playback is paused while buffering and restarted when buffering ends.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                videoView.pause();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoView.start();
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ivImage.setVisibility(VISIBLE);
        ivPlay.setVisibility(VISIBLE);
    }


    public void onResume() {
        if (mNeedResume) {
            mNeedResume = false;
            // After release the player must be reopened; otherwise it is simply restarted.
            if (videoView.isRelease()) {
                videoView.reOpen();
            } else {
                videoView.start();
            }

        }
    }

    public void onPause() {
        // Only a view that was playing is marked for resume, so a stopped video stays stopped
        // after onResume.
        if (videoView.isPlaying()) {
            mNeedResume = true;
            videoView.pause();
        }
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void onDestroy() {
        videoView.release();
    }

    private PathManager pathManager;

    public void setImageModel(Image imageModel) {
        this.imageModel = imageModel;
        // Glide.with(this) ties the cover load to this view, and the cover comes from the image's
        // attachment URL rather than the video URL.
        Glide.with(this)
                .load(Uri.parse(this.imageModel.getAttchment().getUrl())).into(ivImage);
    }

    public void setOnVideoListener(OnVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public interface OnVideoListener {
        void onClick();
    }
}
