/*
 * Parses the report request's reply with Gson as a CommonApiResponse. An authorization error opens
 * the sign-in dialog, while any other API error or unparsable JSON shows the failure dialog.
 * Success shows a toast and closes the form. In every case the sending flag is cleared first and
 * the form is re-enabled last.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.R;
import us.fc2.app.model.CommonApiResponse;

class FlaggingResponseListener implements Response.Listener<String> {
    final FlaggingFragment fragment;

    FlaggingResponseListener(FlaggingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    /** リクエストの結果に応じて各種処理を行う */
    public void handleResponse(String response) {
        Log.d("FlaggingFragment", "  response : " + response);
        // Cleared before parsing, so every branch below, including the JSON error, allows another
        // send.
        fragment.sending = false;
        Gson gson = new Gson();
        try {
            final CommonApiResponse apiResponse
                    = gson.fromJson(response, CommonApiResponse.class);
            if (apiResponse.hasError()) {
                if (apiResponse.isAuthorizationError()) {
                    SignInDialogFragment.newInstance()
                            .show(fragment.getChildFragmentManager(), "");
                } else {
                    fragment.showError(R.string.error_failed_to_send);
                }
            } else {
                // 報告の送信に成功したら通知して、画面を閉じる
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(),
                            R.string.info_message_sent, Toast.LENGTH_SHORT)
                            .show();
                    fragment.close();
                }
            }
        } catch (JsonSyntaxException exception) {
            fragment.showError(R.string.error_failed_to_send);
        }
        fragment.setLoading(FlaggingFragment.FORM_VIEW);
    }
}
