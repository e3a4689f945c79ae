package com.pelbelio.news.mobile.live_xm;

/**
 * The push screen of the other live type (opened from the list when liveType is not 1), with the same
 * extras. The Qiniu streaming SDK it was built on can't be had, so it pushes through the Huawei
 * publishing SDK like HwLivePushActivity.
 */
public class SWCameraStreamingActivity extends HwLivePushActivity {
}
