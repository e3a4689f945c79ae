/*
 * Keeps one process-wide player on top of BaseMusicPlayer and controls a floating view through
 * FloatingViewManager. initialize must be called with an Activity before getInstance, which
 * otherwise throws. The constructor sets up the manager with MusicFloatingView, hidden at first.
 * onCreateNeedConnect then shows the view for the activity found from the context.
 */
package com.ixnevex.fc.musicplayer;

import android.app.Activity;
import android.content.Context;

import com.ixnevex.fc.musicplayer.floating.AbsFloatingView;
import com.ixnevex.fc.musicplayer.floating.FloatingViewManager;
import com.ixnevex.fc.musicplayer.util.UIUtils;

public class MusicPlayer extends BaseMusicPlayer {
  /**
   * Volatile so the double-checked locking in initialize publishes a fully built instance to other
   * threads.
   */
  private volatile static MusicPlayer sInstance = null;

  private MusicPlayer(Activity application) {
    super(application.getApplicationContext());
    FloatingViewManager.getInstance()
        .init(application.getApplication(), MusicFloatingView.class);
    FloatingViewManager.getInstance()
        .setEnableNow(application, false);
  }

  @Override protected void onCreateNeedConnect(Context context) {
    super.onCreateNeedConnect(context);
    showFloatingView(UIUtils.scanForActivity(context));
  }

  /**
   * Only the first call creates the player; later calls ignore their Activity.
   */
  public static void initialize(Activity application) {
    if (sInstance == null) {
      synchronized (MusicPlayer.class) {
        if (sInstance == null) {
          sInstance = new MusicPlayer(application);
        }
      }
    }
  }

  public static MusicPlayer getInstance() {
    if (sInstance == null) {
      throw new NullPointerException("please call method initialize");
    }
    return sInstance;
  }

  public static boolean isInitialize() {
    return sInstance != null;
  }
  public void showFloatingView(Activity activity){
    FloatingViewManager.getInstance()
        .setEnableNow(activity, true);
  }

  public void hideFloatingView(Activity activity){
    FloatingViewManager.getInstance()
        .setEnableNow(activity, false);
  }

  public void setEnable(boolean enable){
    FloatingViewManager.getInstance()
        .setEnable(enable);
  }

  /**
   * Refreshes only when the activity's floating view is a MusicFloatingView, passing it the
   * current playing index.
   */
  public void updateFloatingView(Activity activity, int playStatus){
    AbsFloatingView floatingView = FloatingViewManager.getInstance()
        .getFloatingView(activity);
    if(floatingView instanceof MusicFloatingView){
      ((MusicFloatingView) floatingView).setMusicData(getPlayingIndex());
    }
  }
}
