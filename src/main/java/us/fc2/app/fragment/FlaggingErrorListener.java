/*
 * Volley error callback for the report request: it shows a send-failure dialog, clears the sending
 * flag so the user can retry, and re-enables the form.
 */
package us.fc2.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

class FlaggingErrorListener implements Response.ErrorListener {
    final FlaggingFragment fragment;

    FlaggingErrorListener(FlaggingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.showError(R.string.error_failed_to_send);
        fragment.sending = false;
        fragment.setLoading(FlaggingFragment.FORM_VIEW);
    }
}
