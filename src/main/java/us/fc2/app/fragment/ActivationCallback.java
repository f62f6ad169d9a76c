package us.fc2.app.fragment;

import android.os.Bundle;
import android.util.Log;

import us.fc2.app.R;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiResponse;

/**
 * Handles the result of the activation API call.
 */
class ActivationCallback implements ApiCallback {
	/**
	 * The fragment is held only to reach its preferences, host and UI helpers; this callback keeps
	 * no state of its own.
	 */
	final ActivationFragment fragment;

	ActivationCallback(ActivationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponse response) {
		// response.toString() holds the tokens, so only the outcome is logged.
		Log.d("ActivationFragment", "  has error : " + response.hasError());

		// Tokens and the user ID are saved on every success, even when there is no host or
		// activity to notify afterwards.
		if (!response.hasError()) {
			// Save tokens.
			fragment.preferences.putString(R.string.pref_key_portal_token, response.getPortalToken());
			fragment.preferences.putString(R.string.pref_key_general_token, response.getConsumerToken());
			fragment.preferences.putString(R.string.pref_key_fc2_id, Long.toString(response.getUserId()));

			if (fragment.host != null) {
				Bundle args = new Bundle();
				args.putInt("status", 200);
				args.putString("consumerToken", response.getConsumerToken());
				args.putLong("fc2Id", response.getUserId());

				// A host is only notified while an activity is attached; otherwise the fragment is
				// just dismissed.
				if (fragment.getActivity() != null) {
					fragment.host.handleArguments(args);
				} else {
					fragment.dismissFragment();
				}
			} else {
				fragment.dismissFragment();
			}
		} else if (fragment.getActivity() != null) {
			// Errors are shown only while the fragment is attached.
			fragment.showErrors(response.getErrors());
		}
		// Runs on both the success and error paths, so the buttons never stay disabled after a
		// result.
		fragment.setButtonsEnabled(true);
	}
}
