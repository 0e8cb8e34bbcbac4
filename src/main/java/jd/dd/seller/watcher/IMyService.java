/*
 * Defines a Binder interface with one call that takes no arguments and returns nothing. The Stub
 * receives transactions in the serving process and dispatches them to its own getMessage. The
 * Proxy in the calling process packs each call into a Parcel and sends it through the remote
 * IBinder. asInterface returns the local object when the binder lives in the same process and
 * wraps it in a Proxy otherwise. Both sides must share the descriptor string and transaction code,
 * or the call is rejected.
 */
package jd.dd.seller.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyService extends IInterface {
    abstract class Stub extends Binder implements IMyService {
        /**
         * Written as the interface token by the Proxy and checked by onTransact, and registered
         * with attachInterface so queryLocalInterface can find the local object.
         */
        private static final String DESCRIPTOR = "jd.dd.seller.watcher.IMyService";
        static final int TRANSACTION_getMessage = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IMyService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMyService.Stub.DESCRIPTOR;
            }

            public void getMessage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMyService.Stub.DESCRIPTOR);
                    // Flags 0 makes the call synchronous, and readException rethrows any exception
                    // the serving side wrote into the reply.
                    this.mRemote.transact(TRANSACTION_getMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IMyService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IMyService)) ? new Proxy(iBinder) : (IMyService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getMessage:
                    data.enforceInterface(DESCRIPTOR);
                    getMessage();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void getMessage() throws RemoteException;
}
