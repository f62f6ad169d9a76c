/*
 * Callback for the registration request sent by SignUpFragment. A null response skips straight to
 * re-enabling submit. An error response shows the mapped errors. A success opens the activation
 * dialog and stores the typed mail address, which the sign-in screen reads to prefill its field.
 */
package us.fc2.app.fragment;

import android.util.Log;

import us.fc2.app.R;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiResponse;

class SignUpApiListener implements ApiCallback {
    final SignUpFragment owner;

    SignUpApiListener(SignUpFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(ApiResponse response) {
        if (response != null) {
            Log.d("SignUpFragment", response.toString());
            // The dialogs need an attached fragment; the address is stored either way.
            if (response.hasError()) {
                if (owner.getActivity() != null) {
                    owner.showErrors(response.getErrors());
                }
            }
            else {
                if (owner.getActivity() != null) {
                    owner.showActivationDialog();
                }

                // save the mail address
                String mailAddress = owner.idField.getText().toString();
                owner.preferences.putString(R.string.pref_key_fc2_mail_address, mailAddress);
            }
        }
        // Reached on every path, including a null response.
        owner.setSubmitEnabled(true);
    }
}
