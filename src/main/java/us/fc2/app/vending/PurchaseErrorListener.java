/*
 * Reacts to a failed Volley request for the purchase dialog: it switches the dialog to step 3,
 * shows the generic purchase-preparation error, and puts response code 3 into the activity's
 * result intent.
 */
package us.fc2.app.vending;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

class PurchaseErrorListener implements Response.ErrorListener {

    final PurchaseDialogActivity activity;
    PurchaseErrorListener(PurchaseDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("PurchaseDialogActivity", "+ onErrorResponse(VolleyError)");
        activity.showStep(3);
        activity.showCompleteMessage(R.string.generic_purchase_prepare_error);
        activity.resultIntent.putExtra("RESPONSE_CODE", 3);
    }
}
