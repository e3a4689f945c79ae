package com.pelbelio.news.mobile.live_xm.video;

import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;

/**
 * A video's page opened by its id alone (StartVideoDetailUtil, stars): VideoPlayActivity, which
 * loads the video from "video_id".
 */
public class VideoPlayDetailActivity extends VideoPlayActivity {
}
