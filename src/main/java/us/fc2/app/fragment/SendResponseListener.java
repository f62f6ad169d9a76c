package us.fc2.app.fragment;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import us.fc2.app.R;
import us.fc2.app.model.CommonApiResponse;

class SendResponseListener
    implements Response.Listener
{

    SendResponseListener(ContactingDeveloperFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object obj)
    {
        // The request is expected to deliver a String body.
        handleResponse((String)obj);
    }

    public void handleResponse(String s)
    {
        Log.d("ContactingFragment", (new StringBuilder()).append("  response : ").append(s).toString());
        com.google.gson.Gson parser = new com.google.gson.Gson();
        try
        {
            CommonApiResponse commonapiresponse = (CommonApiResponse)parser.fromJson(s, CommonApiResponse.class);
            // An authorization error asks the user to sign in. Any other API error shows the
            // failure message.
            if(commonapiresponse.hasError())
            {
                if(commonapiresponse.isAuthorizationError())
                    SignInDialogFragment.newInstance().show(fragment.getChildFragmentManager(), "");
                else
                    fragment.showMessage(R.string.error_failed_to_send);
            } else
            if(fragment.getActivity() != null)
            {
                // Success is reported and the form closed only while the fragment is attached.
                Toast.makeText(fragment.getActivity(), R.string.info_message_sent, 0).show();
                fragment.closeFragment();
            }
        }
        catch(com.google.gson.JsonSyntaxException e)
        {
            // A response that cannot be parsed counts as a failed send.
            fragment.showMessage(R.string.error_failed_to_send);
        }
        // This runs on every path. After closeFragment the view is gone, so this is a no-op.
        fragment.setSendingState(0);
    }

    final ContactingDeveloperFragment fragment;
}
