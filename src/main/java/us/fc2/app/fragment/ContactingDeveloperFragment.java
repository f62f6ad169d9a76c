/*
 * Lets the user write a message to the developer of one app, identified by an "appId" long in the
 * fragment arguments. onViewCreated loads the app record, fills the header fields and enables the
 * form. The send action in the options menu validates the message, posts it with an appended block
 * of app and device details through the shared Volley queue, and disables the form. The listeners
 * built in the constructor call back into showMessage, setSendingState and closeFragment to report
 * the outcome and then reset or close the screen.
 */
package us.fc2.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.form.DeviceInfo;

public class ContactingDeveloperFragment extends AttachedActivityFragment
{

    public ContactingDeveloperFragment()
    {
        // Listeners are made once per fragment and hold it, so every request sent from this screen
        // reports back to this same instance.
        successListener = new SendResponseListener(this);
        errorListener = new SendErrorListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is not called and the send action doesn't appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_contacting_developer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null)
        {
            // A missing "appId" key reads as 0.
            app = AppHelper.getAppById(getActivity(), arguments.getLong("appId"));
            bindAppInfo();
            // State 0 enables the form and hides the progress bar.
            setSendingState(0);
        } else
        {
            Log.d("ContactingFragment", "  data is empty");
            // Without arguments there is no app to write about, so the screen removes itself.
            closeFragment();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.d("ContactingFragment", "+ onCreateOptionsMenu(Menu, MenuInflater)");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_mail_form, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        // The call falls through to super afterwards, and super's result is returned for every
        // item.
        case R.id.action_send_now:
            sendMessage();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindAppInfo()
    {
        // getView() is null before the view exists or after it is destroyed; then nothing is
        // filled.
        View view = getView();
        if(view != null)
        {
            ((EditText)view.findViewById(R.id.field_developer_name)).setText("TO : " + app.getPublisher());
            ((EditText)view.findViewById(R.id.field_app_name)).setText(app.getTitle());
        }
    }

    private void sendMessage()
    {
        View view = getView();
        if(view != null)
        {
            EditText messageField = (EditText)view.findViewById(R.id.field_message);
            String message = messageField.getText().toString();
            // An empty field gets an error and nothing is sent. Whitespace-only text has nonzero
            // length and is still sent.
            if(TextUtils.isEmpty(message))
            {
                messageField.setError(getString(R.string.error_message_is_empty));
            } else
            {
                // The URL is the shared API base plus m=contact and the current language.
                Uri.Builder builder = AppStore.getApiUri().buildUpon();
                builder.appendQueryParameter("m", "contact");
                builder.appendQueryParameter("lang", AppStore.getLanguage());
                String url = builder.build().toString();
                Log.d("ContactingFragment", "  request : " + url);
                String appId = String.valueOf(app.getId());
                // A POST that reports to the success and error listeners built in the constructor.
                AppsRequest request = new AppsRequest(Request.Method.POST, url, successListener,
                        errorListener, getActivity());
                request.putParam("app_id", appId);
                request.putParam("dev_fc2_id", String.valueOf(app.getPublisherId()));
                // The body is the user's text followed by a block between two rule lines. The
                // block lists app title and package, version name and code, OS version, device
                // model, and country and language.
                request.putParam("msg", message + "\n━━━━━━━━━━━━━━━━━━━━━━━━━\n"
                        + getString(R.string.app_info) + " : " + app.getTitle() + " - "
                        + app.getPackageName() + "\n"
                        + getString(R.string.app_version) + " : " + app.getVersionName()
                        + "(" + app.getVersionCode() + ")" + "\n"
                        + getString(R.string.os_info) + " : " + DeviceInfo.getAndroidVersion() + "\n"
                        + getString(R.string.device_info) + " : " + DeviceInfo.getDeviceModel()
                        + "\n"
                        + getString(R.string.country) + " : " + DeviceInfo.getCountryName() + " / "
                        + DeviceInfo.getLanguageName() + "\n"
                        + "━━━━━━━━━━━━━━━━━━━━━━━━━\n");
                request.addUserInfo();
                AppStore.requestQueue.add(request);
                // The form stays disabled until a listener calls setSendingState(0).
                setSendingState(1);
            }
        }
    }

    final void showMessage(int resId)
    {
        // Skipped when detached, since getString and the child fragment manager need an attached
        // activity.
        if(getActivity() != null)
        {
            // The dialog has an empty title, and its close button's listener gets this fragment.
            AlertDialogFragment dialog = AlertDialogFragment.create("", getString(resId), 0);
            dialog.setPositiveButton(R.string.close, new ContactDismissListener(this));
            dialog.show(getChildFragmentManager(), "");
        }
    }

    final void closeFragment()
    {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
        // popBackStackImmediate runs pending transactions first, so the removal and the pop both
        // take effect before this returns.
        manager.popBackStackImmediate();
    }

    // 0: form editable, 1: sending in progress
    final void setSendingState(int state)
    {
        View view = getView();
        if(view != null)
        {
            View form = view.findViewById(R.id.container_form);
            View progress = view.findViewById(R.id.progress_bar);
            // Any state other than 0 or 1 leaves the views unchanged.
            switch(state)
            {
            case 0:
                form.setEnabled(true);
                progress.setVisibility(View.GONE);
                break;

            case 1:
                form.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Set in onViewCreated, then read by bindAppInfo and sendMessage.
     */
    private App app;
    private Response.Listener<String> successListener;
    private Response.ErrorListener errorListener;
}
