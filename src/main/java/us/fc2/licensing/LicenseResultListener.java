/*
 * Binder IPC contract for delivering a license result through a single onResult(int, String,
 * String) callback. Stub.asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in Proxy. Proxy marshals the call as one-way transaction code 1,
 * and Stub.onTransact unpacks code 1 in the same int, string, string order before calling
 * onResult. The descriptor string must be identical on both sides or enforceInterface rejects the
 * call.
 */
package us.fc2.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface LicenseResultListener extends IInterface {

    abstract class Stub extends Binder implements LicenseResultListener {
        /**
         * A null binder gives null; a binder from another process gets a fresh Proxy on each call.
         */
        public static LicenseResultListener asInterface(IBinder binder) {
            LicenseResultListener resultListener = null;
            if (binder != null) {
                IInterface local = binder.queryLocalInterface("us.fc2.vending.licensing.ILicenseResultListener");
                if (local != null && (local instanceof LicenseResultListener)) {
                    resultListener = (LicenseResultListener) local;
                } else {
                    resultListener = new Proxy(binder);
                }
            }
            return resultListener;
        }

        @Override
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean flag = true;
            switch (i) {
                case 1:
                    data.enforceInterface("us.fc2.vending.licensing.ILicenseResultListener");
                    onResult(data.readInt(), data.readString(), data.readString());
                    break;
                // The platform's interface-descriptor query, answered by writing this interface's
                // descriptor into the reply.
                case 1598968902:
                    reply.writeString("us.fc2.vending.licensing.ILicenseResultListener");
                    break;
                default:
                    flag = super.onTransact(i, data, reply, flags);
                    break;
            }
            return flag;
        }

        private static class Proxy implements LicenseResultListener {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int i, String data, String post) throws RemoteException {
                Parcel src = Parcel.obtain();
                try {
                    src.writeInterfaceToken("us.fc2.vending.licensing.ILicenseResultListener");
                    src.writeInt(i);
                    src.writeString(data);
                    src.writeString(post);
                    // FLAG_ONEWAY returns without waiting for the remote onResult to run, which is
                    // why no reply parcel is passed.
                    remote.transact(1, src, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even when transact throws.
                    src.recycle();
                }
            }
        }
    }

    public abstract void onResult(int i, String s, String s2) throws RemoteException;
}
