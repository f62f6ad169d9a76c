/*
 * Handles a Volley failure of the SKU-details request: it switches the dialog to its result step
 * with a generic preparation-error message and sets RESPONSE_CODE to 3 for the calling app.
 */
package us.fc2.app.vending;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

class SkuDetailsErrorListener implements Response.ErrorListener {

    final PurchaseDialogActivity activity;

    SkuDetailsErrorListener(PurchaseDialogActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d("PurchaseDialogActivity", "+ onErrorResponse(VolleyError)");

        activity.showStep(3);
        activity.showCompleteMessage(R.string.generic_purchase_prepare_error);
        // This differs from a parse failure in SkuDetailsListener, which records 6 instead.
        activity.resultIntent.putExtra("RESPONSE_CODE", 3);
    }
}
