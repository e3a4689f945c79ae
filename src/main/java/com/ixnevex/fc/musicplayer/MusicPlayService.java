/*
 * Plays music as a foreground service: a PlayController does the playback, and the service keeps
 * an ongoing notification with play, pause, previous, next and close buttons. It relays controller
 * events to clients bound through IMusicPlayerBridge. onCreate must finish first: it prefixes the
 * action strings with the package name, registers the receiver for them, builds the controller and
 * shows the first notification. Notification clicks come back as package-scoped broadcasts to
 * ClickActionReceiver, and binder calls arrive through BridgeImp; both reach the same controller,
 * and play and pause go through playInner and pauseInner, which pair playback with audio focus.
 * Status, buffering and track changes from the controller go out to a RemoteCallbackList per
 * listener type.
 */
package com.ixnevex.fc.musicplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.focus.AudioFocusHelper;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;

import java.util.List;

public class MusicPlayService extends Service implements PlayController.OnStatusChangeListener,
    PlayController.OnBufferingListener,
    PlayController.OnMusicChangeListener,
    AudioManager.OnAudioFocusChangeListener {

  /**
   * Created in onCreate and set to null in onDestroy; every receiver and binder path checks it for
   * null, so calls after destroy do nothing or return a fallback value.
   */
  private PlayController mPlayController;
  /**
   * Created on the first bind and then reused, so every client gets the same stub.
   */
  private BridgeImp mBinder;
  private NotificationManager mManager;
  /**
   * Collapsed and expanded layouts are built once, then updated in place on each
   * createNotification call; the album-art load writes into both.
   */
  private RemoteViews mSimpleContentView;
  private RemoteViews mExpandedView;
  /**
   * Shared by startForeground and the Glide notification targets, so the loaded art updates the
   * same notification rather than posting a second one.
   */
  private static final int MUSIC_NOTIFY_PLAYER_ID = 11;

  /**
   * Only suffixes until initReceiver prepends the package name, so a package p gives "p.play";
   * setListeners must run after that, which onCreate ensures.
   */
  private String mActionPlay = ".play";
  private String mActionPause = ".pause";
  private String mActionPrevious = ".previous";
  private String mActionNext = ".next";
  private String mActionClose = ".close";
  private ClickActionReceiver mClickActionReceiver;

  private static final String GROUP_ID = "music_group";
  private static final String CHANNEL_ID = "music_channel";
  private static final String GROUP_NAME = "播放组";
  private static final String CHANNEL_NAME = "播放控制";
  /**
   * RemoteCallbackList holds the clients' binder listeners and drops those whose process dies;
   * each beginBroadcast below must be closed by finishBroadcast before the next one on the same
   * list.
   */
  private RemoteCallbackList<IOnStopServiceListener> mStopListenerList = new RemoteCallbackList<>();
  private RemoteCallbackList<IOnStatusChangeListener> mStatusChangeListenerList =
      new RemoteCallbackList<>();
  private RemoteCallbackList<IOnBufferingListener> mBufferingListenerList =
      new RemoteCallbackList<>();
  private RemoteCallbackList<IOnMusicChangeListener> mMusicChangeListenerList =
      new RemoteCallbackList<>();
  private AudioFocusHelper mAudioFocusHelper;
  /**
   * loadImage posts to this main-thread handler, so Glide always starts on the main thread even
   * when createNotification runs on a binder thread from setMusicList.
   */
  private Handler mMainHandler;

  /**
   * The focus helper and handler must exist before createNotification uses them, and the listeners
   * are registered on the controller before the first notification is shown.
   */
  @Override public void onCreate() {
    super.onCreate();
    mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    mMainHandler = new Handler(getMainLooper());
    // Must come before createNotification so the PendingIntents carry the same prefixed actions
    // the receiver filters on.
    initReceiver();
    mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    mPlayController = new PlayController();
    mPlayController.init(getApplicationContext());
    mPlayController.registerStatusChangeListener(this);
    mPlayController.registerMusicChangeListener(this);
    mPlayController.registerBuffingListener(this);
    // With no list set yet, this shows empty title and author with the play button visible, and
    // puts the service in the foreground.
    createNotification();
  }

  /**
   * Must run only once: a second call would prefix the package name again, and the filter would
   * then no longer match the intents already wired to the buttons.
   */
  private void initReceiver() {
    String packageName = getPackageName();
    mClickActionReceiver = new ClickActionReceiver();
    mActionPlay = packageName + mActionPlay;
    mActionPause = packageName + mActionPause;
    mActionPrevious = packageName + mActionPrevious;
    mActionNext = packageName + mActionNext;
    mActionClose = packageName + mActionClose;
    IntentFilter filter = new IntentFilter();
    filter.addAction(mActionPlay);
    filter.addAction(mActionPause);
    filter.addAction(mActionPrevious);
    filter.addAction(mActionNext);
    filter.addAction(mActionClose);
    // Registered at runtime here and unregistered in onDestroy.
    registerReceiver(mClickActionReceiver, filter);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    if (mBinder == null) {
      mBinder = new BridgeImp();
    }
    return mBinder;
  }

  /**
   * Focus is abandoned and the receiver unregistered before the controller is released; setting
   * the controller to null makes any later binder call take its fallback branch.
   */
  @Override public void onDestroy() {
    mAudioFocusHelper.abandon();
    if(mClickActionReceiver != null){
      unregisterReceiver(mClickActionReceiver);
    }
    if (mPlayController != null) {
      mPlayController.destroy();
      mPlayController = null;
    }
    super.onDestroy();
  }

  /**
   * Called only on API 26 and newer, as checked in createNotification. It runs on every refresh
   * with the same group and channel ids, which the system treats as an update of the existing
   * entries. IMPORTANCE_LOW makes the notification show without sound.
   */
  @TargetApi(Build.VERSION_CODES.O) private void createNotificationChannel() {
    NotificationChannelGroup mGroup = new NotificationChannelGroup(GROUP_ID, GROUP_NAME);
    mManager.createNotificationChannelGroup(mGroup);

    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
        NotificationManager.IMPORTANCE_LOW);
    channel.setGroup(GROUP_ID);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    mManager.createNotificationChannel(channel);
  }

  /**
   * Rebuilds and reposts the foreground notification from the controller's current state. It runs
   * on creation, on every status change except status 4, and after a non-empty list is set.
   * startForeground with the same id replaces the notification already shown.
   */
  private void createNotification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel();
    }
    if (mSimpleContentView == null) {
      mSimpleContentView =
          new RemoteViews(getApplicationContext().getPackageName(), R.layout.music_notify_player_small);
      setListeners(mSimpleContentView);
    }

    if (mExpandedView == null) {
      mExpandedView =
          new RemoteViews(getApplicationContext().getPackageName(), R.layout.music_notify_player_big);
      setListeners(mExpandedView);
    }
    // True when there is no controller or it is not playing. During playback this gives pause
    // VISIBLE and play GONE; otherwise it gives the reverse. With no current track, all three
    // strings stay empty.
    boolean notPlaying = !(mPlayController != null && mPlayController.isPlaying());
    Music current = mPlayController != null ? mPlayController.getCurrent() : null;

    String authName = "";
    String musicName = "";
    String thumbnail = "";
    if (current != null) {
      authName = current.getSummary();
      musicName = current.getTitle();
      thumbnail = current.getThumbnail();
    }

    // Each refresh resets the progress bar to hidden and previous/next to visible in both layouts,
    // whatever state an earlier call left.
    mSimpleContentView.setViewVisibility(R.id.player_progress_bar, View.GONE);
    mSimpleContentView.setViewVisibility(R.id.player_next, View.VISIBLE);
    mSimpleContentView.setViewVisibility(R.id.player_previous, View.VISIBLE);
    mSimpleContentView.setViewVisibility(R.id.player_pause, notPlaying ? View.GONE : View.VISIBLE);
    mSimpleContentView.setViewVisibility(R.id.player_play, notPlaying ? View.VISIBLE : View.GONE);
    mSimpleContentView.setTextViewText(R.id.player_song_name, musicName);
    mSimpleContentView.setTextViewText(R.id.player_author_name, authName);

    mExpandedView.setViewVisibility(R.id.player_next, View.VISIBLE);
    mExpandedView.setViewVisibility(R.id.player_previous, View.VISIBLE);
    mExpandedView.setViewVisibility(R.id.player_progress_bar, View.GONE);
    mExpandedView.setViewVisibility(R.id.player_pause, notPlaying ? View.GONE : View.VISIBLE);
    mExpandedView.setViewVisibility(R.id.player_play, notPlaying ? View.VISIBLE : View.GONE);
    mExpandedView.setTextViewText(R.id.player_song_name, musicName);
    mExpandedView.setTextViewText(R.id.player_author_name, authName);

    NotificationCompat.Builder notification =
        new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(musicName)
            .setCustomBigContentView(mExpandedView)
            .setContent(mSimpleContentView)
            .setSmallIcon(R.mipmap.music_ic_player)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    Notification build = notification.build();
    // The ongoing flag stops the user from swiping the notification away.
    build.flags |= Notification.FLAG_ONGOING_EVENT;
    // The load is started on this Notification object before it is shown, so startForeground shows
    // it without art first; each target later sets the bitmap and reposts under the same id.
    loadImage(thumbnail, build);
    startForeground(MUSIC_NOTIFY_PLAYER_ID, build);
  }

  /**
   * Wires all five buttons of one layout to broadcasts. Every PendingIntent uses request code 0,
   * but each has a different action, so they stay distinct. setPackage limits delivery to this
   * app. If one step throws, the exception is printed and the buttons after it stay unwired. Runs
   * once per layout, since the layouts are built only once.
   */
  public void setListeners(RemoteViews simpleContentView) {
    try {
      PendingIntent previous =
          PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPrevious).setPackage(getPackageName()),
              PendingIntent.FLAG_UPDATE_CURRENT);
      simpleContentView.setOnClickPendingIntent(R.id.player_previous, previous);

      PendingIntent close =
          PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionClose).setPackage(getPackageName()),
              PendingIntent.FLAG_UPDATE_CURRENT);
      simpleContentView.setOnClickPendingIntent(R.id.player_close, close);

      PendingIntent pause =
          PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPause).setPackage(getPackageName()),
              PendingIntent.FLAG_UPDATE_CURRENT);
      simpleContentView.setOnClickPendingIntent(R.id.player_pause, pause);

      PendingIntent next =
          PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionNext).setPackage(getPackageName()),
              PendingIntent.FLAG_UPDATE_CURRENT);
      simpleContentView.setOnClickPendingIntent(R.id.player_next, next);

      PendingIntent play =
          PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPlay).setPackage(getPackageName()),
              PendingIntent.FLAG_UPDATE_CURRENT);
      simpleContentView.setOnClickPendingIntent(R.id.player_play, play);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the same thumbnail twice, once per layout. Each NotificationTarget puts the bitmap into
   * player_album_art and reposts the notification under MUSIC_NOTIFY_PLAYER_ID.
   */
  private void loadImage(String thumbnail, Notification notification) {
    mMainHandler.post(() -> {
      NotificationTarget notificationTarget = new NotificationTarget(this, R.id.player_album_art, mExpandedView, notification,
          MUSIC_NOTIFY_PLAYER_ID);
      NotificationTarget notificationTarget2 =
          new NotificationTarget(this, R.id.player_album_art, mSimpleContentView, notification, MUSIC_NOTIFY_PLAYER_ID);
      Glide.with(this).asBitmap().load(thumbnail).into(notificationTarget);
      Glide.with(this).asBitmap().load(thumbnail).into(notificationTarget2);
    });
  }

  /**
   * Refreshes the notification unless the status is 4, then relays the status to every live
   * client.
   */
  @Override public void onStatusChange(int status) {
    if(status != 4){
      createNotification();
    }
    // Every start holds the audio focus, also one by index, next or previous.
    if (status == BaseMusicPlayer.OnStatusChangeListener.STATE_PLAYING) {
      mAudioFocusHelper.request(this);
    }
    // Returns the count of live callbacks and fixes that snapshot until finishBroadcast. A client
    // that throws is printed and skipped, so the rest still get the status.
    int beginBroadcast = mStatusChangeListenerList.beginBroadcast();
    for (int i = 0; i < beginBroadcast; i++) {
      IOnStatusChangeListener broadcastItem = mStatusChangeListenerList.getBroadcastItem(i);
      if (broadcastItem != null) {
        try {
          broadcastItem.onStatusChange(status);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    mStatusChangeListenerList.finishBroadcast();
  }

  /**
   * Same relay pattern as onStatusChange, without touching the notification.
   */
  @Override public void onBufferingStart() {
    int beginBroadcast = mBufferingListenerList.beginBroadcast();
    for (int i = 0; i < beginBroadcast; i++) {
      IOnBufferingListener broadcastItem = mBufferingListenerList.getBroadcastItem(i);
      if (broadcastItem != null) {
        try {
          broadcastItem.onBufferingStart();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    mBufferingListenerList.finishBroadcast();
  }

  @Override public void onBufferingEnd() {
    int beginBroadcast = mBufferingListenerList.beginBroadcast();
    for (int i = 0; i < beginBroadcast; i++) {
      IOnBufferingListener broadcastItem = mBufferingListenerList.getBroadcastItem(i);
      if (broadcastItem != null) {
        try {
          broadcastItem.onBufferingEnd();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    mBufferingListenerList.finishBroadcast();
  }

  /**
   * Passes the controller's position and total count to the clients unchanged.
   */
  @Override public void onMusicChange(int position, int totalCount) {
    int beginBroadcast = mMusicChangeListenerList.beginBroadcast();
    for (int i = 0; i < beginBroadcast; i++) {
      IOnMusicChangeListener broadcastItem = mMusicChangeListenerList.getBroadcastItem(i);
      if (broadcastItem != null) {
        try {
          broadcastItem.onMusicChange(position, totalCount);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    mMusicChangeListenerList.finishBroadcast();
  }

  /**
   * Last focus change seen. It starts at 0, which equals AUDIOFOCUS_NONE, so a first GAIN does not
   * resume playback.
   */
  private int mLastFocusStatus;

  /**
   * Both loss kinds pause the controller directly instead of calling pauseInner, so focus is not
   * abandoned here. After LOSS_TRANSIENT, a later GAIN resumes through playInner; after a plain
   * LOSS, a GAIN finds LOSS stored and does nothing. Other changes, such as
   * LOSS_TRANSIENT_CAN_DUCK, fall to default and leave playback running.
   */
  @Override public void onAudioFocusChange(int focusChange) {
    Log.d("info", "=====焦点问题===" + focusChange);
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
        if (mPlayController != null) {
          mPlayController.pause();
        }
        break;
      }
      case AudioManager.AUDIOFOCUS_GAIN: {
        // resume only after a transient loss
        if (mLastFocusStatus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          playInner();
        }
        break;
      }
      case AudioManager.AUDIOFOCUS_NONE: {
        break;
      }
      default:
        break;
    }
    // Stored after the switch, so the GAIN case compares with the previous change, not this one.
    mLastFocusStatus = focusChange;
  }

  /**
   * Requests focus before starting, so the focus listener above is active while playing.
   */
  private void playInner() {
    if (mPlayController != null) {
      mAudioFocusHelper.request(this);
      mPlayController.play();
    }
  }

  /**
   * Unlike a focus loss, a user pause also gives focus back, so a later GAIN will not resume on
   * its own.
   */
  private void pauseInner() {
    if (mPlayController != null) {
      mPlayController.pause();
    }
    if (mAudioFocusHelper != null) {
      mAudioFocusHelper.abandon();
    }
  }

  /**
   * Maps the notification button broadcasts to player actions. It returns early when the
   * controller is gone or the action is empty. Play and pause go through playInner and pauseInner
   * so that focus follows them; previous and next call the controller directly.
   */
  private class ClickActionReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (mPlayController == null) {
        return;
      }
      if (TextUtils.isEmpty(action)) {
        return;
      }
      if (TextUtils.equals(action, mActionPlay)) {
        playInner();
        return;
      }

      if (TextUtils.equals(action, mActionPause)) {
        pauseInner();
        return;
      }

      if (TextUtils.equals(action, mActionPrevious)) {
        mPlayController.playPrevious();
        return;
      }

      if (TextUtils.equals(action, mActionNext)) {
        mPlayController.playNext();
        return;
      }

      // With no stop listeners the service stops itself; otherwise each client is sent
      // onStopService, and this branch does not call stopSelf.
      if (TextUtils.equals(action, mActionClose)) {
        int beginBroadcast = mStopListenerList.beginBroadcast();
        // finishBroadcast is still needed after an empty begin, or the next close would throw from
        // beginBroadcast.
        if (beginBroadcast <= 0) {
          mStopListenerList.finishBroadcast();
          stopSelf();
          return;
        }
        for (int i = 0; i < beginBroadcast; i++) {
          IOnStopServiceListener broadcastItem = mStopListenerList.getBroadcastItem(i);
          if (broadcastItem != null) {
            try {
              broadcastItem.onStopService();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        mStopListenerList.finishBroadcast();
      }
    }
  }

  /**
   * Each call forwards to the controller when it exists and otherwise returns a fallback: null for
   * the list, a track or the list id, 0 for the index, -1 for the count, position, duration and
   * buffer, and false for isPlaying.
   */
  private class BridgeImp extends IMusicPlayerBridge.Stub {

    @Override public void setMusicList(String musicListId, List<Music> list) {
      // A null or empty list is ignored and the current list stays; a new list refreshes the
      // notification right away.
      if (mPlayController != null && list != null && !list.isEmpty()) {
        mPlayController.setMusicList(musicListId, list);
        createNotification();
      }
    }

    @Override public List<Music> getMusicList() {
      if (mPlayController != null) {
        return mPlayController.getMusicList();
      }
      return null;
    }

    @Override public Music getMusic(int position) {
      if (mPlayController != null) {
        return mPlayController.getMusic(position);
      }
      return null;
    }

    @Override public String getMusicListId() {
      if (mPlayController != null) {
        return mPlayController.getMusicListId();
      }
      return null;
    }

    @Override public int getPlayingIndex() {
      if (mPlayController != null) {
        return mPlayController.getPlayIndex();
      }
      return 0;
    }

    @Override public int getMusicCount() {
      if (mPlayController != null) {
        return mPlayController.getMusicCount();
      }
      return -1;
    }

    /**
     * Goes through playInner so focus is requested, unlike playIndex, playNext and playPrevious
     * below.
     */
    @Override public void play() {
      playInner();
    }

    @Override public void playIndex(int position) {
      if (mPlayController != null) {
        mPlayController.playIndex(position);
      }
    }

    @Override public void playNext() {
      if (mPlayController != null) {
        mPlayController.playNext();
      }
    }

    @Override public void playPrevious() {
      if (mPlayController != null) {
        mPlayController.playPrevious();
      }
    }

    /**
     * Goes through pauseInner, so focus is also given back.
     */
    @Override public void pause() {
      if (mPlayController != null) {
        pauseInner();
      }
    }

    @Override public void reset() {
      if (mPlayController != null) {
        mPlayController.reset();
      }
    }

    @Override public void setSeek(int seek) {
      if (mPlayController != null) {
        mPlayController.setSeek(seek);
      }
    }

    @Override public long getCurrentPosition() {
      if (mPlayController != null) {
        return mPlayController.getCurrentPosition();
      }
      return -1;
    }

    @Override public long getDuration() {
      if (mPlayController != null) {
        return mPlayController.getDuration();
      }
      return -1;
    }

    @Override public int getBufferedPercentage() {
      if (mPlayController != null) {
        return mPlayController.getBufferedPercentage();
      }
      return -1;
    }

    @Override public boolean isPlaying() {
      if (mPlayController != null) {
        return mPlayController.isPlaying();
      }
      return false;
    }

    /**
     * The list is keyed by the listener's binder, so registering the same listener twice keeps one
     * entry.
     */
    @Override public void registerOnStopListener(IOnStopServiceListener listener) {
      mStopListenerList.register(listener);
    }

    @Override public void unregisterOnStopListener(IOnStopServiceListener listener) {
      mStopListenerList.unregister(listener);
    }

    @Override public void registerOnMusicChangeListener(IOnMusicChangeListener listener) {
      mMusicChangeListenerList.register(listener);
    }

    @Override public void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) {
      mMusicChangeListenerList.unregister(listener);
    }

    @Override public void registerOnBufferingListener(IOnBufferingListener listener) {
      mBufferingListenerList.register(listener);
    }

    @Override public void unregisterOnBufferingListener(IOnBufferingListener listener) {
      mBufferingListenerList.unregister(listener);
    }

    @Override public void registerOnStatusChangeListener(IOnStatusChangeListener listener) {
      mStatusChangeListenerList.register(listener);
    }

    @Override public void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) {
      mStatusChangeListenerList.unregister(listener);
    }

    /**
     * Prints any exception from dispatch, then rethrows it so the binder still reports the failure
     * to the caller.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      try {
        return super.onTransact(code, data, reply, flags);
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
}
