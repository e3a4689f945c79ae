/*
 * Callback interface with one event, without arguments, that asks clients to stop the service.
 * Stub is a Binder that returns itself from asBinder, so subclasses need only implement
 * onStopService.
 */
package com.ixnevex.fc.musicplayer.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the notification's close button asks the clients to stop the service.
 * Binder callback in the form the aidl tool gives (the service runs in the app's process).
 */
public interface IOnStopServiceListener extends IInterface {

    void onStopService() throws RemoteException;

    abstract class Stub extends Binder implements IOnStopServiceListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
