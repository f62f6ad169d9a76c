/*
 * Volley success callback for account requests. A body containing the text error_code is read as a
 * common API response: an authorization error opens the sign-in dialog, any other error opens the
 * cannot-get-data dialog, and no error gives a short toast. Any other body is parsed as the
 * account, then shown and saved.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;

import us.fc2.app.R;
import us.fc2.app.model.Account;
import us.fc2.app.model.CommonApiResponse;

class AccountResponseListener implements Response.Listener<String> {
    final AccountFragment owner;

    AccountResponseListener(AccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        Log.d("AccountFragment", "+ onResponse(String)");
        Log.d("AccountFragment", response);

        owner.setLoading(0);
        final Gson gson = new Gson();
        // This is a plain substring test, so any body containing error_code anywhere takes this
        // branch, even one whose account data merely includes that text.
        if (response.contains("error_code")) {
            CommonApiResponse r = gson.fromJson(response, CommonApiResponse.class);
            if (r.hasError()) {
                if (r.isAuthorizationError()) {
                    // re-auth
                    final SignInDialogFragment fragment = SignInDialogFragment.newInstance();
                    fragment.show(owner.getChildFragmentManager(), "");
                }
                else {
                    owner.showErrorDialog(R.string.error_cannot_get_the_data);
                }
            }
            else {
                Toast.makeText(owner.getActivity(), R.string.info_post_the_comment, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // The views and point balance are refreshed from the new account before it is saved
            // with the activity as context.
            owner.account = gson.fromJson(response, Account.class);
            owner.refreshAccountView();
            owner.showPoints(Integer.toString(owner.account.getPointBalance()));
            owner.account.save(owner.getActivity());
        }
    }
}
