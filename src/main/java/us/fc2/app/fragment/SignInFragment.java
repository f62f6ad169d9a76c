/*
 * Sign-in screen where the typed mail address and password go into a login request, together with
 * the stored advertising ID and an optional consumer key from the arguments. The fragment itself
 * receives the result. On success, onResult stores the portal and general tokens, the user ID and
 * the mail address in preferences before checking that the view still exists. It then hands status
 * 200, the consumer token, the user ID and the device ID to a host activity implementing
 * ArgumentsHandler, or finishes the activity when there is none. Failures become one dialog of
 * mapped messages, and analytics events mark the request, success and error.
 */
package us.fc2.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.ErrorMessages;
import us.fc2.util.PreferenceHelper;

public class SignInFragment extends AttachedActivityFragment implements View.OnClickListener, ApiCallback {
    private static final String TAG = "SignInFragment";

    /**
     * Every control here is routed to onClick, including the checkbox and the reminder link, but
     * setButtonsEnabled touches only the first two.
     */
    private static final int[] BUTTON_IDS = {
        R.id.btn_sign_in,
        R.id.btn_sign_up,
        R.id.check_show_password,
        R.id.text_forget_password,
    };

    private PreferenceHelper preferences;
    /**
     * Null unless the activity implements ArgumentsHandler; when it is null, onResult finishes the
     * activity instead of reporting.
     */
    private ArgumentsHandler host;

    private EditText idField;
    private EditText passwordField;
    private CheckBox showPasswordBox;
    /**
     * Read from preferences in signIn and sent to the host as deviceId in onResult, so it holds
     * the value from the latest sign-in attempt.
     */
    private String advertisingId;

    /**
     * A null or empty key leaves the fragment without arguments, and signIn then sends a null
     * consumer key.
     */
    public static SignInFragment newInstance(String consumerKey) {
        final SignInFragment fragment = new SignInFragment();
        if (!TextUtils.isEmpty(consumerKey)) {
            Bundle args = new Bundle(1);
            args.putString("consumerKey", consumerKey);
            fragment.setArguments(args);
        }
        return fragment;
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
        preferences = new PreferenceHelper(getActivity());

        final View v = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // get references to the controls
        idField = (EditText) v.findViewById(R.id.field_fc2_id);
        passwordField = (EditText) v.findViewById(R.id.field_password);
        showPasswordBox = (CheckBox) v.findViewById(R.id.check_show_password);

        // restore mail address
        final String mailAddress = preferences.getString(R.string.pref_key_fc2_mail_address);

        getActivity().setTitle(R.string.sign_in);
        if (!TextUtils.isEmpty(mailAddress)) {
            idField.setText(mailAddress);
        }

        for (int id: BUTTON_IDS) {
            v.findViewById(id).setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Tracker tracker = AppStore.tracker;
        tracker.setScreenName("SignInFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The checkbox toggles itself before this listener runs, so its new checked state
            // decides whether the password is shown.
            case R.id.check_show_password:
                setPasswordVisible(showPasswordBox.isChecked());
                break;

            case R.id.btn_sign_in:
                signIn();
                break;

            case R.id.btn_sign_up:
                goToSignUp();
                break;

            case R.id.text_forget_password:
                // Opens the password reminder page in whichever app handles web links.
                openUrl("http://id.portal.example/remind.php");
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the text class and swaps only the password variation. The cursor position is read
     * first and set back after the type changes, so toggling visibility leaves the cursor where it
     * was.
     */
    private void setPasswordVisible(boolean visible) {
        int selectionStart = passwordField.getSelectionStart();
        int inputType;
        if (visible) {
            inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 0x00000091
        } else {
            inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD; // 0x00000081
        }
        passwordField.setInputType(inputType);
        passwordField.setSelection(selectionStart);
    }

    /**
     * Order matters here. Input is validated before anything changes. The buttons are disabled
     * before the request goes out, so it cannot be sent twice. The advertising ID is kept in a
     * field for onResult.
     */
    private void signIn() {
        if (!validateInput()) {
            return;
        }

        final String mailAddress = idField.getText().toString();
        final String password = passwordField.getText().toString();

        advertisingId = preferences.getString(R.string.pref_key_advertising_id);

        setButtonsEnabled(false);

        String consumerKey = null;
        final Bundle args = getArguments();
        // Without arguments, or without a consumerKey entry, the request carries a null key.
        if (args != null && args.containsKey("consumerKey")) {
            consumerKey = args.getString("consumerKey");
        }
        final boolean customDomain = preferences.getBoolean(R.string.pref_key_custom_domain_enabled, false);
        try {
            final LoginRequest request = new LoginRequest(getActivity(), mailAddress, password, consumerKey, advertisingId);
            request.setEnabled(customDomain);
            // The request event is sent only after execute returns; a constructor failure skips
            // it.
            new ApiClient().execute(request, this);

            // request "Sign in"
            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("SignInFragment").setAction("Sign in").setLabel("Request Sign in");
            AppStore.tracker.send(builder.build());
        }
        catch (IllegalArgumentException e) {
            Toast.makeText(getActivity(), R.string.fc2_id_error_10104, Toast.LENGTH_SHORT).show();
            setButtonsEnabled(true);
        }
    }

    @Override
    public void onResult(final ApiResponse response) {
        Log.d(TAG, "+ onResponseReceived(ApiResponse)");
        // response.toString() holds the tokens, so only the outcome is logged.
        Log.d(TAG, "  has error : " + response.hasError());
        if (!response.hasError()) {
            final String portalToken = response.getPortalToken();
            final String consumerToken = response.getConsumerToken();
            final String mailAddress = idField.getText().toString();
            final String userId = Long.toString(response.getUserId());

            // The session values are stored before the view check below, so a response that
            // arrives after the view is destroyed still saves the tokens, ID and address.
            preferences.putString(R.string.pref_key_portal_token, portalToken);
            preferences.putString(R.string.pref_key_general_token, consumerToken);
            preferences.putString(R.string.pref_key_fc2_id, userId);
            preferences.putString(R.string.pref_key_fc2_mail_address, mailAddress);

            // check fragment is active
            final View view = getView();
            // Without a view there is no toast, no keyboard hiding and no report to the host.
            // Returning here also skips setButtonsEnabled, which would do nothing without a view.
            if (view == null) {
                return;
            }

            // notify completion
            Toast.makeText(getActivity(), R.string.info_signin_complete, Toast.LENGTH_SHORT).show();

            // hide soft keyboard
            final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the view checked above.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // response success
            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("SignInFragment").setAction("Sign in").setLabel("Successfully sign in.");
            AppStore.tracker.send(builder.build());

            // With a host and an attached activity, the result bundle goes to handleArguments and
            // the activity stays open; with no host, the activity is finished.
            if (host != null) {
                // give the result to parent activity
                Bundle args = new Bundle();
                args.putInt("status", 200);
                args.putString("consumerToken", consumerToken);
                args.putLong("fc2Id", response.getUserId());
                args.putString("deviceId", advertisingId);
                if (getActivity() != null) {
                    host.handleArguments(args);
                } else {
                    finishActivity();
                }
            } else {
                finishActivity();
            }
        } else {
            // show the error while the fragment is still on screen
            if (getView() != null) {
                showErrors(response.getErrors());
            }

            // response fail
            final ApiResponse.ApiError err = (ApiResponse.ApiError) response.getErrors().get(0);
            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("SignInFragment").setAction("Sign in").setLabel("Error" + err.toString());
            AppStore.tracker.send(builder.build());
        }
        // Runs after both branches, except after the early return on a successful response without
        // a view.
        setButtonsEnabled(true);
    }

    /**
     * Replaces the content frame with the sign-up screen and adds the change to the back stack, so
     * back returns here; the tag is the sign-up class's canonical name.
     */
    private void goToSignUp() {
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        final SignUpFragment fragment = SignUpFragment.newInstance();
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment, SignUpFragment.class.getCanonicalName()).commit();
    }

    /**
     * Clears old errors and flags only the first empty field, checking mail before password; with
     * both empty, only the mail field shows an error and gets focus.
     */
    private boolean validateInput() {
        boolean ok = false;

        idField.setError(null);
        passwordField.setError(null);

        if (TextUtils.isEmpty(idField.getText().toString())) {
            idField.setError(getString(R.string.error_mail_is_empty));
            idField.requestFocus();
        }
        else if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.error_password_is_empty));
            passwordField.requestFocus();
        }
        else {
            ok = true;
        }

        return ok;
    }

    /**
     * Requires the fragment to be attached, because getActivity must be non-null.
     */
    private void finishActivity() {
        final Activity activity = getActivity();
        activity.finish();
    }

    /**
     * Only the sign-in and sign-up buttons change, so the checkbox and reminder link stay usable;
     * a missing view makes this a no-op.
     */
    private void setButtonsEnabled(boolean enabled) {
        final View view = getView();
        if (view != null) {
            final View signInButton = view.findViewById(R.id.btn_sign_in);
            final View signUpButton = view.findViewById(R.id.btn_sign_up);
            signInButton.setEnabled(enabled);
            signUpButton.setEnabled(enabled);
        }
    }

    /**
     * Logs each code and message, then joins the mapped messages with newlines and trims the last
     * one, so two errors give two lines. The list must not be empty, because trimming an empty
     * builder throws.
     */
    private void showErrors(List<ApiResponse.ApiError> errors) {
        Log.d(TAG, "- onAccountIdError(List<Integer>)");
        final StringBuilder sb = new StringBuilder();
        for (ApiResponse.ApiError err: errors) {
            Log.e(TAG, err.getCode() + " : " + err.getMessage());
            sb.append(ErrorMessages.getErrorMessage(getActivity(), err.getCode()));
            sb.append("\n");
        }
        showErrorDialog(sb.substring(0, sb.length() - 1));
        setButtonsEnabled(true);
    }

    /**
     * Needs an attached fragment, since the dialog is shown through getFragmentManager.
     */
    private void showErrorDialog(String message) {
        final AlertDialogFragment fragment = AlertDialogFragment.create(getString(R.string.app_name), message, 0);
        fragment.setPositiveButton(android.R.string.ok, new SignInDismissListener(this));
        fragment.show(getFragmentManager(), "");
    }

    /**
     * A null URL is ignored; if no app can view the link, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url) {
        if (url != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
