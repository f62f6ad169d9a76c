/*
 * Sign-up screen that checks a mail address and a password typed twice, then sends a registration
 * request with the custom-domain flag through ApiClient to SignUpApiListener. The submit button
 * stays disabled while the request runs; the listener, the catch path and showErrors switch it
 * back on. host, preferences, idField, setSubmitEnabled, showErrors and showActivationDialog are
 * package-visible and used by SignUpApiListener and SignUpActivationListener. A success stores the
 * typed address and opens the activation dialog, and a failure opens the error dialog.
 */
package us.fc2.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiClient;
import us.fc2.portal.api.ApiResponse;
import us.fc2.portal.api.RegistrationRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.ErrorMessages;
import us.fc2.util.PreferenceHelper;

public class SignUpFragment extends AttachedActivityFragment implements View.OnClickListener {
    private static final String TAG = "SignUpFragment";

    private static final int[] BUTTON_IDS = {
        R.id.btn_sign_up,
    };

    /**
     * Null unless the activity implements ArgumentsHandler; SignUpActivationListener reports to
     * it.
     */
    ArgumentsHandler host;
    /**
     * Created in onCreateView; SignUpApiListener writes the mail address through it.
     */
    PreferenceHelper preferences;

    /**
     * SignUpApiListener reads this after a successful response, so it holds whatever is typed at
     * that moment, which may differ from the address that was sent.
     */
    EditText idField;
    private EditText passwordField;
    private EditText confirmField;
    /**
     * One listener is created per fragment and reused for each attempt.
     */
    private ApiCallback apiListener = new SignUpApiListener(this);

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ArgumentsHandler) {
            host = (ArgumentsHandler) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        final View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        idField = (EditText) view.findViewById(R.id.field_fc2_id);
        passwordField = (EditText) view.findViewById(R.id.field_password1);
        confirmField = (EditText) view.findViewById(R.id.field_password2);

        for (int id: BUTTON_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }

        getActivity().setTitle(R.string.sign_up);
        preferences = new PreferenceHelper(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Tracker tracker = AppStore.tracker;
        tracker.setScreenName("SignUpFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_sign_up:
                signUp();
                break;

            default:
                break;
        }
    }

    /**
     * Invalid input returns before the button is touched. The button then stays disabled until the
     * listener or the catch path enables it again. The request carries only the mail address and
     * password.
     */
    private void signUp() {
        if (!validateInput()) {
            return;
        }

        setSubmitEnabled(false);

        final String mailAddress = idField.getText().toString();
        final String password = passwordField.getText().toString();

        // False when the preference was never set.
        boolean customDomain = preferences.getBoolean(R.string.pref_key_custom_domain_enabled, false);
        try {
            final RegistrationRequest request = new RegistrationRequest(mailAddress, password);
            request.setEnabled(customDomain);
            new ApiClient().execute(request, apiListener);
        }
        catch (IllegalArgumentException e) {
            idField.setError(getString(R.string.fc2_id_error_10104));
            idField.requestFocus();
            setSubmitEnabled(true);
        }
    }

    /**
     * Checks the mail address, the password and the confirmation in turn, and flags only the first
     * problem. For example, password abc with confirmation abd sets a mismatch error on the
     * confirmation field, while abc typed twice passes.
     */
    private boolean validateInput() {
        boolean ok = false;

        if (TextUtils.isEmpty(idField.getText().toString())) {
            idField.setError(getString(R.string.error_mail_is_empty));
            idField.requestFocus();
        }
        else {
            final String password = passwordField.getText().toString();
            if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.error_password_is_empty));
                passwordField.requestFocus();
            }
            else {
                String confirm = confirmField.getText().toString();
                if (TextUtils.isEmpty(confirm)) {
                    confirmField.setError(getString(R.string.error_password_is_empty));
                    confirmField.requestFocus();
                }
                else if (!password.equals(confirm)) {
                    confirmField.setError(getString(R.string.error_password_not_match));
                    confirmField.requestFocus();
                }
                else {
                    ok = true;
                }
            }
        }
        return ok;
    }

    /**
     * No-op once the view is gone, so the listener can call it after the screen is destroyed.
     */
    void setSubmitEnabled(boolean enabled) {
        final View view = getView();
        if (view != null) {
            final View submitButton = view.findViewById(R.id.btn_sign_up);
            submitButton.setEnabled(enabled);
        }
    }

    /**
     * Joins each mapped message with a newline and trims the last one; the list must not be empty,
     * because trimming an empty builder throws.
     */
    void showErrors(List<ApiResponse.ApiError> errors) {
        Log.d(TAG, "- onAccountIdError(List<Integer>)");
        final StringBuilder sb = new StringBuilder();
        for (ApiResponse.ApiError err: errors) {
            sb.append(ErrorMessages.getErrorMessage(getActivity(), err.getCode()));
            sb.append("\n");
        }
        showErrorDialog(sb.substring(0, sb.length() - 1));
        setSubmitEnabled(true);
    }

    /**
     * Needs an attached fragment, and the OK button only dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        final AlertDialogFragment fragment = AlertDialogFragment.create(getString(R.string.app_name), message, 0);
        fragment.setPositiveButton(android.R.string.ok, new SignUpErrorListener(this));
        fragment.show(getFragmentManager(), "");
    }

    /**
     * The dialog is not cancelable, so it can be left only through OK, whose listener reports to
     * the host when there is one and finishes the activity.
     */
    final void showActivationDialog() {
        final AlertDialogFragment fragment = AlertDialogFragment.createFromResources(getActivity(),
            R.string.activation_mail, R.string.info_please_activate_your_address, 0);
        fragment.setPositiveButton(android.R.string.ok, new SignUpActivationListener(this));
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), "");
    }
}
