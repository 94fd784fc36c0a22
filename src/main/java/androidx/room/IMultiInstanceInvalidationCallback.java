/*
 * Binder interface for one one-way call, onInvalidation, which carries an array of table names.
 * Stub is the receiving side, and asInterface returns the local object when the binder is in the
 * same process, otherwise a Proxy around it. Proxy marshals the names into a one-way transaction.
 * Both sides use the same descriptor string, written as the interface token and checked by
 * enforceInterface.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {

    void onInvalidation(String[] tables) throws RemoteException;

    /**
     * Receiving side: a local object that turns incoming transactions into onInvalidation calls.
     */
    abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {

        private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationCallback";

        public Stub() {
            // Registers this object so queryLocalInterface in asInterface can find it in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMultiInstanceInvalidationCallback asInterface(final IBinder binder) {
            if (binder == null) return null;
            final IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Same process: calls go straight to the object without parceling.
            if (iInterface != null && iInterface instanceof IMultiInstanceInvalidationCallback)
                return (IMultiInstanceInvalidationCallback) iInterface;
            else return new Proxy(binder);
        }

        /**
         * Fallback that Proxy uses when transact returns false; null unless sDefaultImpl is set.
         */
        public static IMultiInstanceInvalidationCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(final int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the first call code carries onInvalidation; the interface query returns the descriptor, and
            // any other code is passed to Binder.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the interface token does not match the descriptor.
            data.enforceInterface(DESCRIPTOR);
            // Reads the array in the order Proxy wrote it, right after the token.
            this.onInvalidation(data.createStringArray());
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMultiInstanceInvalidationCallback {

            public static IMultiInstanceInvalidationCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onInvalidation(String[] tables) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStringArray(tables);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // passed.
                    boolean _status = mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data,

                            null, IBinder.FLAG_ONEWAY);
                    // A false status goes to the default implementation when one is set; otherwise
                    // the call ends quietly.
                    if (_status == false
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onInvalidation(tables);
                        return;
                    }
                } finally {
                    // Recycled in finally so the parcel returns to the pool even if transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
