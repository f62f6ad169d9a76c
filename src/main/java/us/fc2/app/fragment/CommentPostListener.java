/*
 * Handles the server's answer to a posted comment, unless the editor has already left its
 * activity. The JSON body is parsed into a CommonApiResponse. An authorization error opens the
 * sign-in dialog, and code 4002 shows the duplicate-comment message. Any other error, or a body
 * that fails to parse, shows the generic error. On success the listener shows a toast and closes
 * the editor.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.R;
import us.fc2.app.model.CommonApiResponse;

class CommentPostListener implements Response.Listener<String> {

    final CommentEditorFragment fragment;

    CommentPostListener(CommentEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        Log.d("CommentEditorFragment", "+ onResponse(String)");
        Log.d("CommentEditorFragment", response);
        // An answer that arrives after the user left the editor has no screen to show on.
        if (fragment.getActivity() == null) {
            return;
        }

        Gson gson = new Gson();
        try {
            CommonApiResponse responseData = gson.fromJson(response, CommonApiResponse.class);
            if (responseData.hasError()) {
                if (responseData.isAuthorizationError()) {
                    // Show login dialog.
                    SignInDialogFragment dialogFragment = SignInDialogFragment.newInstance();
                    dialogFragment.show(fragment.getChildFragmentManager(), "");
                } else if(responseData.getResponseCode() == 4002) {
                    fragment.showErrorDialog(R.string.error_duplicate_comment);
                } else {
                    fragment.showErrorDialog(R.string.error_cannot_get_the_data);
                }
            } else {
                // Show toast message.
                Toast.makeText(fragment.getActivity(), R.string.info_post_the_comment, Toast.LENGTH_SHORT).show();
                // The toast takes the activity as its context before closeEditor removes the
                // fragment.
                fragment.closeEditor();
            }
        } catch (JsonSyntaxException e) {
            fragment.showErrorDialog(R.string.error_cannot_get_the_data);
        }
    }

}
