/*
 * Callback interface that reports the loaded track's index and the list's total. The abstract Stub
 * is a Binder that returns itself from asBinder, so implementations only supply onMusicChange.
 */
package com.ixnevex.fc.musicplayer.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when another track of the list is loaded: its index and the list size.
 * Binder callback in the form the aidl tool gives (the service runs in the app's process).
 */
public interface IOnMusicChangeListener extends IInterface {

    void onMusicChange(int position, int totalCount) throws RemoteException;

    abstract class Stub extends Binder implements IOnMusicChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
