/*
 * Handles the SKU-details reply: it fills the confirmation views from the JSON and shows the
 * confirm step, or on malformed JSON shows the result step with an error message and RESPONSE_CODE
 * 6.
 */
package us.fc2.app.vending;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.R;

class SkuDetailsListener implements Response.Listener<String> {

    final PurchaseDialogActivity activity;

    SkuDetailsListener(PurchaseDialogActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // This delegates to a public method so the same handling can also be called directly.
        handleSkuDetails(response);
    }

    public void handleSkuDetails(String response) {
        Log.d("PurchaseDialogActivity", "+ onResponse(String)");

        Log.d("PurchaseDialogActivity", "  getSkuDetails : " + response);

        try {
            activity.showSkuDetails(response);
            // The confirm step is shown only after the views were filled, so a parse failure never
            // shows a half-filled confirmation.
            activity.showStep(2);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            activity.showCompleteMessage(R.string.generic_purchase_prepare_error);
            activity.resultIntent.putExtra("RESPONSE_CODE", 6);
            activity.showStep(3);
        }
    }
}
