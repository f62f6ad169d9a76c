/*
 * Robolectric tests of the account flows: sign-in, sign-up, activation, the account screen,
 * sign-out, buying points, and the results Fc2IdActivity returns to its caller. Each test drives
 * real activities through the Screen helper by typing into fields, clicking buttons and waiting
 * for asynchronous work. It then compares what PreferenceHelper stored with what StandInServer
 * reports for the same account. setUp starts a server and opens preferences before every test.
 * tearDown resets the default locale because two tests switch it to Japan, and that setting would
 * otherwise carry into later tests.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.StandInServer;
import us.fc2.app.fragment.AccountFragment;
import us.fc2.app.fragment.SignInFragment;
import us.fc2.app.fragment.SignUpFragment;
import us.fc2.portal.api.LoginRequest;
import us.fc2.portal.api.RegistrationRequest;
import us.fc2.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Account address shared by sign-in and the account screen; server.account(MAIL) looks up the
     * id and tokens the server issued for it.
     */
    private static final String MAIL = "reader@example.com";
    private StandInServer server;
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Preferences are read through the application context, the same store the screens under
        // test write to.
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    private View root(Activity activity) {
        // The decor view covers the whole window, so lookups reach views inside the content
        // frame's fragment as well as the activity's own views.
        return activity.getWindow().getDecorView();
    }

    private SingleFragmentActivity drawerAccount() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screen.drawer(main, R.id.drawer_account);
        // The drawer's account item opens a SingleFragmentActivity, which Screen.follow picks up
        // as the next started activity.
        return Screen.follow(SingleFragmentActivity.class);
    }

    @Test
    public void signInStoresTokensIdAndMail() {
        SingleFragmentActivity screen = drawerAccount();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SignInFragment);
        Screen.type(root(screen), R.id.field_fc2_id, MAIL);
        Screen.type(root(screen), R.id.field_password, "secret");
        root(screen).findViewById(R.id.btn_sign_in).performClick();
        // The screen finishing is the sign-in success signal; after that, each stored value must
        // equal the server's record for MAIL.
        Screen.waitFor(screen::isFinishing);
        StandInServer.Account account = server.account(MAIL);
        assertEquals(String.valueOf(account.userId), prefs.getString(R.string.pref_key_fc2_id));
        assertEquals(MAIL, prefs.getString(R.string.pref_key_fc2_mail_address));
        assertEquals(account.portalToken, prefs.getString(R.string.pref_key_portal_token));
        assertEquals(account.token, prefs.getString(R.string.pref_key_general_token));
        // No log line may contain either token, so any debug print of the sign-in response would
        // fail this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(account.token) || item.msg.contains(account.portalToken));
        }
    }

    @Test
    public void signInRefusesEmptyPasswordBeforeSending() {
        SingleFragmentActivity screen = drawerAccount();
        Screen.type(root(screen), R.id.field_fc2_id, MAIL);
        root(screen).findViewById(R.id.btn_sign_in).performClick();
        Screen.waitFor(() -> true);
        // The empty password is caught on the device: the field shows the error, the screen stays
        // open and no id is stored.
        assertEquals("Please enter your password.", ((EditText) root(screen).findViewById(R.id.field_password)).getError().toString());
        assertFalse(screen.isFinishing());
        assertEquals("", prefs.getString(R.string.pref_key_fc2_id));
        // The requests refuse a missing address without showing the password.
        try {
            new LoginRequest(screen, "", "secret", "key", null);
            fail();
        } catch (IllegalArgumentException e) {
            // The message is checked as well as the exception type, so the password text must not
            // travel inside the exception.
            assertFalse(e.getMessage().contains("secret"));
        }
        try {
            new RegistrationRequest("", "secret", null, false);
            fail();
        } catch (IllegalArgumentException e) {
            assertFalse(e.getMessage().contains("secret"));
        }
    }

    @Test
    public void signInDialogOnAuthorizationError() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment myApps = Screen.drawer(main, R.id.drawer_my_apps);
        // Opening my apps while signed out is expected to end in a sign-in dialog, which must be
        // the fragment's only child fragment.
        Screen.waitFor(() -> myApps.getChildFragmentManager().getFragments().size() == 1);
        DialogFragment dialog = (DialogFragment) myApps.getChildFragmentManager().getFragments().get(0);
        View view = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Sign in", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
        Screen.type(view, R.id.field_fc2_id, MAIL);
        Screen.type(view, R.id.field_password, "secret");
        view.findViewById(R.id.btn_sign_in).performClick();
        // The dialog removing itself marks success, after which the stored id must match the
        // server's.
        Screen.waitFor(() -> !dialog.isAdded());
        assertEquals(String.valueOf(server.account(MAIL).userId), prefs.getString(R.string.pref_key_fc2_id));
    }

    @Test
    public void signUpSendsRegistrationAndAsksForActivation() {
        SingleFragmentActivity signIn = drawerAccount();
        root(signIn).findViewById(R.id.btn_sign_up).performClick();
        Screen.waitFor(() -> true);
        Fragment signUp = signIn.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(signUp instanceof SignUpFragment);
        View view = signUp.getView();
        Screen.type(view, R.id.field_fc2_id, "new@example.com");
        Screen.type(view, R.id.field_password1, "secret");
        Screen.type(view, R.id.field_password2, "other");
        view.findViewById(R.id.btn_sign_up).performClick();
        // Mismatched passwords put the error on the second field; retyping it to match lets the
        // same button go through.
        assertEquals("The passwords do not match.", ((EditText) view.findViewById(R.id.field_password2)).getError().toString());

        Screen.type(view, R.id.field_password2, "secret");
        view.findViewById(R.id.btn_sign_up).performClick();
        // Screen.dialog finds the dialog showing this message; by then the new address must
        // already be saved for the later activation step.
        Screen.dialog("An activation mail has been sent.");
        assertEquals("new@example.com", prefs.getString(R.string.pref_key_fc2_mail_address));
    }

    @Test
    public void activationLinkStoresTokens() {
        // Activation uses the mail address saved at sign-up, so this test writes it as sign-up
        // would have.
        prefs.putString(R.string.pref_key_fc2_mail_address, "new@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://id.example/account/register?code=1234"));
        // The link must resolve to MainActivity through the manifest, not only work when the
        // activity is started directly.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        View code = main.findViewById(R.id.field_activation_code);
        // The code from the link's query string, here 1234, must prefill the activation field.
        assertEquals("1234", ((EditText) code).getText().toString());
        main.findViewById(R.id.btn_activate).performClick();
        Screen.waitFor(() -> !prefs.getString(R.string.pref_key_fc2_id).isEmpty());
        assertEquals(String.valueOf(server.account("new@example.com").userId), prefs.getString(R.string.pref_key_fc2_id));
        assertEquals(server.account("new@example.com").portalToken, prefs.getString(R.string.pref_key_portal_token));
    }

    @Test
    public void activationRefusesNonDigitCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://id.example/verify_register.php?code=12a4"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // For this link, with its different path and the code 12a4, MainActivity shows no
        // activation form at all.
        assertNull(main.findViewById(R.id.field_activation_code));

        prefs.putString(R.string.pref_key_fc2_mail_address, "new@example.com");
        Intent intent = new Intent("us.fc2.app.id.action.ACTIVATION").putExtra("activationCode", "12a4");
        // Starting Fc2IdActivity by action skips the link handling, so the activity's own field
        // check must refuse the letter in 12a4.
        Fc2IdActivity id = Robolectric.buildActivity(Fc2IdActivity.class, intent).setup().get();
        id.findViewById(R.id.btn_activate).performClick();
        assertTrue(((EditText) id.findViewById(R.id.field_activation_code)).getError() != null);
        assertEquals("", prefs.getString(R.string.pref_key_fc2_id));
    }

    @Test
    public void answersAfterLeavingTheScreenAreKept() {
        ActivityController<Fc2IdActivity> signUp = Robolectric.buildActivity(Fc2IdActivity.class,
                new Intent("us.fc2.app.id.action.REGISTRATION")).setup();
        Screen.type(root(signUp.get()), R.id.field_fc2_id, "late@example.com");
        Screen.type(root(signUp.get()), R.id.field_password1, "secret");
        Screen.type(root(signUp.get()), R.id.field_password2, "secret");
        root(signUp.get()).findViewById(R.id.btn_sign_up).performClick();
        // The activity is destroyed right after the click; the stored address appearing afterwards
        // shows the reply was still handled.
        signUp.pause().stop().destroy();
        Screen.waitFor(() -> "late@example.com".equals(prefs.getString(R.string.pref_key_fc2_mail_address)));

        ActivityController<Fc2IdActivity> activation = Robolectric.buildActivity(Fc2IdActivity.class,
                new Intent("us.fc2.app.id.action.ACTIVATION").putExtra("activationCode", "5678")).setup();
        root(activation.get()).findViewById(R.id.btn_activate).performClick();
        activation.pause().stop().destroy();
        // The same holds for activation: the id and portal token arrive even though the screen was
        // already destroyed.
        Screen.waitFor(() -> !prefs.getString(R.string.pref_key_fc2_id).isEmpty());
        assertEquals(server.account("late@example.com").portalToken, prefs.getString(R.string.pref_key_portal_token));
    }

    private SingleFragmentActivity accountScreen() {
        Screen.signIn(MAIL);
        // The account gets 1500 points, and the screen is ready once it shows them with a
        // thousands separator as 1,500 pt.
        server.givePoints(MAIL, 1500);
        SingleFragmentActivity screen = drawerAccount();
        TextView points = (TextView) root(screen).findViewById(R.id.text_point);
        Screen.waitFor(() -> points.getText().toString().equals("1,500 pt"));
        return screen;
    }

    @Test
    public void accountShowsNicknameIdPointsAndLogsOut() {
        SingleFragmentActivity screen = accountScreen();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountFragment);
        assertEquals("reader", ((TextView) root(screen).findViewById(R.id.text_nickname)).getText().toString());
        assertEquals(MAIL, ((TextView) root(screen).findViewById(R.id.text_fc2_id)).getText().toString());

        root(screen).findViewById(R.id.btn_logout).performClick();
        Screen.waitFor(() -> true);
        ((android.app.AlertDialog) Screen.dialog("Sign out of this account?")).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.waitFor(screen::isFinishing);
        // Signing out must clear the id and portal token and leave the provider's apps table
        // empty.
        assertEquals("", prefs.getString(R.string.pref_key_fc2_id));
        assertEquals("", prefs.getString(R.string.pref_key_portal_token));
        try (android.database.Cursor apps = screen.getContentResolver().query(us.fc2.app.provider.AppProvider.appsUri, null, null, null, null)) {
            assertEquals(0, apps.getCount());
        }
    }

    @Test
    public void buyPointsOpensPaymentPageAndClosesOnSuccess() {
        Locale.setDefault(Locale.JAPAN);
        SingleFragmentActivity screen = accountScreen();
        // Without a device id there is no payment request, and the buttons come back.
        String deviceId = prefs.getString(R.string.pref_key_advertising_id);
        // With the advertising id blank, the click must not start payment and the charge button
        // stays enabled.
        prefs.putString(R.string.pref_key_advertising_id, "");
        root(screen).findViewById(R.id.btn_charge).performClick();
        assertTrue(root(screen).findViewById(R.id.btn_charge).isEnabled());
        // Restoring the saved id lets the next click send a real payment request.
        prefs.putString(R.string.pref_key_advertising_id, deviceId);

        root(screen).findViewById(R.id.btn_charge).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the started intent, since a lambda cannot
        // assign a local variable.
        Screen.waitFor(() -> (next[0] = Screen.nextStarted()) != null);
        ActivityController<EasyPaymentActivity> controller = Robolectric.buildActivity(EasyPaymentActivity.class, next[0]).setup();
        EasyPaymentActivity payment = controller.get();
        WebView web = (WebView) payment.findViewById(R.id.web_view);
        // The greedy leading .* makes the pattern capture the page's last href: a page with
        // href="a" followed by href="b" gives b. (?s) lets the dots match across line breaks.
        String success = paymentPage(payment).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // Reporting that URL as finished simulates the WebView reaching the success page, which
        // must show the toast and finish the activity.
        shadowOf(web).getWebViewClient().onPageFinished(web, success);
        assertEquals("Purchase complete.", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the payment activity must also destroy its WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void buyPointsFromDrawerAndOtherApps() {
        Locale.setDefault(Locale.JAPAN);
        Screen.signIn(MAIL);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screen.drawer(main, R.id.drawer_buy_fc2_point);
        Screen.follow(SingleFragmentActivity.class);
        // From the drawer, the payment screen is reached through a SingleFragmentActivity first.
        assertTrue(paymentPage(Screen.follow(EasyPaymentActivity.class)).contains("Buy points"));

        // PurchaseFc2PointsActivity goes straight to the same payment page.
        Robolectric.setupActivity(PurchaseFc2PointsActivity.class);
        assertTrue(paymentPage(Screen.follow(EasyPaymentActivity.class)).contains("Buy points"));
    }

    /** The page that the payment screen shows. */
    private static String paymentPage(EasyPaymentActivity payment) {
        WebView web = (WebView) payment.findViewById(R.id.web_view);
        // Waits for content loaded with loadDataWithBaseURL; a page loaded by plain URL would
        // never satisfy this check.
        Screen.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void idActivityReturnsResultToCaller() {
        // Callers start sign-in with this action and a consumer key, and the manifest must route
        // it to Fc2IdActivity.
        Intent login = new Intent("us.fc2.app.id.action.LOGIN").putExtra("consumerKey", "key");
        assertEquals(Fc2IdActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0).activityInfo.name);
        Fc2IdActivity id = Robolectric.buildActivity(Fc2IdActivity.class, login).setup().get();
        Screen.type(root(id), R.id.field_fc2_id, MAIL);
        Screen.type(root(id), R.id.field_password, "secret");
        root(id).findViewById(R.id.btn_sign_in).performClick();
        Screen.waitFor(id::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(id).getResultCode());
        Intent result = shadowOf(id).getResultIntent();
        // Default values of 0 make a missing status or fc2Id extra fail these asserts.
        assertEquals(200, result.getIntExtra("status", 0));
        assertEquals(server.account(MAIL).userId, result.getLongExtra("fc2Id", 0));

        Fc2IdActivity registration = Robolectric.buildActivity(Fc2IdActivity.class,
                new Intent("us.fc2.app.id.action.REGISTRATION")).setup().get();
        Screen.type(root(registration), R.id.field_fc2_id, "new@example.com");
        Screen.type(root(registration), R.id.field_password1, "secret");
        Screen.type(root(registration), R.id.field_password2, "secret");
        root(registration).findViewById(R.id.btn_sign_up).performClick();
        ((android.app.AlertDialog) Screen.dialog("An activation mail has been sent.")).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.waitFor(registration::isFinishing);
        assertEquals(200, shadowOf(registration).getResultIntent().getIntExtra("status", 0));

        Fc2IdActivity activation = Robolectric.buildActivity(Fc2IdActivity.class,
                new Intent("us.fc2.app.id.action.ACTIVATION").putExtra("activationCode", "5678")).setup().get();
        root(activation).findViewById(R.id.btn_activate).performClick();
        Screen.waitFor(activation::isFinishing);
        // Activation with code 5678 must return the new account's user id as fc2Id.
        assertEquals(server.account("new@example.com").userId, shadowOf(activation).getResultIntent().getLongExtra("fc2Id", 0));
    }
}
