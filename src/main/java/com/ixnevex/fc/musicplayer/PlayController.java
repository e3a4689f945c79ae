/*
 * Drives one MediaPlayer over a list of Music items and reports to registered listeners. init must
 * run before any playback call, because every playback path needs mPlayer. load resets the player,
 * sets the track's url and prepares it asynchronously; onPrepared then starts playback only if
 * mPlayWhenPrepared is still set. The flags mLoaded and mPrepared track how far the current track
 * has got, and the query methods return 0 or false until it is prepared. destroy releases the
 * player and drops all listeners, after which init is needed again.
 */
package com.ixnevex.fc.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixnevex.fc.musicplayer.bean.Music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.ixnevex.fc.musicplayer.BaseMusicPlayer.OnStatusChangeListener.STATE_IDLE;
import static com.ixnevex.fc.musicplayer.BaseMusicPlayer.OnStatusChangeListener.STATE_PAUSE;
import static com.ixnevex.fc.musicplayer.BaseMusicPlayer.OnStatusChangeListener.STATE_PLAYING;
import static com.ixnevex.fc.musicplayer.BaseMusicPlayer.OnStatusChangeListener.STATE_PREPARING;

/**
 * Plays the music list through android.media.MediaPlayer, streaming each track from its url, and
 * tells MusicPlayService of state, buffering and track changes. Its MediaPlayer calls back on the
 * looper of the thread that called init.
 */
public class PlayController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Null before init and after destroy; each public call that uses it first checks it for null
     * or checks mPrepared.
     */
    private MediaPlayer mPlayer;
    private final List<Music> mMusicList = new ArrayList<>();
    private String mMusicListId;
    /**
     * Index of the current track in mMusicList. getCurrent returns null when it is out of range,
     * e.g. after an empty list is set.
     */
    private int mPlayIndex;
    /**
     * True once a data source has been set and prepareAsync started for the current track; cleared
     * by reset, errors and destroy.
     */
    private boolean mLoaded;
    /**
     * True from onPrepared until the next load, reset or error. Only then do start, pause, seekTo
     * and the time queries touch the player.
     */
    private boolean mPrepared;
    /**
     * Tells onPrepared whether to start playback. load and play (during preparation) set it; pause
     * clears it.
     */
    private boolean mPlayWhenPrepared;
    /**
     * The last value from onBufferingUpdate, set back to 0 on each load.
     */
    private int mBufferedPercentage;

    /**
     * Listeners are kept only in this object; destroy clears them, so callers must register again
     * after a new init.
     */
    private final List<OnStatusChangeListener> mStatusChangeListeners = new ArrayList<>();
    private final List<OnMusicChangeListener> mMusicChangeListeners = new ArrayList<>();
    private final List<OnBufferingListener> mBufferingListeners = new ArrayList<>();

    public void init(Context context) {
        mPlayer = new MediaPlayer();
        // The stream type must be set before prepare to take effect, so it is set here, before any
        // data source.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    public void destroy() {
        if (mPlayer != null) {
            // release frees the native player, and the reference is dropped so later calls see
            // null and return early.
            mPlayer.release();
            mPlayer = null;
        }
        mLoaded = false;
        mPrepared = false;
        mStatusChangeListeners.clear();
        mMusicChangeListeners.clear();
        mBufferingListeners.clear();
    }

    /**
     * Takes a copy of the list; a list other than the current one stops the loaded track and
     * starts again from its first item.
     */
    public void setMusicList(String musicListId, List<Music> list) {
        mMusicListId = musicListId;
        // List equality uses Music.equals. A list with the same ids and urls in the same order
        // therefore leaves playback and the index untouched; only the id is updated.
        if (mMusicList.equals(list)) {
            return;
        }
        mMusicList.clear();
        mMusicList.addAll(list);
        // A changed list restarts at index 0. If a track was loaded, reset stops it and reports
        // STATE_IDLE, but nothing plays again until play is called.
        mPlayIndex = 0;
        if (mLoaded) {
            reset();
        }
    }

    public List<Music> getMusicList() {
        // Returns a new list, so callers cannot change the player's own list.
        return new ArrayList<>(mMusicList);
    }

    public Music getMusic(int position) {
        // Any out-of-range position, including every position on an empty list, gives null rather
        // than throwing.
        return position >= 0 && position < mMusicList.size() ? mMusicList.get(position) : null;
    }

    public Music getCurrent() {
        return getMusic(mPlayIndex);
    }

    public String getMusicListId() {
        return mMusicListId;
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    public int getMusicCount() {
        return mMusicList.size();
    }

    /**
     * Resumes the loaded track, or loads the current one.
     */
    public void play() {
        if (mPlayer == null || mMusicList.isEmpty()) {
            return;
        }
        // There are three cases. With nothing loaded, a load starts and plays once prepared. While
        // still preparing, the track is only marked to play on prepare. When prepared and paused,
        // playback starts at once. If it is already playing, nothing happens and no status is
        // sent.
        if (!mLoaded) {
            load(mPlayIndex);
        } else if (!mPrepared) {
            mPlayWhenPrepared = true;
        } else if (!mPlayer.isPlaying()) {
            mPlayer.start();
            notifyStatus(STATE_PLAYING);
        }
    }

    /**
     * Playing the loaded track again resumes it; another index loads that track.
     */
    public void playIndex(int position) {
        // Invalid positions are ignored, so the index never leaves the list through this call.
        if (getMusic(position) == null) {
            return;
        }
        // The same index while not loaded (for example after an error) falls through to load.
        if (position == mPlayIndex && mLoaded) {
            play();
        } else {
            load(position);
        }
    }

    public void playNext() {
        if (!mMusicList.isEmpty()) {
            // Wraps round: with 5 tracks, index 4 goes to 0.
            load((mPlayIndex + 1) % mMusicList.size());
        }
    }

    public void playPrevious() {
        if (!mMusicList.isEmpty()) {
            // Adding the size keeps the dividend non-negative, since Java's % can return
            // negatives. For example, index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
            load((mPlayIndex - 1 + mMusicList.size()) % mMusicList.size());
        }
    }

    public void pause() {
        if (mPlayer == null || !mLoaded) {
            return;
        }
        // Clearing this makes a track that is still preparing stay paused; onPrepared then reports
        // STATE_PAUSE.
        mPlayWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // STATE_PAUSE is sent even when the player was not actually playing.
        notifyStatus(STATE_PAUSE);
    }

    public void reset() {
        if (mPlayer == null) {
            return;
        }
        // Returns the MediaPlayer to idle, so it needs a new data source. mPlayIndex is kept, and
        // the next play reloads the same track.
        mPlayer.reset();
        mLoaded = false;
        mPrepared = false;
        notifyStatus(STATE_IDLE);
    }

    public void setSeek(int seek) {
        // A seek requested before prepare is dropped, not stored.
        if (mPrepared) {
            mPlayer.seekTo(seek);
        }
    }

    public boolean isPlaying() {
        // mPrepared is checked first, and destroy clears it, so a null player is never touched
        // here.
        return mPrepared && mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    private void load(int position) {
        if (mPlayer == null) {
            return;
        }
        // The index and flags change before the data source is tried, so even a failed load moves
        // to the new track.
        mPlayIndex = position;
        mPrepared = false;
        // Every load plays once prepared unless pause is called in between.
        mPlayWhenPrepared = true;
        mBufferedPercentage = 0;
        // A used MediaPlayer must be reset before setDataSource may be called again.
        mPlayer.reset();
        try {
            // An IOException or any RuntimeException, such as an index out of range or an illegal
            // state, leaves mLoaded false and ends in STATE_IDLE.
            mPlayer.setDataSource(mMusicList.get(position).getUrl());
            mPlayer.prepareAsync();
            mLoaded = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mLoaded = false;
        }
        // Listeners hear of the new index before its state, whether or not the load worked.
        notifyMusicChange();
        if (mLoaded) {
            notifyStatus(STATE_PREPARING);
            notifyBuffering(true);
        } else {
            notifyStatus(STATE_IDLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Ends the buffering that load reported when preparation began.
        notifyBuffering(false);
        // If pause came during preparation, the track stays at its start and reports STATE_PAUSE.
        if (mPlayWhenPrepared) {
            mp.start();
            notifyStatus(STATE_PLAYING);
        } else {
            notifyStatus(STATE_PAUSE);
        }
    }

    /**
     * Goes on with the next track; after the last one it stays paused at the end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unlike playNext, this does not wrap. With 3 tracks, finishing index 1 loads index 2, and
        // finishing index 2 stays paused.
        if (mPlayIndex + 1 < mMusicList.size()) {
            load(mPlayIndex + 1);
        } else {
            notifyStatus(STATE_PAUSE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error the player needs a reset. Clearing mLoaded makes the next play call
        // reload the track, and load does that reset.
        mLoaded = false;
        mPrepared = false;
        notifyBuffering(false);
        notifyStatus(STATE_IDLE);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering pauses during playback go to the same listeners as the buffering during
        // preparation.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            notifyBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            notifyBuffering(false);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferedPercentage = percent;
    }

    private void notifyStatus(int status) {
        // Iterates over a copy, so a listener that registers another listener during its callback
        // does not break the loop.
        for (OnStatusChangeListener listener : new ArrayList<>(mStatusChangeListeners)) {
            listener.onStatusChange(status);
        }
    }

    private void notifyMusicChange() {
        for (OnMusicChangeListener listener : new ArrayList<>(mMusicChangeListeners)) {
            listener.onMusicChange(mPlayIndex, mMusicList.size());
        }
    }

    private void notifyBuffering(boolean start) {
        for (OnBufferingListener listener : new ArrayList<>(mBufferingListeners)) {
            if (start) {
                listener.onBufferingStart();
            } else {
                listener.onBufferingEnd();
            }
        }
    }

    public void registerStatusChangeListener(OnStatusChangeListener listener) {
        mStatusChangeListeners.add(listener);
    }

    public void registerMusicChangeListener(OnMusicChangeListener listener) {
        mMusicChangeListeners.add(listener);
    }

    public void registerBuffingListener(OnBufferingListener listener) {
        mBufferingListeners.add(listener);
    }

    /**
     * status is one of the STATE_ constants imported from BaseMusicPlayer.OnStatusChangeListener.
     */
    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

    public interface OnBufferingListener {
        void onBufferingStart();

        void onBufferingEnd();
    }

    public interface OnMusicChangeListener {
        /**
         * position is the newly loaded index; totalCount is the list size at that moment.
         */
        void onMusicChange(int position, int totalCount);
    }
}
