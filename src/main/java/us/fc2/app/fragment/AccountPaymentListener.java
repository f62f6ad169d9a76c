/*
 * API callback that turns a payment response into a screen. A response without errors starts
 * EasyPaymentActivity with two extras: the page URL given at construction and the response's raw
 * text. An error response makes the owner show its payment error instead. Once the fragment is
 * detached, nothing reaches the screen.
 */
package us.fc2.app.fragment;

import android.content.Intent;
import android.util.Log;

import javax.net.ssl.HttpsURLConnection;

import us.fc2.app.EasyPaymentActivity;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiResponse;

class AccountPaymentListener implements ApiCallback {
    final AccountFragment owner;
    final String url;

    AccountPaymentListener(AccountFragment fragment, String url) {
        owner = fragment;
        this.url = url;
    }

    @Override
    public void onResult(final ApiResponse response) {
        Log.d("AccountFragment", "onResponseReceived(ApiResponse)");
        // This is a static setting, so every HttpURLConnection opened afterwards in the process
        // follows redirects; it is applied even when the fragment is detached.
        HttpsURLConnection.setFollowRedirects(true);
        if (owner.getActivity() != null) {
            owner.setLoading(0);
            Log.d("AccountFragment", "  User ID : " + response.getUserId());
            Log.d("AccountFragment", "  Message : " + response.getMessage());
            Log.d("AccountFragment", response.getRawText());

            // show error
            if (response.hasError()) {
                owner.showPaymentError();
                return;
            }

            // open the payment page
			Intent intent = new Intent(owner.getActivity(), EasyPaymentActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("source", response.getRawText());
            owner.startActivity(intent);
        }
    }
}
