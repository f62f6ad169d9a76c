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

import com.android.volley.Response;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.form.DeviceInfo;

/**
 * Form for sending a message to an app's developer. It expects a long "appId" argument. Without
 * arguments, the fragment removes itself.
 */
public class ContactingDeveloperFragment extends AttachedActivityFragment
{

    public ContactingDeveloperFragment()
    {
        // The listeners are built once and hold this fragment. Each of them puts the form back
        // into state 0 when a response arrives.
        successListener = new SendResponseListener(this);
        errorListener = new SendErrorListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, @Nullable ViewGroup viewgroup, @Nullable Bundle bundle)
    {
        // Needed so the send action inflated in onCreateOptionsMenu appears.
        setHasOptionsMenu(true);
        return layoutinflater.inflate(R.layout.fragment_contacting_developer, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        Bundle arguments = getArguments();
        if(arguments != null)
        {
            app = AppHelper.getAppById(getActivity(), arguments.getLong("appId"));
            bindAppInfo();
            // Start with the form enabled and the progress bar hidden.
            setSendingState(0);
        } else
        {
            Log.d("ContactingFragment", "  data is empty");
            closeFragment();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        Log.d("ContactingFragment", "+ onCreateOptionsMenu(Menu, MenuInflater)");
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.fragment_mail_form, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
        case R.id.action_send_now:
            sendMessage();
            break;

        default:
            break;
        }
        // The send item also passes through to the superclass, and the superclass's result is
        // returned.
        return super.onOptionsItemSelected(menuitem);
    }

    private void bindAppInfo()
    {
        View view = getView();
        if(view != null)
        {
            ((EditText)view.findViewById(R.id.field_developer_name)).setText((new StringBuilder()).append("TO : ").append(app.getPublisher()).toString());
            ((EditText)view.findViewById(R.id.field_app_name)).setText(app.getTitle());
        }
    }

    private void sendMessage()
    {
        View view = getView();
        if(view != null)
        {
            EditText edittext = (EditText)view.findViewById(R.id.field_message);
            String s = edittext.getText().toString();
            // An empty message only marks the field with an error. No request is sent.
            if(TextUtils.isEmpty(s))
            {
                edittext.setError(getString(R.string.error_message_is_empty));
            } else
            {
                Uri.Builder builder = AppStore.getApiUri().buildUpon();
                // The endpoint is chosen by query parameters, and the current language is added.
                builder.appendQueryParameter("m", "contact");
                builder.appendQueryParameter("lang", AppStore.getLanguage());
                String url = builder.build().toString();
                Log.d("ContactingFragment", (new StringBuilder()).append("  request : ").append(url).toString());
                String appId = String.valueOf(app.getId());
                AppsRequest appsrequest = new AppsRequest(1, url, successListener, errorListener, getActivity());
                appsrequest.putParam("app_id", appId);
                appsrequest.putParam("dev_fc2_id", String.valueOf(app.getPublisherId()));
                // The body is the user's text, followed by a block between two separator lines.
                // The block lists app title and package, app version, OS, device model, and
                // country with language.
                appsrequest.putParam("msg", (new StringBuilder()).append(s).append("\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n").append(getString(R.string.app_info)).append(" : ").append(app.getTitle()).append(" - ").append(app.getPackageName()).append("\n").append(getString(R.string.app_version)).append(" : ").append(app.getVersionName()).append("(").append(app.getVersionCode()).append(")").append("\n").append(getString(R.string.os_info)).append(" : ").append(DeviceInfo.getAndroidVersion()).append("\n").append(getString(R.string.device_info)).append(" : ").append(DeviceInfo.getDeviceModel()).append("\n").append(getString(R.string.country)).append(" : ").append(DeviceInfo.getCountryName()).append(" / ").append(DeviceInfo.getLanguageName()).append("\n").append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n").toString());
                appsrequest.addUserInfo();
                AppStore.requestQueue.add(appsrequest);
                // The form stays disabled until the success or error listener sets state 0 again.
                setSendingState(1);
            }
        }
    }

    final void showMessage(int i)
    {
        // Skipped when detached, because getString and the child fragment manager need an attached
        // host.
        if(getActivity() != null)
        {
            AlertDialogFragment alertdialogfragment = AlertDialogFragment.create("", getString(i), 0);
            alertdialogfragment.setPositiveButton(R.string.close, new DismissListener2(this));
            alertdialogfragment.show(getChildFragmentManager(), "");
        }
    }

    final void closeFragment()
    {
        FragmentManager fragmentmanager = getFragmentManager();
        FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
        fragmenttransaction.remove(this);
        fragmenttransaction.commit();
        // Removes this fragment and pops the back stack right away, returning to the previous
        // screen.
        fragmentmanager.popBackStackImmediate();
    }

    // 0: form editable, 1: sending in progress
    final void setSendingState(int i)
    {
        // Does nothing once the view is gone, as after closeFragment. Values other than 0 and 1
        // are ignored.
        View view = getView();
        if(view != null)
        {
            View form = view.findViewById(R.id.container_form);
            View progress = view.findViewById(R.id.progress_bar);
            switch(i)
            {
            case 0:
                form.setEnabled(true);
                progress.setVisibility(8);
                break;

            case 1:
                form.setEnabled(false);
                progress.setVisibility(0);
                break;

            default:
                break;
            }
        }
    }

    private App app;
    private Response.Listener<String> successListener;
    private Response.ErrorListener errorListener;
}
