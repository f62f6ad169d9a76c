/*
 * Declares the five billing calls and a Stub that turns incoming binder transactions into calls on
 * them. Stub.onTransact checks the caller's interface token and reads the two arguments every call
 * shares. It then reads the rest in each method's parameter order and writes a no-exception marker
 * followed by the int or Bundle result. Subclasses supply only the five methods; all parcel
 * reading and writing stays in Stub.
 */
package us.fc2.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the in-app billing service, written by hand like LicensingService. Other apps
 * call it through their AIDL proxy; transaction codes 1 to 5 follow the method order below, and a
 * Bundle travels in AIDL's form: an int flag (0 for null), then the Bundle's own parcel.
 */
public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "us.fc2.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this object straight to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 5 are left to Binder's own handling.
            if (code < 1 || code > 5) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws when the caller wrote a different token, so a mismatched
            // client fails before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // All five methods start with apiVersion and packageName, so these two are read once
            // for every code.
            int apiVersion = data.readInt();
            String packageName = data.readString();
            switch (code) {
                case 1:
                    reply.writeNoException();
                    reply.writeInt(isBillingSupported(apiVersion, packageName, data.readString()));
                    break;
                case 2: {
                    String type = data.readString();
                    // The Bundle is read only when its flag is nonzero; otherwise getSkuDetails
                    // receives null.
                    Bundle skusBundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = getSkuDetails(apiVersion, packageName, type, skusBundle);
                    reply.writeNoException();
                    writeBundle(reply, result);
                    break;
                }
                case 3: {
                    // Java evaluates arguments left to right, so the three strings are taken in
                    // parcel order as sku, type and developerPayload.
                    Bundle result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    break;
                }
                case 4: {
                    Bundle result = getPurchases(apiVersion, packageName, data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    break;
                }
                // Only code 5 can reach this branch, since the range check above already sent
                // every other code away.
                default:
                    reply.writeNoException();
                    reply.writeInt(consumePurchase(apiVersion, packageName, data.readString()));
                    break;
            }
            return true;
        }

        private static void writeBundle(Parcel reply, Bundle result) {
            if (result == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                // The return-value flag tells the Bundle it is written as a reply, so parcelables
                // inside it may release resources once written.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }
    }
}
