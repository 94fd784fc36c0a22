package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {

    void t1(String[] tables) throws RemoteException;

    /**
     * Receiving side: a local object that turns incoming transactions into t1 calls.
     */
    abstract class a_3 extends Binder implements IMultiInstanceInvalidationCallback {

        private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationCallback";

        public a_3() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object directly when the binder lives in this process, and otherwise
         * wraps it in a proxy that sends calls over IPC.
         */
        public static IMultiInstanceInvalidationCallback B(final IBinder binder) {
            if (binder == null) return null;
            final IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMultiInstanceInvalidationCallback)
                return (IMultiInstanceInvalidationCallback) iInterface;
            else return new a_4(binder);
        }

        public static IMultiInstanceInvalidationCallback u0() {
            return a_4.b;
        }

        @Override
        public boolean onTransact(final int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the first call code carries t1; the interface query returns the descriptor, and
            // any other code is passed to Binder.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller wrote a different interface token, so mismatched clients are
            // rejected before the array is read.
            data.enforceInterface(DESCRIPTOR);
            this.t1(data.createStringArray());
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class a_4 implements IMultiInstanceInvalidationCallback {

            /**
             * Optional fallback used when a transaction cannot be sent; it stays null unless
             * assigned elsewhere.
             */
            public static IMultiInstanceInvalidationCallback b;
            public IBinder a;

            public a_4(final IBinder remote) {
                this.a = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public void t1(String[] tables) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(a_3.DESCRIPTOR);
                    data.writeStringArray(tables);
                    // One-way call: there is no reply parcel and the caller does not wait for the
                    // receiver.
                    boolean _status = a.transact(IBinder.FIRST_CALL_TRANSACTION, data,

                            null, IBinder.FLAG_ONEWAY);
                    if (_status == false
                            && a_3.u0() != null) {
                        a_3.u0().t1(tables);
                        return;
                    }
                } finally {
                    // The parcel goes back to the pool on every path, including the fallback
                    // return.
                    data.recycle();
                }
            }
        }
    }
}
