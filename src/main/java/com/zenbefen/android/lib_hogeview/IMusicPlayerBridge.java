/*
 * Defines a Binder contract that lets one process drive a music player living in another: queue a
 * list of Audio items, control playback, read position, speed and buffering state, and register
 * callback listeners. Stub is the receiving side: an implementation extends it, and onTransact
 * checks the interface token, unpacks arguments from the incoming Parcel, calls the matching
 * abstract method and writes the result back. Proxy is the calling side: each method packs its
 * arguments under the same token and transaction code, calls transact on the remote binder, then
 * reads the exception header and the result in the order Stub wrote them. asInterface chooses
 * between the local object and a Proxy, and a static defaultImpl installed through setDefaultImpl
 * answers calls the remote reports as unhandled; Default answers every call with no action and
 * zero, false or null.
 */
package com.zenbefen.android.lib_hogeview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener;
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener;
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener;
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener;
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio;

import java.util.List;

/**
 * 跨进程共享播放器
 */
public interface IMusicPlayerBridge extends IInterface {

    /**
     * Replaces the player's queue; id names the list and is read back by getMusicListId. Across
     * processes the list is written with writeTypedList and rebuilt with createTypedArrayList, so
     * the receiver gets new Audio objects rather than the caller's instances, and a null list
     * arrives as null.
     */
    void setMusicList(String id, List<Audio> musicList) throws RemoteException;

    /**
     * Across processes the result is a rebuilt copy of the queue, so changing the returned list
     * does not change the player; a null list on the serving side comes back as null.
     */
    List<Audio> getMusicList() throws RemoteException;

    /**
     * May return null; over Binder a leading 1 or 0 int tells Proxy whether an Audio body follows.
     */
    Audio getMusic(int index) throws RemoteException;

    /**
     * Returns the id last handed to setMusicList, as kept by the implementation.
     */
    String getMusicListId() throws RemoteException;

    /**
     * Index into the current queue; what it holds while nothing is playing is up to the
     * implementation.
     */
    int getPlayingIndex() throws RemoteException;

    /**
     * Default returns 0 here, matching an empty queue.
     */
    int getMusicCount() throws RemoteException;

    void play() throws RemoteException;

    /**
     * The index travels as a plain int with no range check on either side of the Binder, so bounds
     * handling rests with the implementation.
     */
    void playIndex(int index) throws RemoteException;

    void playNext() throws RemoteException;

    void playPrevious() throws RemoteException;

    void pause() throws RemoteException;

    void reset() throws RemoteException;

    /**
     * The seek target is sent as a 32-bit int, while getCurrentPosition and getDuration answer
     * with long.
     */
    void setSeek(int seek) throws RemoteException;

    /**
     * Sent as a float and read back unchanged by getPlaySpeed's float reply.
     */
    void setPlaySpeed(float speed) throws RemoteException;

    float getPlaySpeed() throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    /**
     * Returned as a plain int; no range is enforced by this interface.
     */
    int getBufferedPercentage() throws RemoteException;

    /**
     * Carried over Binder as an int, 1 for true and 0 for false.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Listener methods pass the listener's binder rather than the object, so the serving side
     * receives a handle through which it can call back into the registering process.
     */
    void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    /**
     * The listener arrives as a binder handle, so matching it against an earlier registration is
     * left to the implementation.
     */
    void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;

    void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;


    /**
     * Receiving half: an object of a subclass is itself a Binder, and incoming transactions are
     * routed by onTransact to the abstract methods the subclass supplies.
     */
    abstract class Stub extends Binder implements IMusicPlayerBridge {


        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it, which is how asInterface avoids a Proxy for same-process callers.
            this.attachInterface(this, "com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
        }


        /**
         * Converts a binder received from a service connection into a usable IMusicPlayerBridge;
         * returns null for a null binder.
         */
        public static IMusicPlayerBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under the same
            // descriptor, as the Stub constructor does.
            IInterface iInterface = obj.queryLocalInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
            if (iInterface != null && iInterface instanceof IMusicPlayerBridge) {
                // Same-process case: calls go straight to the object with no parceling.
                return (IMusicPlayerBridge) iInterface;
            }
            // Cross-process case: wrap the binder so each call is marshalled through transact.
            return new Proxy(obj);
        }


        /**
         * Installs the fallback used by every Proxy when transact returns false; returns true when
         * installed, false for null, and throws on a second call once a fallback is present.
         */
        public static boolean setDefaultImpl(IMusicPlayerBridge impl) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }


        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Dispatch for every incoming call. Each case follows one order: enforceInterface to
         * reject parcels written for another interface, read arguments in the order Proxy wrote
         * them, call the method, writeNoException, then write the result. Proxy reads
         * readException before the value, so writing the result ahead of writeNoException would
         * misalign the reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // Answers the framework's interface query with the descriptor string; no token is
                // checked for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    result = true;
                    break;
                case TRANSACTION_setMusicList:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // Arguments are read in write order, string first then list; swapping them
                    // here or in Proxy would decode the list from the wrong position.
                    setMusicList(data.readString(), data.createTypedArrayList(Audio.CREATOR));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_getMusicList:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // A null list is written by writeTypedList as a -1 length, which
                    // createTypedArrayList on the calling side turns back into null.
                    List<Audio> resultList = getMusicList();
                    reply.writeNoException();
                    reply.writeTypedList(resultList);
                    result = true;
                    break;
                case TRANSACTION_getMusic:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    Audio resultMusic = getMusic(data.readInt());
                    reply.writeNoException();
                    // The 1 or 0 presence flag lets a null Audio cross the Binder; Proxy checks it
                    // before reading an Audio body.
                    if (resultMusic != null) {
                        reply.writeInt(1);
                        // Tells Audio.writeToParcel that this is a return value.
                        resultMusic.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                case TRANSACTION_getMusicListId:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    String resultId = getMusicListId();
                    reply.writeNoException();
                    reply.writeString(resultId);
                    result = true;
                    break;
                case TRANSACTION_getPlayingIndex:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    int resultIndex = getPlayingIndex();
                    reply.writeNoException();
                    reply.writeInt(resultIndex);
                    result = true;
                    break;
                case TRANSACTION_getMusicCount:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    int resultInt = getMusicCount();
                    reply.writeNoException();
                    reply.writeInt(resultInt);
                    result = true;
                    break;
                case TRANSACTION_play:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    this.play();
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_playIndex:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    this.playIndex(data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_playNext:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    playNext();
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_playPrevious:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    playPrevious();
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_pause:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    pause();
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_reset:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    reset();
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_setSeek:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    setSeek(data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_setPlaySpeed:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    setPlaySpeed(data.readFloat());
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_getPlaySpeed:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    float resultFloat = getPlaySpeed();
                    reply.writeNoException();
                    reply.writeFloat(resultFloat);
                    result = true;
                    break;
                case TRANSACTION_getCurrentPosition:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    long resultCurrentTime = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeLong(resultCurrentTime);
                    result = true;
                    break;
                case TRANSACTION_getDuration:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    long resultTotalTime = getDuration();
                    reply.writeNoException();
                    reply.writeLong(resultTotalTime);
                    result = true;
                    break;
                case TRANSACTION_getBufferedPercentage:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    int resultBufferedPercentage = getBufferedPercentage();
                    reply.writeNoException();
                    reply.writeInt(resultBufferedPercentage);
                    result = true;
                    break;
                case TRANSACTION_isPlaying:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    boolean resultPlaying = this.isPlaying();
                    reply.writeNoException();
                    // Parcel has no plain boolean write used here, so the flag is sent as 1 or 0
                    // and Proxy treats any non-zero int as true.
                    reply.writeInt(resultPlaying ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_registerOnStopListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // The caller wrote the listener's binder; asInterface on the listener Stub
                    // turns it back into a callable listener, a Proxy when the caller is another
                    // process.
                    registerOnStopListener(IOnStopServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_unregisterOnStopListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // Unregistration receives a fresh handle for the caller's binder, so removing
                    // the right entry depends on how the implementation compares listeners.
                    unregisterOnStopListener(IOnStopServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_registerOnMusicChangeListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    registerOnMusicChangeListener(IOnMusicChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_unregisterOnMusicChangeListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    unregisterOnMusicChangeListener(IOnMusicChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_registerOnBufferingListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    registerOnBufferingListener(IOnBufferingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_unregisterOnBufferingListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    unregisterOnBufferingListener(IOnBufferingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_registerOnStatusChangeListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    registerOnStatusChangeListener(IOnStatusChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_unregisterOnStatusChangeListener:
                    data.enforceInterface("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    unregisterOnStatusChangeListener(IOnStatusChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false otherwise; a false result is what triggers a Proxy's
                // defaultImpl fallback.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Every handled case sets result to true, so reaching here always reports the call as
            // handled.
            return result;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so getMusic is 3 and
         * unregisterOnStatusChangeListener is 27. Both processes must agree on this numbering;
         * inserting a new code in the middle shifts every later one and would route calls to the
         * wrong method unless both sides change together.
         */
        static final int TRANSACTION_setMusicList = (FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getMusicList = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getMusic = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getMusicListId = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPlayingIndex = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getMusicCount = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_play = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_playIndex = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_playNext = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_playPrevious = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_pause = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_reset = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setSeek = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setPlaySpeed = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getPlaySpeed = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getCurrentPosition = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getDuration = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getBufferedPercentage = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_isPlaying = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_registerOnStopListener = (FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_unregisterOnStopListener = (FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_registerOnMusicChangeListener = (FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_unregisterOnMusicChangeListener = (FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_registerOnBufferingListener = (FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_unregisterOnBufferingListener = (FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_registerOnStatusChangeListener = (FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_unregisterOnStatusChangeListener = (FIRST_CALL_TRANSACTION + 26);


        /**
         * Calling half: wraps a remote binder and turns each method into one synchronous transact
         * with a request parcel and a reply parcel.
         */
        public static class Proxy implements IMusicPlayerBridge {
            /**
             * The binder of the serving process; asBinder hands it out so the proxy can itself be
             * passed through another Parcel.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }


            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            /**
             * Returns the same descriptor that writeInterfaceToken sends and the Stub side
             * enforces.
             */
            public String getInterfaceDescriptor() {
                return "com.zenbefen.android.lib_hogeview.IMusicPlayerBridge";
            }


            /**
             * Every Proxy method uses this shape: obtain two pooled parcels, write the interface
             * token then the arguments, transact with flags 0 so the call blocks until the reply
             * arrives, read the exception header, read any result, and recycle both parcels in
             * finally so they go back to the pool even when an exception is thrown.
             */
            @Override
            public void setMusicList(String id, List<Audio> musicList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeString(id);
                    // The list goes after the id, matching the read order in onTransact.
                    data.writeTypedList(musicList);
                    // transact returns false when the remote does not handle the code; only then,
                    // and only if a fallback is installed, the call is repeated on defaultImpl and
                    // the empty reply is skipped.
                    if (!remote.transact(Stub.TRANSACTION_setMusicList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMusicList(id, musicList);
                        return;
                    }
                    // Rethrows on this side any exception the serving side wrote into the reply
                    // instead of writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public List<Audio> getMusicList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getMusicList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMusicList();
                    }
                    reply.readException();
                    // Builds new Audio objects from the reply through Audio.CREATOR; a -1 length
                    // written for a null list gives null here.
                    return reply.createTypedArrayList(Audio.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public Audio getMusic(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeInt(position);
                    // The fallback receives the original position, not the parcel, so it runs as a
                    // plain local call.
                    if (!remote.transact(Stub.TRANSACTION_getMusic, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMusic(position);
                    }
                    reply.readException();
                    // A zero flag means the remote returned null; otherwise the Audio body follows
                    // and is rebuilt through CREATOR, which must consume exactly what
                    // Audio.writeToParcel wrote.
                    return reply.readInt() != 0 ? Audio.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public String getMusicListId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getMusicListId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMusicListId();
                    }
                    reply.readException();
                    // May be null when the serving side returned null for the id.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public int getPlayingIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // When transact returns false and no fallback is installed, execution falls
                    // through to readException on a reply the remote never filled.
                    if (!remote.transact(Stub.TRANSACTION_getPlayingIndex, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPlayingIndex();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public int getMusicCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getMusicCount, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMusicCount();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // No arguments follow the token; the transaction code alone selects play on
                    // the serving side.
                    if (!remote.transact(Stub.TRANSACTION_play, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().play();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void playIndex(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // A single int argument; onTransact reads it back with readInt.
                    data.writeInt(index);
                    if (!remote.transact(Stub.TRANSACTION_playIndex, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().playIndex(index);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void playNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_playNext, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().playNext();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void playPrevious() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_playPrevious, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().playPrevious();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_pause, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pause();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_reset, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reset();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void setSeek(int time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // The seek value crosses as a 32-bit int; onTransact reads it back with
                    // readInt.
                    data.writeInt(time);
                    if (!remote.transact(Stub.TRANSACTION_setSeek, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setSeek(time);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPlaySpeed(float speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // Written with writeFloat and read with readFloat on the serving side, so the
                    // value crosses unchanged.
                    data.writeFloat(speed);
                    if (!remote.transact(Stub.TRANSACTION_setPlaySpeed, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPlaySpeed(speed);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getPlaySpeed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getPlaySpeed, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPlaySpeed();
                    }
                    reply.readException();
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public long getCurrentPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getCurrentPosition, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentPosition();
                    }
                    reply.readException();
                    // Position comes back as a long read after the exception header.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public long getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getDuration, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDuration();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public int getBufferedPercentage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_getBufferedPercentage, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBufferedPercentage();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    if (!remote.transact(Stub.TRANSACTION_isPlaying, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isPlaying();
                    }
                    reply.readException();
                    // Any non-zero int counts as true, mirroring the 1 or 0 written in onTransact.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // A null listener is written as a null binder; otherwise its binder is sent so
                    // the serving side can call back into this process.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_registerOnStopListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the listener object itself rather than its binder.
                        Stub.getDefaultImpl().registerOnStopListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    // Unregistration sends the same binder as registration, so the serving side
                    // can match the two calls by that binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_unregisterOnStopListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterOnStopListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_registerOnMusicChangeListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerOnMusicChangeListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_unregisterOnMusicChangeListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterOnMusicChangeListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_registerOnBufferingListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerOnBufferingListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_unregisterOnBufferingListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterOnBufferingListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_registerOnStatusChangeListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerOnStatusChangeListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbefen.android.lib_hogeview.IMusicPlayerBridge");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(Stub.TRANSACTION_unregisterOnStatusChangeListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterOnStatusChangeListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * Shared by every Proxy in the process. setDefaultImpl fills it once, though the field
             * is public and can also be assigned directly. While it is null, an unhandled
             * transaction gets no fallback.
             */
            public static IMusicPlayerBridge defaultImpl;
        }


        /**
         * Read by every Proxy method before falling back, so the choice of fallback is
         * process-wide rather than per proxy.
         */
        public static IMusicPlayerBridge getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }


    /**
     * Inert implementation: setters and listener methods do nothing, getters return null, 0, 0.0f
     * or false, which makes it fit as a fallback passed to setDefaultImpl.
     */
    public static class Default implements IMusicPlayerBridge {


        @Override
        public void setMusicList(String id, List<Audio> musicList) throws RemoteException {

        }


        @Override
        public List<Audio> getMusicList() throws RemoteException {
            // Null here matches what a caller would see if the remote returned no list.
            return null;
        }


        @Override
        public Audio getMusic(int position) throws RemoteException {
            return null;
        }


        @Override
        public String getMusicListId() throws RemoteException {
            return null;
        }


        @Override
        public int getPlayingIndex() throws RemoteException {
            // Zero is returned both here and for getMusicCount, so this index does not by itself
            // show that the queue is empty.
            return 0;
        }


        @Override
        public int getMusicCount() throws RemoteException {
            return 0;
        }


        @Override
        public void play() throws RemoteException {

        }


        @Override
        public void playIndex(int index) throws RemoteException {

        }


        @Override
        public void playNext() throws RemoteException {

        }


        @Override
        public void playPrevious() throws RemoteException {

        }


        @Override
        public void pause() throws RemoteException {

        }


        @Override
        public void reset() throws RemoteException {

        }


        @Override
        public void setSeek(int time) throws RemoteException {

        }


        @Override
        public void setPlaySpeed(float speed) throws RemoteException {

        }

        @Override
        public float getPlaySpeed() throws RemoteException {
            // A speed of 0 here means no player answered, not a real speed setting.
            return 0;
        }


        @Override
        public long getCurrentPosition() throws RemoteException {
            return 0;
        }


        @Override
        public long getDuration() throws RemoteException {
            return 0;
        }


        @Override
        public int getBufferedPercentage() throws RemoteException {
            return 0;
        }


        @Override
        public boolean isPlaying() throws RemoteException {
            // Reports not playing, consistent with zero position and duration.
            return false;
        }


        @Override
        public void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException {

        }


        @Override
        public void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException {

        }


        @Override
        public void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {

        }


        @Override
        public void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {

        }


        @Override
        public void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException {

        }


        @Override
        public void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException {

        }


        @Override
        public void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {

        }


        @Override
        public void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {

        }


        /**
         * There is no binder behind this object, so it cannot be written into a Parcel or passed
         * to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
