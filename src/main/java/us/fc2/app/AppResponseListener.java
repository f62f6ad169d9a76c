/*
 * Handles the text reply to an order request from the detail screen. The reply is parsed with Gson
 * into a CommonApiResponse. An authorization error opens the sign-in dialog, other errors show an
 * error dialog, and success reloads the app's data. Installing is turned back on after parsing,
 * whatever the outcome.
 */
package us.fc2.app;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import us.fc2.app.fragment.SignInDialogFragment;
import us.fc2.app.model.CommonApiResponse;

class AppResponseListener implements Response.Listener<String> {

    final AppDetailActivity activity;

    AppResponseListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        parseOrderResponse(response);
    }

    public void parseOrderResponse(String response) {
        Log.d("AppDetailsActivity", response);

        Gson gson = new Gson();
        try {
            CommonApiResponse payload = gson.fromJson(response, CommonApiResponse.class);
            if (payload.hasError()) {
                int responseCode = payload.getResponseCode();

                // An authorization error is handled before the response code is checked, and it
                // opens the sign-in dialog instead of an error message.
                if (payload.isAuthorizationError()) {
                    SignInDialogFragment dialog = SignInDialogFragment.newInstance();
                    dialog.show(activity.getSupportFragmentManager(), "");
                } else {
                    // Code 8003 gets the not-enough-points message. Every other non-authorization
                    // code falls back to the generic message.
                    if (responseCode == 8003) {
                        activity.showErrorDialog(R.string.not_enough_points);
                    } else {
                        activity.showErrorDialog(R.string.error_cannot_get_the_data);
                    }
                }
            } else {
                // On success the app is requested again by id, so the screen picks up the new
                // state. The toast appears only when the held app has a nonzero price, so free
                // installs show no toast.
                activity.requestAppById(activity.appId);

                if (activity.app.getPrice() != 0) {
                    Toast.makeText(activity, R.string.info_purchase_successful, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JsonSyntaxException e) {
            activity.showErrorDialog(R.string.error_cannot_get_the_data);
        }

        // Runs after both the parsed path and the malformed-JSON path, so either one leaves
        // installing enabled again.
        activity.setInstallEnabled(true);
    }
}
