package com.ixnevex.fc.musicplayer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;
import com.ixnevex.fc.musicplayer.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的音乐播放封装。
 * Music player wrapper abstract class.
 */
public abstract class BaseMusicPlayer {

    private static final long UPDATE_TIME = 1000;
    private static final int MESSAGE_UPDATE_PROGRESS = 1;

    protected Context mContext;
    private Handler mMainHandler;

    private ServiceConnection mConnection;
    private IMusicPlayerBridge mBridge;

    private OnInnerStopListener mOnInnerStopListener;
    private OnInnerBufferingListener mOnInnerBufferingListener;
    private OnInnerStatusChangeListener mOnInnerStatusChangeListener;
    private OnInnerMusicChangeListener mOnInnerMusicChangeListener;

    private List<OnStatusChangeListener> mOnStatusChangeListenerList = new ArrayList<>();
    private List<OnMusicChangeListener> mOnMusicChangeListenerList = new ArrayList<>();
    private List<OnBufferingListener> mOnBufferingListenerList = new ArrayList<>();
    private List<OnProgressListener> mOnProgressListenerList = new ArrayList<>();

    private List<OnMusicClickListener> mOnMusicClickListenerList = new ArrayList<>();

    private List<Music> mMusicList;
    private String mMusicListId;

    private Runnable mDelayTask;
    private boolean mNeedSynchronizedData;
    private boolean mRequestNotification;

    /**
     * Runs on the main looper, so progress callbacks and the bridge reads in notifyProgress happen
     * on the main thread.
     */
    private Handler mProgressHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MESSAGE_UPDATE_PROGRESS) {
            notifyProgress();
        }
        return true;
    });

    public BaseMusicPlayer(Context context) {
        // The application context is kept so the player, which may outlive an Activity, does not
        // hold it.
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());

        mOnInnerStopListener = new OnInnerStopListener();
        mOnInnerBufferingListener = new OnInnerBufferingListener();
        mOnInnerStatusChangeListener = new OnInnerStatusChangeListener();
        mOnInnerMusicChangeListener = new OnInnerMusicChangeListener();

        mMusicList = new ArrayList<>();

        // mBridge is always null here; the check only matters if a subclass calls this path again.
        // A service left running by an earlier session is reattached and its state is adopted.
        if (isServiceRunning() && mBridge == null) {
            onCreateNeedConnect(context);
        }
    }

    protected void onCreateNeedConnect(Context context){
        // Set before binding so that onServiceConnected pulls the list from the already running
        // service instead of overwriting it with the empty local list.
        mNeedSynchronizedData = true;
        startPlayerService(context);
    }

    private void startPostTask(Runnable runnable) {
        // Only the latest pending command survives: calling play() then pause() before the service
        // binds runs only pause(). Each call also starts the service again; a bind still pending
        // on mConnection is reused.
        if (mDelayTask != null) {
            mMainHandler.removeCallbacks(mDelayTask);
        }
        mDelayTask = runnable;
        startPlayerService(mContext);
    }

    /**
     * Return whether if the music player service is running.
     */
    public boolean isRunningPlayService() {
        return isServiceRunning();
    }

    /**
     * Set media playing list.
     *
     * @param list The list of music.
     */
    public void setMusicList(List<Music> list) {
        setMusicList(null, list);
    }

    /**
     * Set media playing list.
     *
     * @param id   List ID, for subsequent obtaining music ID judgment.
     * @param list The list of music.
     */
    public void setMusicList(String id, List<Music> list) {
        // A null or empty list is ignored, so the previous list and id stay in place.
        if (list == null || list.isEmpty()) {
            return;
        }

        mMusicListId = id;
        mMusicList.clear();
        // Copied into the local list so later changes to the caller's list do not affect it.
        // Pushed to the service now if bound, otherwise in onServiceConnected.
        mMusicList.addAll(list);
        if (mBridge != null) {
            setListInner();
        }
    }

    private void setListInner() {
        if (mBridge == null || mMusicList.isEmpty()) {
            return;
        }
        try {
            mBridge.setMusicList(mMusicListId, mMusicList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start custom list playing.
     */
    public void play() {
        if (mBridge != null) {
            playInner();
        } else {
            startPostTask(this::playInner);
        }
    }

    private void playInner() {
        if (mBridge == null) {
            return;
        }

        try {
            mBridge.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If there is no permission of notifying, before playing the request.
     *
     */
    public boolean requestNotification() {
        // Opens the settings screen at most once per player instance; it returns true only on the
        // call that opened it.
        if (NotificationUtils.isNotifyEnabled(mContext) || mRequestNotification) {
            return false;
        }
        mRequestNotification = true;
        NotificationUtils.toSetting(mContext);
        return true;
    }

    /**
     * Start the specified position of the list to play.
     *
     * @param number Specify the number of the song you want to play.
     */
    public void play(int number) {
        if (mBridge != null) {
            playInner(number);
        } else {
            startPostTask(() -> playInner(number));
        }
    }

    private void playInner(int number) {
        if (mBridge == null) {
            return;
        }

        try {
            mBridge.playIndex(number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音乐列表。
     * Get music list from ui.
     *
     * @return the list of music.
     */
    public List<Music> getMusicList() {
        return mMusicList;
    }

    /**
     * 异步获取音乐列表。
     * Get on asynchronous get from service.
     *
     * @return the list of music.
     */
    public List<Music> getMusicListAsync() {
        if (mBridge != null) {
            try {
                // Replaces both id and list with the service's values. A null or empty remote list
                // leaves the local list empty. Despite the name this is a blocking binder call.
                mMusicListId = mBridge.getMusicListId();
                List<Music> list = mBridge.getMusicList();
                mMusicList.clear();
                if (list != null && !list.isEmpty()) {
                    mMusicList.addAll(list);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mMusicList;
    }

    /**
     * Get music according to number.
     */
    public Music getMusic(int number) {
        // Out of range, including negative indexes, returns null instead of throwing.
        if (number < 0 || number >= mMusicList.size()) {
            return null;
        }
        return mMusicList.get(number);
    }

    /**
     * Get the current playing music number.
     */
    public int getPlayingIndex() {
        // 0 is returned both when unbound and on a remote error, so it cannot be told apart from
        // the first track.
        if (mBridge == null) {
            return 0;
        }

        try {
            return mBridge.getPlayingIndex();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Get the music list ID.
     */
    public String getMusicListId() {
        return mMusicListId;
    }

    /**
     * Get the current number of list.
     */
    public int getMusicCount() {
        return mMusicList.size();
    }

    /**
     * Next song.
     */
    public void playNext() {
        if (mBridge != null) {
            playNextInner();
        } else {
            startPostTask(this::playNextInner);
        }
    }

    private void playNextInner() {
        if (mBridge == null) {
            return;
        }

        try {
            mBridge.playNext();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous song.
     */
    public void playPrevious() {
        if (mBridge != null) {
            playPreviousInner();
        } else {
            startPostTask(this::playPreviousInner);
        }
    }

    private void playPreviousInner() {
        try {
            if (mBridge == null) {
                return;
            }

            mBridge.playPrevious();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause playback.
     */
    public void pause() {
        if (mBridge != null) {
            pauseInner();
        } else {
            startPostTask(this::pauseInner);
        }
    }

    private void pauseInner() {
        try {
            if (mBridge == null) {
                return;
            }

            mBridge.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Jump to the specified position to play.
     *
     * @param time Specify the time to jump to. In milliseconds.
     */
    public void setSeek(int time) {
        // Unlike play calls, a seek made before binding is dropped, not queued.
        try {
            if (mBridge == null) {
                return;
            }

            mBridge.setSeek(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前播放时间，单位毫秒。
     * Get the current playing progress. In milliseconds.
     */
    public long getCurrentPosition() {
        try {
            if (mBridge != null) {
                return mBridge.getCurrentPosition();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Get total time, unit millisecond.
     */
    public long getDuration() {
        try {
            if (mBridge != null) {
                return mBridge.getDuration();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Percentage of buffer loading
     */
    public int getBufferedPercentage() {
        try {
            if (mBridge != null) {
                return mBridge.getBufferedPercentage();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Whether playing.
     */
    public boolean isPlaying() {
        try {
            if (mBridge != null) {
                return mBridge.isPlaying();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Start and bind service.
     *
     */
    protected void startPlayerService(Context context) {
        // A connection object is created only when none is kept, so the one kept is the one
        // unbound in stopBindPlayService.
        Intent intent = new Intent(context, MusicPlayService.class);
        // Binding happens before starting so the bridge arrives via MusicServiceConnection.
        // Starting it as well keeps the service alive after unbinding. From API 26 a background
        // start must be a foreground start.
        if (mConnection == null) {
            mConnection = new MusicServiceConnection();
            if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                mConnection = null;
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    protected void stopBindPlayService(Context context) {
        // Posted so listeners get STATE_RELEASE on the main thread.
        mMainHandler.post(() -> notifyStatus(OnStatusChangeListener.STATE_RELEASE));
        // Must run while mBridge is still set, since unregisterListener returns early once it is
        // null.
        unregisterListener();
        // Unbind and stop only happen if a connection actually completed. Calling this again after
        // mBridge is cleared only resets fields.
        if (mBridge != null) {
            Intent intent = new Intent(context, MusicPlayService.class);
            if (mConnection != null) {
                context.unbindService(mConnection);
            }
            context.stopService(intent);
        }
        removeMessage();
        mBridge = null;
        mConnection = null;
        mDelayTask = null;
        // Cleared so a later reconnect does not pull the service list unless the constructor path
        // asks for it again.
        mNeedSynchronizedData = false;
    }

    public void closePlayService(){
        stopBindPlayService(mContext);
    }

    private class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBridge = IMusicPlayerBridge.Stub.asInterface(service);
            registerListener();

            // Two directions of sync: after reattaching to a running service the service's list
            // wins, otherwise the locally set list is pushed to the service.
            if (mNeedSynchronizedData) {
                getMusicListAsync();
            } else {
                setListInner();
            }

            mNeedSynchronizedData = false;
            // A call made while unbound is replayed here once the bridge exists. It is posted
            // rather than run directly so it executes after this callback returns and after
            // listeners are registered.
            if (mDelayTask != null) {
                mMainHandler.post(mDelayTask);
            }

            mDelayTask = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost service connection is treated like a stop. Listeners see STATE_RELEASE and
            // later calls must rebind through startPostTask.
            stopBindPlayService(mContext);
        }
    }

    private void registerListener() {
        if (mBridge == null) {
            return;
        }
        try {
            mBridge.registerOnStopListener(mOnInnerStopListener);
            mBridge.registerOnBufferingListener(mOnInnerBufferingListener);
            mBridge.registerOnStatusChangeListener(mOnInnerStatusChangeListener);
            mBridge.registerOnMusicChangeListener(mOnInnerMusicChangeListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterListener() {
        if (mBridge == null) {
            return;
        }
        try {
            mBridge.unregisterOnStopListener(mOnInnerStopListener);
            mBridge.unregisterOnBufferingListener(mOnInnerBufferingListener);
            mBridge.unregisterOnStatusChangeListener(mOnInnerStatusChangeListener);
            mBridge.unregisterOnMusicChangeListener(mOnInnerMusicChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        // Only the first 30 running services are inspected, so a running player service outside
        // that window is reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
        if (serviceList == null || serviceList.isEmpty()) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo info = serviceList.get(i);
            if (info == null) {
                continue;
            }

            // contains() on the class name, so a subclass whose name extends MusicPlayService's
            // name also matches.
            if (info.service.getClassName().contains(MusicPlayService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private void notifyStatus(int status) {
        // The progress ticker runs only while playing. Every other state, including PAUSE and
        // RELEASE, cancels the pending tick.
        if (status == OnStatusChangeListener.STATE_PLAYING) {
            sendUpdateMessage();
        } else {
            removeMessage();
        }

        for (OnStatusChangeListener listener : mOnStatusChangeListenerList) {
            listener.onStatusChange(status);
        }
    }

    private void notifyChange(int number, int flag) {
        for (OnMusicChangeListener listener : mOnMusicChangeListenerList) {
            listener.onMusicChange(number, flag);
        }
    }

    private void notifyMusicClick() {
        if (mOnMusicClickListenerList.isEmpty()) {
            return;
        }

        // A click reports whatever the service says is playing. If unbound, index 0 is used, and
        // music is null when the local list is empty.
        int index = getPlayingIndex();
        Music music = getMusic(index);
        for (OnMusicClickListener listener : mOnMusicClickListenerList) {
            listener.onMusicClick(music, index);
        }
    }

    private void notifyBuffing(boolean isStart) {
        if (isStart) {
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingStart();
            }
        } else {
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingEnd();
            }
        }
    }

    /**
     * Self-rescheduling loop: each tick reports and then queues the next one UPDATE_TIME (1000 ms)
     * later, giving one update per second while playing.
     */
    private void notifyProgress() {
        if (!mOnProgressListenerList.isEmpty()) {
            long currentTime = getCurrentPosition();
            long totalTime = getDuration();
            int percentage = getBufferedPercentage();

            for (OnProgressListener listener : mOnProgressListenerList) {
                listener.onProgress(currentTime, totalTime, percentage);
            }
        }

        sendUpdateMessage();
    }

    private void sendUpdateMessage() {
        // Removing first keeps at most one tick queued, so repeated registrations or status events
        // never stack extra updates.
        mProgressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        // The loop stops on its own when no progress listener is left or the service is gone.
        if (!mOnProgressListenerList.isEmpty() && mBridge != null) {
            mProgressHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, UPDATE_TIME);
        }
    }

    private void removeMessage(){
        mProgressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
    }

    /**
     * Binder callbacks arrive on binder threads. The inner listeners post to the main
     * handler so public listeners and field changes always run on the main thread.
     */
    private class OnInnerStopListener extends IOnStopServiceListener.Stub {
        @Override
        public void onStopService() {
            mMainHandler.post(() -> stopBindPlayService(mContext));
        }
    }

    private class OnInnerBufferingListener extends IOnBufferingListener.Stub {
        @Override
        public void onBufferingStart() {
            mMainHandler.post(() -> notifyBuffing(true));
        }

        @Override
        public void onBufferingEnd() {
            mMainHandler.post(() -> notifyBuffing(false));
        }
    }

    private class OnInnerStatusChangeListener extends IOnStatusChangeListener.Stub {
        @Override
        public void onStatusChange(int status) {
            mMainHandler.post(() -> notifyStatus(status));
        }
    }

    private class OnInnerMusicChangeListener extends IOnMusicChangeListener.Stub {
        @Override
        public void onMusicChange(int number, int flag) {
            mMainHandler.post(() -> notifyChange(number, flag));
        }
    }

    /**
     * Music click callback.
     */
    public interface OnMusicClickListener {

        /**
         * Notification UI click music.
         *
         * @param music The current playing music object, can be from getMusic to get the list of the object.
         * @param index The index of current playing music, can be combined with getMusic to get music objects.
         */
        void onMusicClick(Music music, int index);
    }


    /**
     * Progress updates the callback.
     */
    public interface OnProgressListener {

        /**
         * Progress has been updated.
         */
        void onProgress(long currentProgress, long totalProgress, int bufferPercentage);
    }

    /**
     * Buffering status update callback.
     */
    public interface OnBufferingListener {
        /**
         * Start buffering.
         */
        void onBufferingStart();

        /**
         * Finish buffering.
         */
        void onBufferingEnd();
    }

    /**
     * Music change callback.
     */
    public interface OnMusicChangeListener {
        /**
         * Called back when the current playing media changes.
         *
         * @param index current media index position
         * @param flag  kind of change
         */
        void onMusicChange(int index, int flag);
    }

    /**
     * Playback state change callback.
     */
    public interface OnStatusChangeListener {
        /**
         * The current service has stopped. If you still want to continue playing, you need to reconnect the service.
         */
        int STATE_RELEASE = 4;

        /**
         * Preparing.
         */
        int STATE_PREPARING = 3;

        /**
         * Pause statue.
         */
        int STATE_PAUSE = 2;

        /**
         * Playing state.
         */
        int STATE_PLAYING = 1;

        /**
         * Idle state.
         */
        int STATE_IDLE = 0;

        /**
         * Callback.
         *
         * @param flag One of the state.
         */
        void onStatusChange(int flag);
    }

    /**
     * Start progress listening, you can use the progress listening for UI refresh.
     *
     */
    public void registerProgressListener(OnProgressListener listener) {
        if (!mOnProgressListenerList.contains(listener)) {
            mOnProgressListenerList.add(listener);
            // Starts ticking at once if already bound, even before a PLAYING status arrives.
            sendUpdateMessage();
        }
    }

    /**
     * Unregister the progress listener.
     *
     */
    public void unregisterProgressListener(OnProgressListener listener) {
        // No message is removed here; the next tick sees an empty list and does not reschedule.
        mOnProgressListenerList.remove(listener);
    }

    /**
     * Register the click listener.
     */
    public void registerMusicClickListener(OnMusicClickListener listener) {
        if (!mOnMusicClickListenerList.contains(listener)) {
            mOnMusicClickListenerList.add(listener);
            // Click listeners do not use progress ticks; this only restarts the ticker if progress
            // listeners exist.
            sendUpdateMessage();
        }
    }

    /**
     * Unregister the click listener.
     */
    public void unregisterMusicClickListener(OnMusicClickListener listener) {
        mOnMusicClickListenerList.remove(listener);
    }

    /**
     * Simulate a click on the current music.
     */
    public void performMusicClick() {
        notifyMusicClick();
    }

    /**
     * Register to change the state of the listener.
     */
    public void registerStatusChangeListener(OnStatusChangeListener listener) {
        if (!mOnStatusChangeListenerList.contains(listener)) {
            mOnStatusChangeListenerList.add(listener);
        }
    }

    /**
     * Unregister state change listener.
     */
    public void unregisterStatusChangeListener(OnStatusChangeListener listener) {
        mOnStatusChangeListenerList.remove(listener);
    }

    /**
     * Register Music change listener.
     *
     */
    public void registerMusicChangeListener(OnMusicChangeListener listener) {
        if (!mOnMusicChangeListenerList.contains(listener)) {
            mOnMusicChangeListenerList.add(listener);
        }
    }

    /**
     * Unregister the Music change listener.
     */
    public void unregisterMusicChangeListener(OnMusicChangeListener listener) {
        mOnMusicChangeListenerList.remove(listener);
    }

    /**
     * Register buffer listener.
     */
    public void registerBuffingListener(OnBufferingListener listener) {
        if (!mOnBufferingListenerList.contains(listener)) {
            mOnBufferingListenerList.add(listener);
        }
    }

    /**
     * Unregister the buffer listener.
     */
    public void unregisterBuffingListener(OnBufferingListener listener) {
        mOnBufferingListenerList.remove(listener);
    }
}
