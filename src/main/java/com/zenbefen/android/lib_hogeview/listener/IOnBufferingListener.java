/*
 * Reports buffering start and end from the audio service's player to a client across a binder. The
 * client's Stub subclass receives the calls, and the service sends them through a Proxy. Each
 * method has its own code, and neither sends anything but the interface token. Every call is
 * one-way with no reply parcel, so the Stub writes no reply and the service learns nothing of how
 * the listener handled it.
 */
package com.zenbefen.android.lib_hogeview.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Start and end of buffering in the audio service's player.
 */
public interface IOnBufferingListener extends IInterface {

    void onBufferingStart() throws RemoteException;

    void onBufferingEnd() throws RemoteException;

    /**
     * Callback side: subclass it in the client, hand it to IMusicPlayerBridge, and the service calls
     * back through the binder.
     */
    abstract class Stub extends Binder implements IOnBufferingListener {
        static final String DESCRIPTOR = "com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener";
        /**
         * The start and end codes differ by one. The Proxy and the Stub's switch must map them the
         * same way, or start and end would be swapped.
         */
        static final int TRANSACTION_onBufferingStart = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onBufferingEnd = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this Stub lets queryLocalInterface return it for a binder from this
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process gives the Stub itself; any other binder gets a Proxy. Null
         * gives null.
         */
        public static IOnBufferingListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IOnBufferingListener) {
                return (IOnBufferingListener) iInterface;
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
                // Nothing is written to reply, because a one-way caller gets no answer.
                case TRANSACTION_onBufferingStart:
                    data.enforceInterface(DESCRIPTOR);
                    onBufferingStart();
                    return true;
                case TRANSACTION_onBufferingEnd:
                    data.enforceInterface(DESCRIPTOR);
                    onBufferingEnd();
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy used by the service. Calls are one-way, so the service never waits for
         * the listener.
         */
        private static class Proxy implements IOnBufferingListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onBufferingStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The null reply with FLAG_ONEWAY makes transact return once the call is
                    // queued, without waiting for onBufferingStart to run.
                    remote.transact(Stub.TRANSACTION_onBufferingStart, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // data is recycled in finally, so it is returned even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onBufferingEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This is one-way like start: the service does not wait for onBufferingEnd,
                    // and errors in it never come back.
                    remote.transact(Stub.TRANSACTION_onBufferingEnd, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
