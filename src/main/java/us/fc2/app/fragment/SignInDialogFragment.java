/*
 * Sign-in dialog that sends the entered address and password as a LoginRequest through ApiClient,
 * with itself as the callback. On success, onResult stores the tokens, user id and address in
 * preferences, marks the user as signed in and removes the dialog. Errors are shown inside the
 * dialog, which stays open. When the dialog is dismissed for any reason, the dismiss listener gets
 * the signedIn flag. Cancelling is also passed on to an optional cancel listener.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiClient;
import us.fc2.portal.api.ApiResponse;
import us.fc2.portal.api.LoginRequest;
import us.fc2.util.ErrorMessages;
import us.fc2.util.PreferenceHelper;

public class SignInDialogFragment extends DialogFragment implements View.OnClickListener, ApiCallback
{
    /**
     * Called from onDismiss with true only if the last sign-in attempt succeeded.
     */
    public interface SignInResultListener
    {
        void onResult(boolean result);
    }

    /**
     * Each of these views gets this fragment as its click listener in onCreateView.
     */
    private static final int[] buttonIds = new int[] {
            R.id.btn_sign_in, R.id.check_show_password,
    };

    private EditText emailField;
    private EditText passwordField;
    private CheckBox showPasswordCheck;
    private PreferenceHelper prefs;

    private DialogInterface.OnCancelListener cancelListener;
    private SignInResultListener dismissListener;

    /**
     * Set by onResult and read by onDismiss; it stays false if the dialog closes before any
     * successful response.
     */
    private boolean signedIn = false;

    public static SignInDialogFragment newInstance()
    {
        return new SignInDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        Log.d("SignInDialogFragment", "+ onCreateView(" + "LayoutInflater, ViewGroup, Bundle)");
        prefs = new PreferenceHelper(getActivity());

        View rootView = layoutInflater.inflate(R.layout.dialog_fragment_sign_in, viewGroup, false);

        emailField = (EditText) rootView.findViewById(R.id.field_fc2_id);
        // When an address is already stored it is filled in and locked, so only the password can
        // be typed. onResult writes the field's text back to the same preference.
        String email = prefs.getString(R.string.pref_key_fc2_mail_address);
        if (!TextUtils.isEmpty(email))
        {
            emailField.setText(email);
            emailField.setEnabled(false);
        }
        else
        {
            emailField.setEnabled(true);
        }

        passwordField = (EditText) rootView.findViewById(R.id.field_password);
        showPasswordCheck = (CheckBox) rootView.findViewById(R.id.check_show_password);

        for (int id : buttonIds)
        {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // Sets the title on the dialog window that hosts this view.
        getDialog().setTitle(R.string.sign_in);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Tracker t = AppStore.tracker;
        t.setScreenName("SignInDialogFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.check_show_password:
                setPasswordVisible(showPasswordCheck.isChecked());
                break;
            case R.id.btn_sign_in:
                submitSignIn();
                break;
        }
    }

    /**
     * Runs the DialogFragment's own cancel handling first, then informs the listener if one is
     * set.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        Log.d("SignInDialogFragment", "+ onCancel(DialogInterface)");
        if (cancelListener != null)
        {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener)
    {
        cancelListener = listener;
    }

    /**
     * Replaces any earlier listener; null means dismissal reports to no one.
     */
    public void setDismissListener(SignInResultListener listener)
    {
        dismissListener = listener;
    }

    private void setPasswordVisible(boolean visible)
    {
        // The selection start is saved and restored so the caret stays put while the input type
        // switches between hidden and visible text.
        int cursor = passwordField.getSelectionStart();
        int typeVisible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int typeInvisible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int newInputType = visible ? typeVisible : typeInvisible;

        passwordField.setInputType(newInputType);
        passwordField.setSelection(cursor);
    }

    /**
     * Stops on invalid input. Otherwise it builds the request with the stored advertising id and
     * the custom-domain preference and runs it asynchronously through ApiClient. An
     * IllegalArgumentException from building the request shows an error toast. The analytics event
     * is sent after the try block, whether or not the request was started.
     */
    private void submitSignIn()
    {
        if (!validateInput()) return;

        String fc2Address = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String advertisingId = prefs.getString(R.string.pref_key_advertising_id);

        boolean customDomainEnabled = prefs.getBoolean(R.string.pref_key_custom_domain_enabled, false);
        try
        {
            LoginRequest request = new LoginRequest(getActivity(), fc2Address, password, null, advertisingId);
            request.setEnabled(customDomainEnabled);

            new ApiClient().execute(request, this);

        }
        catch (IllegalArgumentException e)
        {
            Toast.makeText(getActivity(), R.string.fc2_id_error_10104, Toast.LENGTH_SHORT).show();
        }

        AppStore.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("SignInDialogFragment")
                .setAction("Sign in")
                .setLabel("Request Sign in")
                .build());
    }

    /**
     * A response without errors is a success. A response with errors shows them and keeps the
     * dialog open. A null response closes the dialog. Both failure paths leave signedIn false, so
     * the dismiss listener gets false.
     */
    @Override
    public void onResult(ApiResponse response)
    {
        Log.d("SignInDialogFragment", "+ onResponseReceived(ApiResponse)");
        if (response != null && !response.hasError())
        {
            prefs.putString(R.string.pref_key_portal_token, response.getPortalToken());
            prefs.putString(R.string.pref_key_general_token, response.getConsumerToken());
            // The numeric user id is stored as its decimal string, e.g. 12345 becomes "12345".
            String userId = Long.toString(response.getUserId());
            prefs.putString(R.string.pref_key_fc2_id, userId);
            String email = emailField.getText().toString();
            prefs.putString(R.string.pref_key_fc2_mail_address, email);
            // The toast is skipped when the fragment has already left its activity, but the
            // preferences are still saved.
            if (getActivity() != null)
            {
                Toast.makeText(getActivity(), R.string.info_signin_complete, Toast.LENGTH_SHORT).show();
            }
            signedIn = true;
            AppStore.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SignInDialogFragment")
                    .setAction("Sign in")
                    .setLabel("Successfully sign in.")
                    .build());
            dismissSelf();
        }
        else
        {
            if (response != null)
            {
                List<ApiResponse.ApiError> errors = response.getErrors();
                showErrors(errors);
                Tracker t = AppStore.tracker;
                // Only the first error is reported to analytics, labelled "Error" followed by its
                // toString text.
                ApiResponse.ApiError error = errors.get(0);
                if (error == null)
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("SignInDialogFragment")
                            .setAction("Sign in")
                            .setLabel("Unknown Error").build());
                }
                else
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("SignInDialogFragment")
                                    .setAction("Sign in")
                                    .setLabel("Error" + error.toString()).build()
                    );
                }
            }
            else
            {
                dismissSelf();
            }
            signedIn = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Runs after every kind of dismissal, including dismissSelf and cancellation, so the
        // listener is told in each case.
        super.onDismiss(dialog);
        Log.d("SignInDialogFragment", "+ onDismiss(DialogInterface)");

        if (dismissListener != null)
        {
            dismissListener.onResult(signedIn);
        }
    }

    /**
     * Clears earlier field errors, then checks the address before the password. Only the first
     * empty field gets an error and focus. Returns true only when both fields have text.
     */
    private boolean validateInput()
    {
        emailField.setError(null);
        passwordField.setError(null);
        boolean valid = false;
        if (TextUtils.isEmpty(emailField.getText().toString()))
        {
            emailField.setError(getString(R.string.error_mail_is_empty));
            emailField.requestFocus();
        }
        else if (TextUtils.isEmpty(passwordField.getText().toString()))
        {
            passwordField.setError(getString(R.string.error_password_is_empty));
            passwordField.requestFocus();
        }
        else
        {
            valid = true;
        }

        return valid;
    }

    /**
     * Removes this fragment and pops the back stack at once; does nothing when no FragmentManager
     * is attached.
     */
    private void dismissSelf()
    {
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            fm.beginTransaction().remove(this).commit();
            fm.popBackStackImmediate();
        }
    }

    /**
     * Each error code is turned into a message by ErrorMessages and the messages are joined with
     * newlines. For example two errors give "first\nsecond", because the final newline is cut off
     * before display. Nothing happens once the fragment is detached.
     */
    private void showErrors(List<ApiResponse.ApiError> errors)
    {
        Log.d("SignInDialogFragment", "- onFc2IdError(List<Integer>)");
        if (getActivity() == null)
        {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (ApiResponse.ApiError error : errors)
        {
            builder.append(ErrorMessages.getErrorMessage(getActivity(), error.getCode()));
            builder.append("\n");
        }

        showErrorMessage(builder.substring(0, builder.length() - 1));
    }

    /**
     * Writes the text into the dialog's message view; a null message shows as empty, and nothing
     * happens when the view or activity is gone.
     */
    private void showErrorMessage(String message)
    {
        View view = getView();

        if (view == null || getActivity() == null) return;
        if (message == null) message = "";

        TextView messageView = (TextView) view.findViewById(R.id.text_message);
        messageView.setText(message);
    }

}
