/*
 * Turns the server's reply to a purchase request into the purchase dialog's final state. Volley
 * passes the raw body to onResponse, which forwards it to handleResponse. handleResponse moves the
 * dialog to step 3, parses the text with Gson as a PurchaseResponse, and maps its error code to a
 * message and a RESPONSE_CODE extra on the activity's shared result intent. It then sets that
 * intent as the activity result with RESULT_OK, so the outcome is carried in the extras rather
 * than in the result code.
 */
package us.fc2.app.vending;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.R;
import us.fc2.app.vending.entity.Purchase;
import us.fc2.app.vending.response.PurchaseResponse;

class PurchaseResponseListener implements Response.Listener<String> {

    final PurchaseDialogActivity activity;
    PurchaseResponseListener(PurchaseDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String rawText) {
        handleResponse(rawText);
    }

    public void handleResponse(String rawText) {
        Log.d("PurchaseDialogActivity", "+ onResponse(String)");
        Log.d("PurchaseDialogActivity", "  purchase : "+ rawText);
        activity.showStep(3);
        try {
            Gson gson = new Gson();
            PurchaseResponse parsed = gson.fromJson(rawText, PurchaseResponse.class);
            // Server codes map to response codes as follows: 0 gives 0, 8001 gives 4, 5002 and
            // 5003 give 7, and 8003, 4001 and every other code give 6. For example, an errorCode
            // of 4001 shows the unavailable-item text and stores 6.
            switch (parsed.getCode()) {
            case 0: // success
                Purchase p = parsed.getPurchase();
                // The purchase data is rebuilt from the parsed fields by toJsonString, in its own
                // fixed key order, and is not copied from rawText.
                String purchaseJson = p.toJsonString();
                Log.d("PurchaseDialogActivity", "  create json : "+ purchaseJson);
                activity.resultIntent.putExtra("INAPP_PURCHASE_DATA", purchaseJson);
                final String signature = parsed.getSignature();
                activity.resultIntent.putExtra("INAPP_DATA_SIGNATURE", signature);
                activity.resultIntent.putExtra("RESPONSE_CODE", 0);
                activity.showCompleteMessage(R.string.direct_purchase_success);
                break;
            case 8001:
                activity.showCompleteMessage(R.string.item_unavailable_message);
                activity.resultIntent.putExtra("RESPONSE_CODE", 4);
                break;
            case 8003: // not enough points
                activity.showCompleteMessage(R.string.not_enough_points);
                activity.resultIntent.putExtra("RESPONSE_CODE", 6);
                break;
            case 4001:
                activity.showCompleteMessage(R.string.item_unavailable_message);
                activity.resultIntent.putExtra("RESPONSE_CODE", 6);
                break;
            case 5002:
                activity.showCompleteMessage(R.string.item_already_purchased_message);
                activity.resultIntent.putExtra("RESPONSE_CODE", 7);
                break;
            case 5003:
                activity.showCompleteMessage(R.string.item_already_purchased_message);
                activity.resultIntent.putExtra("RESPONSE_CODE", 7);
                break;
            default: // misc error
                activity.showCompleteMessage(R.string.generic_purchase_prepare_error);
                activity.resultIntent.putExtra("RESPONSE_CODE", 6);
                break;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            activity.showCompleteMessage(R.string.generic_purchase_prepare_error);
            activity.resultIntent.putExtra("RESPONSE_CODE", 6);
        }
        // Reached after either the switch or the catch, so the result is set with whichever extras
        // were written above.
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
    }
}
