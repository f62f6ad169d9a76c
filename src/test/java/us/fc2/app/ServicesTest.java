/*
 * Checks the app's bound services by calling them as another app would: raw transact calls with
 * parcels, laid out as AIDL proxies write them. Licensing answers through a callback binder.
 * Billing answers plain ints or Bundles that the helpers call and bundle unpack. Purchases run
 * through PurchaseDialogActivity, which signs in, confirms and reports in its result intent. Every
 * test starts the server in setUp, and its givePurchase and givePoints calls set up the account
 * state that later calls observe.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import us.fc2.app.vending.InAppBillingService;
import us.fc2.app.vending.PurchaseDialogActivity;
import us.fc2.licensing.LicenseResultListener;
import us.fc2.vending.billing.IInAppBillingService;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The account the billing tests sign in with, and the one the server gives purchases and
     * points to.
     */
    private static final String MAIL = "buyer@example.com";
    /**
     * The calling package named in every licensing and billing request.
     */
    private static final String GAME = "com.example.blockpuzzle";
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    /** Binds the service as another app does, through the manifest's action. */
    private IBinder bind(String action) {
        Intent intent = new Intent(action);
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(name);
            return Robolectric.buildService(type, intent).create().get().onBind(intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The binder as another process sees it: every call crosses onTransact as parcels. */
    private static IBinder remote(IBinder service) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        IBinder licensing = bind("us.fc2.vending.licensing.ILicensingService");
        List<Object[]> results = new ArrayList<>();
        // asBinder returns this Stub, so the service's call to onResult runs in this process and
        // fills results.
        LicenseResultListener.Stub listener = new LicenseResultListener.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(int code, String signedData, String signature) {
                results.add(new Object[]{code, signedData});
            }
        };
        // Parcel layout for transaction 1: interface token, nonce 42, package name, callback
        // binder. The reply parcel goes unread because the answer arrives through onResult.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("us.fc2.vending.licensing.ILicensingService");
        data.writeLong(42L);
        data.writeString(GAME);
        data.writeStrongBinder(listener);
        licensing.transact(1, data, Parcel.obtain(), 0);
        Screen.waitFor(() -> !results.isEmpty());
        assertEquals(1, results.get(0)[0]);
        // The signed data starts with the result code, the nonce and the package, separated by
        // pipes: "1|42|com.example.blockpuzzle|".
        assertTrue(((String) results.get(0)[1]).startsWith("1|42|" + GAME + "|"));
    }

    /** Calls the billing binder as another app's AIDL proxy does: an in Bundle is a flag and its parcel. */
    private static Parcel call(IBinder billing, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IInAppBillingService.DESCRIPTOR);
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof Bundle) {
                data.writeInt(1);
                ((Bundle) arg).writeToParcel(data, 0);
            } else {
                data.writeString((String) arg);
            }
        }
        billing.transact(code, data, reply, 0);
        // Throws if the service wrote an exception header. Otherwise it leaves the parcel at the
        // return value the caller reads next.
        reply.readException();
        return reply;
    }

    /** Reads a returned Bundle as an AIDL proxy does. */
    private static Bundle bundle(Parcel reply) {
        // A leading 0 means the service returned a null Bundle.
        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
    }

    @Test
    public void billingAnswersThroughParcels() throws Exception {
        // Billing calls need a signed-in account. Screen.signIn waits until the account id is
        // stored.
        Screen.signIn(MAIL);
        IBinder billing = remote(bind("us.fc2.vending.billing.InAppBillingService.BIND"));
        // Transaction 1 with version 3 and "inapp" answers 0. With "subs" it answers 3, and with
        // version 2 it answers 5.
        assertEquals(0, call(billing, 1, 3, GAME, "inapp").readInt());
        assertEquals(3, call(billing, 1, 3, GAME, "subs").readInt());
        assertEquals(5, call(billing, 1, 2, GAME, "inapp").readInt());

        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(List.of("no_ads")));
        Bundle details = bundle(call(billing, 2, 3, GAME, "inapp", skus));
        assertEquals(0, details.getInt("RESPONSE_CODE"));
        assertEquals(1, details.getStringArrayList("DETAILS_LIST").size());
        assertTrue(details.getStringArrayList("DETAILS_LIST").get(0).contains("\"productId\":\"no_ads\""));

        // Transaction 3 returns a BUY_INTENT whose saved intent must resolve to
        // PurchaseDialogActivity.
        Bundle buy = bundle(call(billing, 3, 3, GAME, "no_ads", "inapp", "payload"));
        PendingIntent pending = buy.getParcelable("BUY_INTENT");
        assertEquals(PurchaseDialogActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shadowOf(pending).getSavedIntent(), 0).activityInfo.name);

        // No purchase yet, so the owned-data list is empty.
        assertTrue(bundle(call(billing, 4, 3, GAME, "inapp", null)).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        String token = server.givePurchase(MAIL, GAME, "no_ads");
        Bundle owned = bundle(call(billing, 4, 3, GAME, "inapp", null));
        // Each entry is reduced to its productId when it holds JSON. A plain "no_ads" has no match
        // and passes through unchanged.
        assertEquals(List.of("no_ads"), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").stream()
                .map(s -> s.replaceAll(".*\"productId\":\"([^\"]+)\".*", "$1")).collect(java.util.stream.Collectors.toList()));
        // Consuming the token answers 0 the first time and 8 the second. The owned list is then
        // empty again.
        assertEquals(0, call(billing, 5, 3, GAME, token).readInt());
        assertEquals(8, call(billing, 5, 3, GAME, token).readInt());
        assertTrue(bundle(call(billing, 4, 3, GAME, "inapp", null)).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    /**
     * Runs a purchase of coins_100 the way a user would: sign in inside the dialog, wait for the
     * confirm panel with its name and "30 pt" price, tap buy, and wait for the completed panel.
     * The result intent is checked by the caller.
     */
    private PurchaseDialogActivity buy() {
        Intent intent = new Intent("us.fc2.vending.billing.PURCHASE").setClassName(RuntimeEnvironment.getApplication(),
                        PurchaseDialogActivity.class.getName())
                .putExtra("package_name", GAME).putExtra("sku", "coins_100").putExtra("item_type", "inapp")
                .putExtra("developer_payload", "order-7");
        PurchaseDialogActivity dialog = Robolectric.buildActivity(PurchaseDialogActivity.class, intent).setup().get();
        View root = dialog.getWindow().getDecorView();
        Screen.type(root, R.id.field_fc2_id, MAIL);
        Screen.type(root, R.id.field_password, "secret");
        root.findViewById(R.id.btn_sign_in).performClick();
        Screen.waitFor(() -> root.findViewById(R.id.container_confirm).getVisibility() == View.VISIBLE);
        assertEquals("100 coins", ((TextView) root.findViewById(R.id.text_item_name)).getText().toString());
        assertEquals("30 pt", ((TextView) root.findViewById(R.id.text_price)).getText().toString());
        root.findViewById(R.id.btn_buy).performClick();
        Screen.waitFor(() -> root.findViewById(R.id.container_completed).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void purchaseDialogIsRefusedWithoutPoints() {
        PurchaseDialogActivity dialog = buy();
        // With no points given the result code is 6, and the panel shows the shortfall message.
        assertEquals(6, shadowOf(dialog).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
        assertEquals("Not enough points.", ((TextView) dialog.findViewById(R.id.text_complete_message)).getText().toString());
    }

    @Test
    public void purchaseDialogBuysWithPointsAndRefusesTwice() {
        // 100 points cover the 30 pt price shown by buy().
        server.givePoints(MAIL, 100);
        PurchaseDialogActivity dialog = buy();
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("\"developerPayload\":\"order-7\""));
        assertNotNull(result.getStringExtra("INAPP_DATA_SIGNATURE"));
        assertEquals("Purchase complete.", ((TextView) dialog.findViewById(R.id.text_complete_message)).getText().toString());

        // Buying the same item again answers 7. That differs from the 6 returned without points,
        // so this refusal is for the repeat purchase.
        assertEquals(7, shadowOf(buy()).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }
}
