/*
 * Handles a failed contact request for ContactingDeveloperFragment by showing the send-failed
 * dialog and re-enabling the form.
 */
package us.fc2.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.R;

class SendErrorListener
    implements Response.ErrorListener
{

    SendErrorListener(ContactingDeveloperFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        fragment.showMessage(R.string.error_failed_to_send);
        // Back to state 0, so the user can edit and resend.
        fragment.setSendingState(0);
    }

    final ContactingDeveloperFragment fragment;
}
