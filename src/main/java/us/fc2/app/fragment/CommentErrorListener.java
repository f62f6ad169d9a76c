package us.fc2.app.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

/**
 * Any network or HTTP failure from Volley shows the same generic error dialog.
 */
class CommentErrorListener implements Response.ErrorListener {

    final CommentEditorFragment fragment;

    CommentErrorListener(CommentEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("CommentEditorFragment", "+ onErrorResponse(VolleyError)");
        // An answer that arrives after the user left the editor has no screen to show on.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.showErrorDialog(R.string.error_cannot_get_the_data);
    }

}
