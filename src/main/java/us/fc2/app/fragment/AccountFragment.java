/*
 * Shows the signed-in account screen with nickname, mail address and point balance, plus a logout
 * button and a purchase button that is visible only when the default locale's country is JP. Each
 * onResume posts an account request through the shared Volley queue. AccountResponseListener and
 * AccountErrorListener are built with this fragment and can call its package-private helpers such
 * as setLoading, showPoints, refreshAccountView and the dialog methods. The purchase path builds a
 * PortalRequest from three stored preferences and runs it on ApiClient with an
 * AccountPaymentListener. setLoading(1) disables both buttons whenever a request starts.
 */
package us.fc2.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;

import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.Account;
import us.fc2.app.model.AppsRequest;
import us.fc2.portal.api.ApiClient;
import us.fc2.portal.api.PortalRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.PreferenceHelper;

public class AccountFragment extends AttachedActivityFragment implements View.OnClickListener {

    /**
     * Loaded from stored data in onViewCreated; refreshAccountView also handles it being null.
     */
    Account account;
    /**
     * Created in onCreateView, so openCharge and refreshAccountView rely on the view having been
     * created first.
     */
    PreferenceHelper prefs;
    /**
     * Both buttons get this fragment as their click listener, and onClick dispatches on the same
     * ids.
     */
    private static final int[] buttonIds = {R.id.btn_logout, R.id.btn_charge};

    /**
     * Listener objects are created once per fragment and shared by every account request it sends.
     */
    private Response.Listener<String> responseListener
            = new AccountResponseListener(this);

    private Response.ErrorListener errorListener
            = new AccountErrorListener(this);

    /**
     * logout runs this on a new background thread each time; its work lives in AccountDeleteTask.
     */
    private Runnable refreshRunnable = new AccountDeleteTask(this);

    /**
     * The "direct" flag asks onViewCreated to open the purchase flow right away.
     */
    public static AccountFragment newInstance(boolean startPayment) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("direct", startPayment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("AccountFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

        View view = inflater.inflate(R.layout.fragment_account, container, false);

        prefs = new PreferenceHelper(getActivity());

        View button = view.findViewById(R.id.btn_charge);
        // Only the country code is tested, whatever the language: en_JP shows the button and ja_US
        // hides it.
        Locale locale = Locale.getDefault();
        if ("JP".equals(locale.getCountry())) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        for (int id : buttonIds) {
            view.findViewById(id).setOnClickListener(this);
        }

        getActivity().setTitle(R.string.menu_account);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh Account is loaded each time the view is created, so the nickname reflects the
        // stored data at that moment.
        account = new Account();
        account.load(getActivity());

        refreshAccountView();
        // Passing null draws the "---" placeholder until showPoints is called again with a digit
        // string.
        showPoints(null);

        Bundle args = getArguments();
        if (args != null && args.containsKey("direct")) {
            boolean startPayment = args.getBoolean("direct");
            Locale locale = Locale.getDefault();
            // This needs the whole locale to equal ja_JP, so with en_JP the button is shown but
            // payment does not start on its own.
            if (startPayment && locale.equals(Locale.JAPAN)) {
                openCharge();
            }
        }

        AppStore.tracker.setScreenName("AccountFragment");
        AppStore.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from another activity, so the points are
        // requested again each time.
        loadAccountInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                openCharge();
                break;
            case R.id.btn_logout:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    /**
     * State 0 hides the progress bar and enables both buttons, 1 shows it and disables them, and
     * other values do nothing. It returns quietly once the view is gone, so a callback that
     * arrives late changes nothing.
     */
    void setLoading(int state) {
        View container = getView();
        if (container == null) {
            return;
        }

        View progressBar = container.findViewById(R.id.progress_bar);
        View btnPayment = container.findViewById(R.id.btn_charge);
        View btnLogout = container.findViewById(R.id.btn_logout);

        switch (state) {
            case 0:
                progressBar.setVisibility(View.INVISIBLE);
                btnPayment.setEnabled(true);
                btnLogout.setEnabled(true);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                btnPayment.setEnabled(false);
                btnLogout.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The toast appears at once, without waiting for the background task to finish.
     */
    final void logout() {
        new Thread(refreshRunnable).start();
        Toast.makeText(getActivity(), R.string.info_logout, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds m=account to the API base URI and posts it with the user info from addUserInfo. The
     * reply goes to the shared listeners.
     */
    private void loadAccountInfo() {
        setLoading(1);

        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "account");

        AppsRequest request = new AppsRequest(Request.Method.POST,
                builder.build().toString(),
                responseListener,
                errorListener,
                getActivity());

        request.addUserInfo();
        AppStore.requestQueue.add(request);
    }

    private void openCharge() {
        // Buttons are disabled before the preference check. The else branch re-enables them, so a
        // missing ID, token or advertising ID ends quietly with no request.
        setLoading(1);

        String portalId = prefs.getString(R.string.pref_key_fc2_id);
        String portalToken = prefs.getString(R.string.pref_key_portal_token);
        String advertisingId = prefs.getString(R.string.pref_key_advertising_id);

        if (!TextUtils.isEmpty(portalId) && !TextUtils.isEmpty(portalToken)
                && !TextUtils.isEmpty(advertisingId)) {
            PortalRequest request = new PortalRequest(getActivity(),
                    portalId, portalToken, null, advertisingId);

            ApiClient client = new ApiClient();
            // setFollowRedirects is a static HttpURLConnection setting, so this turns off
            // automatic redirects for every such connection in the process, not only this request.
            HttpsURLConnection.setFollowRedirects(false);

            // The URL is read before execution and handed to the listener along with this
            // fragment.
            final String paymentUrl = request.getUrl();
            client.execute(request, new AccountPaymentListener(this, paymentUrl));
        } else {
            setLoading(0);
        }
    }

    /**
     * The dialog is shown only while the activity exists and is not finishing.
     */
    final void showAuthDialog() {
        SignInDialogFragment dialog = SignInDialogFragment.newInstance();
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * The close button goes to AccountDismissListener. Unlike showAuthDialog, this method does not
     * check the activity first.
     */
    final void showErrorDialog(int resId) {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                "", getString(resId), 0);
        dialog.setPositiveButton(R.string.close, new AccountDismissListener(this));
        dialog.show(getChildFragmentManager(), "");
    }

    final void showPaymentError() {
        showErrorDialog(R.string.generic_purchase_prepare_error);
    }

    /**
     * Logout runs only from the OK button, through AccountRetryListener; cancel just closes the
     * dialog.
     */
    private void confirmLogout() {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                getString(R.string.logout),
                getString(R.string.warn_logout_confirm), 0);
        dialog.setPositiveButton(android.R.string.ok, new AccountRetryListener(this));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show(getChildFragmentManager(), "AccountFragment");
    }

    /**
     * Falls back to the default user name when account is null or its nickname is empty. The
     * second field shows the stored mail address preference.
     */
    final void refreshAccountView() {
        View container = getView();
        if (container == null) {
            return;
        }

        TextView nicknameView = (TextView) container.findViewById(R.id.text_nickname);
        if (account != null && !TextUtils.isEmpty(account.getNickname())) {
            nicknameView.setText(account.getNickname());
        } else {
            nicknameView.setText(R.string.default_user_name);
        }

        TextView fc2Id = (TextView) container.findViewById(R.id.text_fc2_id);
        fc2Id.setText(prefs.getString(R.string.pref_key_fc2_mail_address));
    }

    /**
     * Accepts only a non-empty string of digits. For example, "12500" becomes "12,500" under an
     * English locale, while null, "" or "-5" show "---".
     */
    void showPoints(String points) {
        View container = getView();
        if (container == null) {
            return;
        }

        TextView cashView = (TextView) container.findViewById(R.id.text_point);
        // The unit resource is a format string that receives one string argument: either the
        // formatted number or the placeholder.
        String unit = getString(R.string.point_unit);
        NumberFormat format = NumberFormat.getNumberInstance();
        if (TextUtils.isEmpty(points) || !TextUtils.isDigitsOnly(points)) {
            cashView.setText(String.format(unit, "---"));
        } else {
            cashView.setText(String.format(unit, format.format(Integer.parseInt(points))));
        }
    }
}
