/*
 * Volley error callback for the account request: while the fragment is attached it passes 0 to
 * setLoading and shows the cannot-get-data dialog, and a detached fragment gets only the debug
 * log.
 */
package us.fc2.app.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

class AccountErrorListener implements Response.ErrorListener {
    final AccountFragment owner;

    AccountErrorListener(AccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("AccountFragment", "+ onErrorResponse(VolleyError)");
        if (owner.getActivity() != null) {
            owner.setLoading(0);
            owner.showErrorDialog(R.string.error_cannot_get_the_data);
        }
    }
}
