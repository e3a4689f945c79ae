/*
 * Declares the calls a bound client makes on the music service: list setup and queries, transport
 * controls, position and buffering queries, and register and unregister pairs for four listener
 * types. Stub is the binder the service extends. Its constructor attaches the object under
 * DESCRIPTOR, and asInterface looks that object up again from an IBinder. Every method declares
 * RemoteException, as binder interfaces do.
 */
package com.ixnevex.fc.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;

import java.util.List;

/**
 * What MusicPlayService offers to the clients bound to it (BaseMusicPlayer), in the form the aidl
 * tool gives. The service runs in the app's process, so asInterface hands back the service's own
 * object.
 */
public interface IMusicPlayerBridge extends IInterface {

    void setMusicList(String musicListId, List<Music> list) throws RemoteException;

    List<Music> getMusicList() throws RemoteException;

    Music getMusic(int position) throws RemoteException;

    String getMusicListId() throws RemoteException;

    int getPlayingIndex() throws RemoteException;

    int getMusicCount() throws RemoteException;

    void play() throws RemoteException;

    void playIndex(int position) throws RemoteException;

    void playNext() throws RemoteException;

    void playPrevious() throws RemoteException;

    void pause() throws RemoteException;

    void reset() throws RemoteException;

    void setSeek(int seek) throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    int getBufferedPercentage() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;

    void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IMusicPlayerBridge {
        /**
         * attachInterface stores the object under this key and queryLocalInterface looks it up by
         * the same key, so both must use this exact string.
         */
        private static final String DESCRIPTOR = "com.ixnevex.fc.musicplayer.IMusicPlayerBridge";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicPlayerBridge asInterface(IBinder obj) {
            // A null binder gives null. Otherwise the result is whatever interface was attached in
            // this process, which is null for a binder from another process.
            return obj == null ? null : (IMusicPlayerBridge) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the binder and the interface object are one instance.
            return this;
        }
    }
}
