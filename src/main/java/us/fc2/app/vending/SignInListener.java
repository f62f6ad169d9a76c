/*
 * Receives the portal sign-in result for PurchaseDialogActivity. On success it stores the portal
 * token, general token, numeric user id and mail address in preferences, where InAppBillingService
 * later reads the token and id. It then moves the flow on by requesting the SKU details. On
 * failure it shows the returned errors and puts the sign-in form back.
 */
package us.fc2.app.vending;

import com.google.android.gms.analytics.HitBuilders;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiResponse;

class SignInListener implements ApiCallback {

    final PurchaseDialogActivity activity;

    SignInListener(PurchaseDialogActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponse response) {
        if (response != null && !response.hasError()) {
            String portalToken = response.getPortalToken();
            String token = response.getConsumerToken();
            // The numeric user id is stored as decimal text; for example, 12345 becomes "12345".
            String fc2Id = Long.toString(response.getUserId());

            activity.preferences.putString(R.string.pref_key_portal_token, portalToken);
            activity.preferences.putString(R.string.pref_key_general_token, token);
            activity.preferences.putString(R.string.pref_key_fc2_id, fc2Id);

            // Saving the address makes onCreate lock the mail field to this account on later
            // purchases.
            String mailAddress = activity.mailField.getText().toString();
            activity.preferences.putString(R.string.pref_key_fc2_mail_address, mailAddress);

            AppStore.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PurchaseDialogActivity").setAction("Sign in").setLabel("Successfully sign in.")
                    .build());

            // SKUの情報取得を要求
            activity.requestSkuDetails();
        } else {

            if (response != null) {
                activity.showSignInErrors(response.getErrors());
                // When hasError is true, this expects at least one error in the list, because only
                // the first is sent to tracking.
                ApiResponse.ApiError e = response.getErrors().get(0);
                AppStore.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PurchaseDialogActivity").setAction("Sign in").setLabel("Error" + e.toString())
                        .build());
            }

            // A null response skips the error text and just shows the sign-in form again.
            activity.showStep(1);
        }
    }
}
