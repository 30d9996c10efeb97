package com.zenbefen.android.lib_hogeview.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when the audio service stops, so clients release their binding.
 */
public interface IOnStopServiceListener extends IInterface {

    void onStopService() throws RemoteException;

    /**
     * Callback side: subclass it in the client, hand it to IMusicPlayerBridge, and the service calls
     * back through the binder.
     */
    abstract class Stub extends Binder implements IOnStopServiceListener {
        static final String DESCRIPTOR = "com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener";
        static final int TRANSACTION_onStopService = FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process gives the Stub itself; any other binder gets a Proxy. Null
         * gives null.
         */
        public static IOnStopServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IOnStopServiceListener) {
                return (IOnStopServiceListener) iInterface;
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
                case TRANSACTION_onStopService:
                    data.enforceInterface(DESCRIPTOR);
                    onStopService();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy used by the service. Calls are one-way, so the service never waits for
         * the listener.
         */
        private static class Proxy implements IOnStopServiceListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_onStopService, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
