/*
 * Lets a user type a numeric activation code and submit it as a register request, together with
 * the stored mail address, advertising ID, custom-domain flag and an optional consumer key. The
 * factory methods store the code and key as arguments. onCreateView builds the views and the
 * preference helper, then onViewCreated copies the arguments into the code field and consumerKey,
 * so both run before any activation. The response goes to ActivationCallback, which is built with
 * this fragment. The package-visible setButtonsEnabled, showErrors and dismissFragment let other
 * classes in the package update or close the screen.
 */
package us.fc2.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import us.fc2.portal.api.RegisterRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.ErrorMessages;
import us.fc2.util.PreferenceHelper;

public class ActivationFragment extends AttachedActivityFragment implements View.OnClickListener {
    /**
     * Both buttons get this fragment as their click listener in onCreateView, and
     * setButtonsEnabled toggles the same two by id.
     */
    private static final int[] ACTIVATION_BUTTON_IDS = {
        R.id.btn_resend,
        R.id.btn_activate,
    };

    PreferenceHelper preferences;
    /**
     * Null unless the activity implements ArgumentsHandler.
     */
    ArgumentsHandler host;

    private EditText codeField;
    /**
     * Set in onViewCreated from the arguments; it stays null when no key was given and is passed
     * as-is to RegisterRequest.
     */
    private String consumerKey;
    /**
     * Built with the fragment during construction, so one callback instance serves every
     * activation attempt.
     */
    private ApiCallback apiListener = new ActivationCallback(this);

    /**
     * A null or empty code leaves the fragment with no arguments at all, which onViewCreated
     * tolerates by checking for null.
     */
    public static ActivationFragment newInstance(String code) {
        Log.d("ActivationFragment", "+ newInstance(String)");
        final ActivationFragment fragment = new ActivationFragment();
        if (!TextUtils.isEmpty(code)) {
            Bundle args = new Bundle();
            args.putString("activationCode", code);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Always attaches a bundle and adds each value only when it is non-empty; for example, an
     * empty code with key k yields a bundle holding just consumerKey.
     */
    public static ActivationFragment newInstanceWithKeys(String code, String consumerKey) {
        Log.d("ActivationFragment", "+ newInstance(String, String)");
        Log.d("ActivationFragment", "  Activation Code : " + code);
        Log.d("ActivationFragment", "  Consumer Key : " + consumerKey);
        final ActivationFragment fragment = new ActivationFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(code)) {
            args.putString("activationCode", code);
        }
        if (!TextUtils.isEmpty(consumerKey)) {
            args.putString("consumerKey", consumerKey);
        }
        fragment.setArguments(args);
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
        Log.d("ActivationFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        preferences = new PreferenceHelper(getActivity());

        final View v = inflater.inflate(R.layout.fragment_activation, container, false);
        codeField = (EditText) v.findViewById(R.id.field_activation_code);

        getActivity().setTitle(R.string.activation_code);
        for (int id: ACTIVATION_BUTTON_IDS) {
            v.findViewById(id).setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the activation code
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("activationCode")) {
                String code = args.getString("activationCode");
                codeField.setText(code);
            }
            if (args.containsKey("consumerKey")) {
                consumerKey = args.getString("consumerKey");
            }
        }

        final Tracker tracker = AppStore.tracker;
        tracker.setScreenName("ActivationFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_activate:
                activate();
                break;

            default:
                break;
        }
    }

    /**
     * Runs in a fixed order. Invalid input returns before anything changes. The buttons are
     * disabled before the request so a second tap cannot send it twice. They are re-enabled here
     * only if building the request fails.
     */
    private void activate() {
        if (!validateInput()) {
            return;
        }
        final String deviceId = preferences.getString(R.string.pref_key_advertising_id);

        setButtonsEnabled(false);

        final String code = codeField.getText().toString();
        final String mailAddress = preferences.getString(R.string.pref_key_fc2_mail_address);
        // Defaults to false when the preference was never set.
        boolean customDomain = preferences.getBoolean(R.string.pref_key_custom_domain_enabled, false);
        try {
            final RegisterRequest request = new RegisterRequest(getActivity(), mailAddress, code, consumerKey, deviceId);
            request.setEnabled(customDomain);
            new ApiClient().execute(request, apiListener);
        }
        catch (IllegalArgumentException e) {
            Toast.makeText(getActivity(), R.string.fc2_id_error_10104, Toast.LENGTH_SHORT).show();
            setButtonsEnabled(true);
        }
    }

    /**
     * Clears the previous error, then accepts only a non-empty, all-digit code: 0042 passes, while
     * an empty field or 12a4 gets an error and focus. Length is not checked.
     */
    private boolean validateInput() {
        boolean ok = false;

        codeField.setError(null);
        String code = codeField.getText().toString();
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
            codeField.setError(getString(R.string.error_password_is_empty));
            codeField.requestFocus();
        }
        else {
            ok = true;
        }

        return ok;
    }

    /**
     * Removes this fragment and then pops the back stack at once, rather than leaving the pop to
     * run later on the main loop.
     */
    final void dismissFragment() {
        final FragmentManager manager = getFragmentManager();
        // A detached fragment has no manager and nothing left to remove.
        if (manager == null) {
            return;
        }
        manager.beginTransaction().remove(this).commit();
        manager.popBackStackImmediate();
    }

    /**
     * Does nothing once the view is gone, so a response that arrives after the view is destroyed
     * has nothing to update.
     */
    void setButtonsEnabled(boolean enabled) {
        final View view = getView();
        if (view != null) {
            View button = view.findViewById(R.id.btn_resend);
            button.setEnabled(enabled);
            button = view.findViewById(R.id.btn_activate);
            button.setEnabled(enabled);
        }
    }

    /**
     * Joins the mapped message for each error with newlines and trims the last newline, so errors
     * A and B give A, a newline, then B. The list must hold at least one error, since trimming an
     * empty builder throws.
     */
    void showErrors(List<ApiResponse.ApiError> errors) {
        Log.d("ActivationFragment", "- onAccountIdError(List<Integer>)");
        final StringBuilder sb = new StringBuilder();
        for (ApiResponse.ApiError err: errors) {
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
        fragment.setPositiveButton(android.R.string.ok, new DismissListener(this));
        fragment.show(getFragmentManager(), "");
    }
}
