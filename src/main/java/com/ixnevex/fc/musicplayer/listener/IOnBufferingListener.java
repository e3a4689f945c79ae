/*
 * Callback interface for buffering start and end. Stub is a Binder that returns itself from
 * asBinder, so an implementation can go wherever an IBinder is expected.
 */
package com.ixnevex.fc.musicplayer.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the player starts and ends buffering.
 * Binder callback in the form the aidl tool gives (the service runs in the app's process).
 */
public interface IOnBufferingListener extends IInterface {

    void onBufferingStart() throws RemoteException;

    void onBufferingEnd() throws RemoteException;

    abstract class Stub extends Binder implements IOnBufferingListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
