/*
 * Parses the reply to a contact request as a CommonApiResponse and reports the outcome on the
 * ContactingDeveloperFragment. An authorization error opens a sign-in dialog; any other error or
 * unparseable JSON opens the failure dialog. Success shows a toast and closes the form.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.R;
import us.fc2.app.model.CommonApiResponse;

class SendResponseListener
    implements Response.Listener<String>
{

    SendResponseListener(ContactingDeveloperFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response)
    {
        handleResponse(response);
    }

    public void handleResponse(String response)
    {
        Log.d("ContactingFragment", "  response : " + response);
        Gson parser = new Gson();
        try
        {
            CommonApiResponse result = parser.fromJson(response, CommonApiResponse.class);
            if(result.hasError())
            {
                // An authorization error asks the user to sign in instead of showing the failure
                // message.
                if(result.isAuthorizationError())
                    SignInDialogFragment.newInstance().show(fragment.getChildFragmentManager(), "");
                else
                    fragment.showMessage(R.string.error_failed_to_send);
            } else
            if(fragment.getActivity() != null)
            {
                Toast.makeText(fragment.getActivity(), R.string.info_message_sent, Toast.LENGTH_SHORT).show();
                fragment.closeFragment();
            }
        }
        catch(JsonSyntaxException e)
        {
            fragment.showMessage(R.string.error_failed_to_send);
        }
        // Runs after each handled outcome, returning the form to state 0 even when the fragment
        // was just closed.
        fragment.setSendingState(0);
    }

    final ContactingDeveloperFragment fragment;
}
