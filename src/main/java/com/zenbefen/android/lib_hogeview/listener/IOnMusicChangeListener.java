package com.zenbefen.android.lib_hogeview.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Change of the playing item in the audio service's list, as list indexes.
 */
public interface IOnMusicChangeListener extends IInterface {

    void onMusicChange(int previousSongId, int currentSongId) throws RemoteException;

    /**
     * Callback side: subclass it in the client, hand it to IMusicPlayerBridge, and the service calls
     * back through the binder.
     */
    abstract class Stub extends Binder implements IOnMusicChangeListener {
        static final String DESCRIPTOR = "com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener";
        static final int TRANSACTION_onMusicChange = FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process gives the Stub itself; any other binder gets a Proxy. Null
         * gives null.
         */
        public static IOnMusicChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IOnMusicChangeListener) {
                return (IOnMusicChangeListener) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMusicChange:
                    data.enforceInterface(DESCRIPTOR);
                    onMusicChange(data.readInt(), data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy used by the service. Calls are one-way, so the service never waits for
         * the listener.
         */
        private static class Proxy implements IOnMusicChangeListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMusicChange(int previousSongId, int currentSongId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(previousSongId);
                    data.writeInt(currentSongId);
                    remote.transact(Stub.TRANSACTION_onMusicChange, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
