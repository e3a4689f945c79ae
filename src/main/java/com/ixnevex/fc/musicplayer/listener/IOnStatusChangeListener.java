/*
 * Callback interface that carries each new play status as an int. Stub extends Binder and returns
 * itself as its binder, so the implementer writes only onStatusChange.
 */
package com.ixnevex.fc.musicplayer.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told each play state change (BaseMusicPlayer.OnStatusChangeListener states).
 * Binder callback in the form the aidl tool gives (the service runs in the app's process).
 */
public interface IOnStatusChangeListener extends IInterface {

    void onStatusChange(int status) throws RemoteException;

    abstract class Stub extends Binder implements IOnStatusChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
