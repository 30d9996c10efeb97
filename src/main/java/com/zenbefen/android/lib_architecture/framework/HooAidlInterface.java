/*
 * Carries a named expand-method call across a binder. The Proxy parcels the method name, the
 * arguments and the callback's binder. The Stub's onTransact checks the token, reads them back and
 * runs the subclass's callHooExpandMethod. Both sides must use the same DESCRIPTOR, transaction
 * code and argument order, or calls from the other side fail. The callback crosses as a binder and
 * is rebuilt through HooAidlCallback.Stub.asInterface, so answers travel back the same way.
 */
package com.zenbefen.android.lib_architecture.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The mini-program service's interface: runs an expand method by name and answers through the
 * given {@link HooAidlCallback}.
 */
public interface HooAidlInterface extends IInterface {

    void callHooExpandMethod(String methodName, String arguments, HooAidlCallback callback) throws RemoteException;

    /**
     * Server side, returned from HooService.onBind. asInterface gives the Stub itself in this
     * process and a Proxy for a binder of another process.
     */
    abstract class Stub extends Binder implements HooAidlInterface {

        /**
         * writeInterfaceToken writes this token and enforceInterface compares it, so it must be
         * identical in every process that uses the interface.
         */
        static final String DESCRIPTOR = "com.zenbefen.android.lib_architecture.framework.HooAidlInterface";

        /**
         * With one method there is one code. A new method needs a new code that both Stub and
         * Proxy use.
         */
        static final int TRANSACTION_callHooExpandMethod = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this Stub lets queryLocalInterface find it, which is how asInterface
            // skips parceling within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static HooAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only for a binder living in this process, so local calls go
            // straight to the Stub.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof HooAidlInterface) {
                return (HooAidlInterface) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the Proxy writes them: name, arguments, callback binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_callHooExpandMethod) {
                data.enforceInterface(DESCRIPTOR);
                String methodName = data.readString();
                String arguments = data.readString();
                // A null callback is sent as a null binder, and asInterface turns it back into
                // null for the implementation.
                HooAidlCallback callback = HooAidlCallback.Stub.asInterface(data.readStrongBinder());
                callHooExpandMethod(methodName, arguments, callback);
                // This lets the Proxy's readException return normally after a successful call.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HooAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callHooExpandMethod(String methodName, String arguments, HooAidlCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(methodName);
                    data.writeString(arguments);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: the caller blocks until onTransact
                    // returns, and readException rethrows an exception written into the reply.
                    remote.transact(TRANSACTION_callHooExpandMethod, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally gives both parcels back even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
