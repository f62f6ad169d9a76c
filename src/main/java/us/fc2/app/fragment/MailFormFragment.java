/*
 * Presents an inquiry form and sends it with FormApiClient. The ID and address fields are
 * prefilled from the stored mail address, and the app spinner lists apps from the local provider.
 * submitForm checks the address and body, disables the form, and posts a FormRequest with the
 * user's text plus device details from DeviceInfo. The submitting flag blocks a second send until
 * onResult, the FormCallback, either finishes the activity on code 0 or re-enables the form with
 * an error toast.
 */
package us.fc2.app.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.app.provider.AppProvider;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.PreferenceHelper;
import us.fc2.util.form.DeviceInfo;
import us.fc2.util.form.FormApiClient;
import us.fc2.util.form.FormRequest;
import us.fc2.util.form.FormResponse;
import us.fc2.util.form.FormCallback;

public class MailFormFragment extends AttachedActivityFragment implements FormCallback {

    /**
     * Raised at the start of submitForm and lowered on every failure path. On success it stays
     * raised because the activity is finishing.
     */
    private boolean submitting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        getActivity().setTitle(R.string.menu_inquiry);

        // Starts with all inputs enabled and the progress bar hidden.
        setFormLoading(0);

        PreferenceHelper prefs = new PreferenceHelper(getActivity());

        // The same stored mail address fills both the ID field and the reply address, and the user
        // may edit either one.
        String fc2Id = prefs.getString(R.string.pref_key_fc2_mail_address);
        setFieldText(R.id.field_fc2_id, fc2Id);
        setFieldText(R.id.field_address, fc2Id);

        List<App> apps = loadApps();
        ArrayAdapter<App> adapter = new ArrayAdapter<App>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, apps);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_app);
        spinner.setAdapter(adapter);

        Locale locale = Locale.getDefault();
        // Only the language is compared, so every Japanese-language locale keeps the default hint
        // and all others get the English-only support hint.
        if (!locale.getLanguage().equals(Locale.JAPAN.getLanguage())) {
            EditText bodyField = (EditText) view.findViewById(R.id.field_body);
            bodyField.setHint(R.string.support_in_english_only);
        }

        AppStore.tracker.setScreenName("MailFormFragment");
        AppStore.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.d("MailFormFragment", "+ onCreateOptionsMenu(Menu, MenuInflater)");

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_mail_form, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send menu item is the only trigger for submitForm.
        switch (item.getItemId()) {
            case R.id.action_send_now:
                submitForm();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(FormResponse response) {
        // A null response counts as a failed send, and the form is re-enabled so the user can
        // retry.
        if (response == null) {
            setFormLoading(0);
            showToastRes(R.string.error_failed_to_send);
            submitting = false;
            return;
        }

        // Code 0 is success. The activity is finished, leaving submitting raised and the form
        // disabled.
        if (response.getCode() == 0) {
            showToastRes(R.string.info_message_sent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            showToastRes(R.string.error_failed_to_send);
            setFormLoading(0);
            submitting = false;
        }
    }

    /**
     * State 0 enables the five inputs and hides the progress bar, and 1 disables them and shows
     * it. The menu item is not disabled, so the submitting flag is what stops repeat taps.
     */
    private void setFormLoading(int state) {
        View container = getView();
        if (container == null) {
            return;
        }

        View nameInputView = container.findViewById(R.id.field_name);
        View mailInputView = container.findViewById(R.id.field_address);
        View fc2IdInputView = container.findViewById(R.id.field_fc2_id);
        View bodyInputView = container.findViewById(R.id.field_body);
        View spinnerView = container.findViewById(R.id.spinner_app);
        View progressView = container.findViewById(R.id.progress_bar);

        switch (state) {
            case 0:
                nameInputView.setEnabled(true);
                mailInputView.setEnabled(true);
                bodyInputView.setEnabled(true);
                fc2IdInputView.setEnabled(true);
                spinnerView.setEnabled(true);
                progressView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                nameInputView.setEnabled(false);
                mailInputView.setEnabled(false);
                bodyInputView.setEnabled(false);
                fc2IdInputView.setEnabled(false);
                spinnerView.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void submitForm() {
        if (submitting) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        // The flag goes up before validation, so each early return below must lower it again.
        submitting = true;
        String name = getFieldText(R.id.field_name);
        String address = getFieldText(R.id.field_address);
        // Only emptiness is checked, so any non-empty address passes.
        if (!isMailValid(address)) {
            submitting = false;
            return;
        }

        String fc2Id = getFieldText(R.id.field_fc2_id);

        // The body is trimmed before the check and sent trimmed, so text made only of whitespace
        // is rejected. The other fields are sent as typed.
        String body = getFieldText(R.id.field_body).trim();
        if (TextUtils.isEmpty(body)) {
            submitting = false;
            showFieldErrorRes(R.id.field_body, R.string.error_body_is_null);
            return;
        }

        String appName = getSpinnerSelection(R.id.spinner_app);

        setFormLoading(1);

        FragmentActivity activity = getActivity();
        // The address goes both into the constructor and into a field. Field labels come from
        // string resources, so they follow the device language.
        FormRequest request = new FormRequest(getString(R.string.form_id), address);
        request.addField(getString(R.string.user_name), name);
        request.addField(getString(R.string.mail_address), address);
        request.addField(getString(R.string.fc2_id), fc2Id);
        request.addField(getString(R.string.which_apps), appName);
        request.addField(getString(R.string.country), DeviceInfo.getCountryName());
        request.addField(getString(R.string.language), DeviceInfo.getLanguageName());
        request.addField(getString(R.string.app_info), DeviceInfo.getAppVersion(activity));
        request.addField(getString(R.string.os_info), DeviceInfo.getAndroidVersion());
        request.addField(getString(R.string.device_info), DeviceInfo.getDeviceModel());
        request.addField(getString(R.string.display_dimension), DeviceInfo.getScreenSize(activity));
        request.addField(getString(R.string.storage), DeviceInfo.getDataStorageUsage(getActivity()));
        request.addField(getString(R.string.message_body), body);

        FormApiClient apiClient = new FormApiClient();

        // Defaults to true when the preference was never set, so the fixed endpoint below is used
        // unless it has been turned off.
        boolean useCustomDomain = new PreferenceHelper(getActivity())
                .getBoolean(R.string.pref_key_custom_domain_enabled, true);

        if (useCustomDomain) {
            // Replaces whatever URL the FormRequest was created with.
            request.setUrl("https://textform.example/api/textForm/post/");
        }

        // The outcome arrives later in onResult, which is the only place that lowers the flag
        // after this point.
        apiClient.submit(request, this);
    }

    private boolean isMailValid(String address) {
        if (address == null || address.length() == 0) {
            showFieldErrorRes(R.id.field_address, R.string.error_mail_is_empty);
            return false;
        }
        return true;
    }

    private void setFieldText(int viewId, CharSequence text) {
        View container = getView();
        if (container == null) {
            return;
        }

        EditText editText = (EditText) container.findViewById(viewId);
        editText.setText(text);
    }

    /**
     * Returns "" once the view is gone, which the body check then treats as empty.
     */
    private String getFieldText(int viewId) {
        View container = getView();
        if (container == null) {
            return "";
        }

        EditText editText = (EditText) container.findViewById(viewId);
        return editText.getText().toString();
    }

    private String getSpinnerSelection(int viewId) {
        View container = getView();
        if (container == null) {
            return "";
        }

        Spinner spinner = (Spinner) container.findViewById(viewId);
        // An empty spinner has no selection and reads as "".
        Object item = spinner.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    private void showFieldErrorRes(int viewId, int resId) {
        showFieldError(viewId, getString(resId));
    }

    /**
     * setError shows the message on the field and requestFocus moves the cursor there. A view id
     * that is not found is ignored.
     */
    private void showFieldError(int viewId, String message) {
        View container = getView();
        if (container == null) {
            return;
        }

        EditText editText = (EditText) container.findViewById(viewId);
        if (editText != null) {
            editText.setError(message);
            editText.requestFocus();
        }
    }

    /**
     * Reads the rows with category_id 4034 whose is_ad_app is not 1, highest priority first, and
     * builds one App per row. Rows with a NULL is_ad_app are left out too, because NULL <> 1 is
     * not true in SQL.
     */
    private List<App> loadApps() {
        List<App> apps = new ArrayList<App>();

        Uri uri = AppProvider.appsUri;
        String[] projection = null;
        String selection = DatabaseUtils.concatenateWhere("category_id = 4034",
                "is_ad_app <> 1");
        String[] selectionArgs = null;
        String sortOrder = "priority DESC";

        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver()
                    .query(uri, projection, selection, selectionArgs, sortOrder);

            // A null or empty cursor leaves the list empty; the spinner then has no selection and
            // the app field is sent as "".
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    App app = new App(cursor);
                    apps.add(app);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when building an App from a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return apps;
    }

    private void showToastRes(int resId) {
        showMessage(getString(resId));
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
