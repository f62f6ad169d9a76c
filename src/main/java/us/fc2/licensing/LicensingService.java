/*
 * Server side of a Binder license-check service. Stub attaches itself under its descriptor, so a
 * query for that descriptor on this binder in the same process returns it directly. Incoming
 * transaction code 1 is unpacked and passed to checkLicense, together with the caller's callback,
 * which is wrapped through LicenseResultListener.Stub.asInterface.
 */
package us.fc2.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface LicensingService extends IInterface {

    abstract class Stub extends Binder implements LicensingService {
        public Stub () {
            attachInterface(this, "us.fc2.vending.licensing.ILicensingService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (i) {
                case 1:
                    data.enforceInterface("us.fc2.vending.licensing.ILicensingService");
                    // Read order must match the sender's write order: a long nonce, the package
                    // name, then the listener binder.
                    checkLicense(data.readLong(), data.readString(), LicenseResultListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                // The platform's interface-descriptor query, answered with this service's
                // descriptor.
                case 1598968902:
                    reply.writeString("us.fc2.vending.licensing.ILicensingService");
                    break;
                default:
                    result = super.onTransact(i, data, reply, flags);
                    break;
            }
            return result;
        }
    }

    public abstract void checkLicense(long nonce, String packageName, LicenseResultListener resultListener);
}
