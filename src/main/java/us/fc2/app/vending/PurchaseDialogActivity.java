/*
 * A dialog-style activity that runs the purchase flow started from the buy PendingIntent. It reads
 * package, SKU and payload from the intent, signs the user in through the portal API, fetches the
 * SKU details, shows a confirmation, and then posts the purchase. showStep switches among four
 * containers: progress, sign-in, confirm and result. Separate listener classes receive each
 * network reply and call back into the package-private members to store tokens, fill views and set
 * RESPONSE_CODE on resultIntent. The result is first set to RESULT_CANCELED with code 1, so
 * closing early reports that code.
 */
package us.fc2.app.vending;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.vending.entity.Sku;
import us.fc2.app.vending.response.GetSkuDetailsResponse;
import us.fc2.portal.api.ApiCallback;
import us.fc2.portal.api.ApiClient;
import us.fc2.portal.api.ApiResponse;
import us.fc2.portal.api.LoginRequest;
import us.fc2.util.ErrorMessages;
import us.fc2.util.PreferenceHelper;

public class PurchaseDialogActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Each ID gets this activity as its click listener in onCreate. The checkbox is included so
     * that toggling it goes through onClick.
     */
    private static int[] buttonIds = {R.id.btn_sign_in, R.id.btn_close, R.id.check_show_password, R.id.btn_buy};

    /**
     * Package-private so that SignInListener can store the tokens it receives.
     */
    PreferenceHelper preferences;

    private String packageName;

    private String sku;

    private String developerPayload;

    /**
     * Package-private so that SignInListener can save the entered address after a successful
     * sign-in.
     */
    EditText mailField;

    private EditText passwordField;
    private CheckBox showPasswordCheck;

    /**
     * Created in the constructor so it already exists when parseIntent writes codes 5 or 3 during
     * onCreate.
     */
    Intent resultIntent;

    public PurchaseDialogActivity() {
        resultIntent = new Intent();
    }

    /**
     * Each listener is created once per activity instance by the initializer block below, and each
     * keeps a reference to this activity.
     */
    private ApiCallback signInListener;
    private Response.Listener<String> skuDetailsListener;
    private Response.ErrorListener skuDetailsErrorListener;
    private Response.Listener<String> purchaseListener;
    private Response.ErrorListener purchaseErrorListener;

    {
        // コールバックのインスタンス化
        signInListener = new SignInListener(this);
        skuDetailsListener = new SkuDetailsListener(this);
        skuDetailsErrorListener = new SkuDetailsErrorListener(this);
        purchaseListener = new PurchaseResponseListener(this);
        purchaseErrorListener = new PurchaseErrorListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("PurchaseDialogActivity", "# onCreate(Bundle)");

        setContentView(R.layout.dialog_activity_in_app_purchase);
        // This default result applies unless a later step changes the code; the close button or
        // back before any step reports code 1.
        resultIntent.putExtra("RESPONSE_CODE", 1);
        setResult(Activity.RESULT_CANCELED, resultIntent);

        preferences = new PreferenceHelper(this);

        // A finish() inside parseIntent does not stop onCreate, so the rest of setup still runs
        // before the activity closes.
        parseIntent(getIntent());
        Log.d("PurchaseDialogActivity", "  target package name : " + packageName);

        // メールアドレスとパスワード入力フォーム表示
        showStep(1);

        // ボタン設定
        for (int id : buttonIds)
            findViewById(id).setOnClickListener(this);

        // メールアドレス欄設定
        mailField = (EditText) findViewById(R.id.field_fc2_id);
        String mailAddress = preferences.getString(R.string.pref_key_fc2_mail_address);
        // A saved address from an earlier sign-in is shown and locked; without one, the user types
        // the address.
        if (!TextUtils.isEmpty(mailAddress)) {
            mailField.setText(mailAddress);
            mailField.setEnabled(false);
        } else
            mailField.setEnabled(true);

        // パスワード欄設定
        passwordField = (EditText) findViewById(R.id.field_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.check_show_password);

        showAppName(packageName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("PurchaseDialogActivity", "+ onNewIntent(Intent)");

        setIntent(intent);
        parseIntent(intent);
    }

    private void showAppName(String pName) {
        PackageManager pm = getPackageManager();
        try {
            // If the package is not installed, the stack trace is printed and the app-name view
            // keeps its layout text.
            PackageInfo packageInfo = pm.getPackageInfo(pName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            CharSequence label = pm.getApplicationLabel(applicationInfo);
            String labelString = label.toString();

            TextView view = (TextView) findViewById(R.id.text_app_name);
            view.setText(labelString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            packageName = intent.getStringExtra("package_name");
            sku = intent.getStringExtra("sku");
            String itemType = intent.getStringExtra("item_type");
            developerPayload = intent.getStringExtra("developer_payload");

            // An empty package or type finishes with code 5, and "subs" finishes with code 3;
            // "inapp" or any other non-empty type passes.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(itemType)) {

                resultIntent.putExtra("RESPONSE_CODE", 5);
                finish();

            } else if (itemType.equals("subs")) {
                resultIntent.putExtra("RESPONSE_CODE", 3);
                finish();
            }
            else {
                Log.d("PurchaseDialogActivity", "Params OK");
            }
        }
    }

    /**
     * SKUに対応するプロダクト情報取得API
     */
    final void requestSkuDetails() {
        // ProgressBar表示
        showStep(0);

        // Unlike the stub's getSkuDetails, this request adds a lang parameter and sends the single
        // productId. The reply goes to SkuDetailsListener, and a Volley error goes to
        // SkuDetailsErrorListener.
        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "getSkuDetails");
        builder.appendQueryParameter("lang", AppStore.getLanguage());
        String url = builder.build().toString();

        AppsRequest request = new AppsRequest(url, skuDetailsListener, skuDetailsErrorListener, this);
        request.putParam("packageName", packageName);
        request.putParam("productId", sku);
        AppStore.requestQueue.add(request);
    }

    /**
     * This runs from the buy button in the confirm step and reuses the progress step while the
     * request is pending.
     */
    private void requestPurchase() {
        showStep(0);

        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "purchase");
        builder.appendQueryParameter("lang", AppStore.getLanguage());
        String url = builder.build().toString();

        AppsRequest request = new AppsRequest(url, purchaseListener, purchaseErrorListener, this);
        request.putParam("packageName", packageName);
        request.putParam("productId", sku);
        request.putParam("developerPayload", developerPayload);
        request.addUserInfo();
        AppStore.requestQueue.add(request);
    }

    private void signIn() {
        // Validation runs before the progress step, so an empty field keeps the form visible with
        // an error on it.
        if (validateInput()) {
            showStep(0);

            String fc2Id = mailField.getText().toString();
            String password = passwordField.getText().toString();
            String guid = preferences.getString(R.string.pref_key_advertising_id);
            boolean isCustomDomain = preferences.getBoolean(R.string.pref_key_custom_domain_enabled, false);

            try {
                LoginRequest request = new LoginRequest(this, fc2Id, password, null, guid);
                request.setEnabled(isCustomDomain);

                new ApiClient().execute(request, signInListener);
            } catch (IllegalArgumentException e) {
                // The tracking event below is sent whether or not the login request was started.
                Toast.makeText(this, R.string.fc2_id_error_10104, Toast.LENGTH_SHORT).show();
            }

            AppStore.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PurchaseDialogActivity").setAction("Sign in").setLabel("Request Sign in")
                    .build());
        }
    }

    private boolean validateInput() {
        boolean result = false;
        mailField.setError(null);
        passwordField.setError(null);

        // Only the first empty field, checking mail before password, gets an error and focus; both
        // errors are cleared first so earlier messages do not linger.
        if (TextUtils.isEmpty(mailField.getText().toString())) {
            mailField.setError(getString(R.string.error_mail_is_empty));
            mailField.requestFocus();
        } else if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.error_password_is_empty));
            passwordField.requestFocus();
        } else
            result = true;

        return result;
    }

    private void setPasswordVisible(EditText field, boolean visible) {
        // Changing the input type can move the cursor, so its position is saved here and restored
        // afterwards.
        int bakCursorPosition = field.getSelectionStart();

        if (visible)
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        else
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        field.setSelection(bakCursorPosition);
    }

    /**
     * Builds one line per error and then cuts off the final newline; the list must hold at least
     * one error, since for an empty list substring(0, -1) throws.
     */
    void showSignInErrors(List<ApiResponse.ApiError> errors) {
        Log.d("PurchaseDialogActivity", "- onFc2IdError(List<Integer>)");

        StringBuilder error = new StringBuilder();
        for (ApiResponse.ApiError e : errors) {
            error.append(ErrorMessages.getErrorMessage(this, e.getCode()))
                    .append("\n");
        }

        TextView msgView = (TextView) findViewById(R.id.text_sign_in_message);
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(error.substring(0, error.length() - 1));
    }

    void showSkuDetails(String json) {

        Gson gson = new Gson();
        GetSkuDetailsResponse skuResponse = gson.fromJson(json, GetSkuDetailsResponse.class);
        // Only the first SKU in the reply is shown. Malformed JSON throws JsonSyntaxException,
        // which SkuDetailsListener catches.
        Sku sku = skuResponse.getSkuArray().get(0);
        ((TextView) findViewById(R.id.text_item_name)).setText(sku.getTitle());
        ((TextView) findViewById(R.id.text_price)).setText(sku.getPrice());
        ((TextView) findViewById(R.id.text_item_description)).setText(sku.getDescription());
    }

    void showCompleteMessage(int messageId) {
        setCompleteMessage(getString(messageId));
    }

    private void setCompleteMessage(String message) {
        ((TextView) findViewById(R.id.text_complete_message)).setText(message);
    }

    // 0: progress, 1: sign in, 2: confirm, 3: result
    void showStep(int target) {
        View progressBar = findViewById(R.id.progress_bar);
        View signIn = findViewById(R.id.container_signIn);
        View confirm = findViewById(R.id.container_confirm);
        View complete = findViewById(R.id.container_completed);

        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Exactly one container becomes visible and fades in; any value outside 0 to 3 changes
        // nothing.
        switch (target) {
            case 0:

                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation(fadeIn);

                signIn.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                break;
            case 1:

                progressBar.setVisibility(View.GONE);

                signIn.setVisibility(View.VISIBLE);
                signIn.startAnimation(fadeIn);

                confirm.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                break;
            case 2:

                progressBar.setVisibility(View.GONE);
                signIn.setVisibility(View.GONE);

                confirm.setVisibility(View.VISIBLE);
                confirm.startAnimation(fadeIn);

                complete.setVisibility(View.GONE);
                break;
            case 3:

                progressBar.setVisibility(View.GONE);
                signIn.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
                complete.startAnimation(fadeIn);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_show_password:
                setPasswordVisible(passwordField, showPasswordCheck.isChecked());
                break;

            case R.id.btn_sign_in:
                signIn();
                break;
            case R.id.btn_buy:

                requestPurchase();
                break;

            case R.id.btn_close:
                // Closing finishes with whatever RESPONSE_CODE resultIntent holds at that moment.
                Log.d("PurchaseDialogActivity", "result intent : " + resultIntent.toString());
                finish();
                break;
        }
    }
}
