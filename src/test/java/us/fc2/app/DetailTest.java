/*
 * Robolectric tests for AppDetailActivity and the screens it opens (screenshot viewer, paged
 * reviews, review editor, contact and report forms, terms link), run against a StandInServer
 * started before each test. open builds the activity and waits until the title text is filled, the
 * sign that the app's details have loaded. openEditor opens the review editor through the last
 * child of the review box. Tests that need an account call Screen.signIn and add to
 * server.account(MAIL).bought before opening the screen, because the install button and the review
 * rules read both when the screen loads. Results come from views, toasts, dialogs, started
 * intents, the DownloadManager shadow and what the server recorded.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * The one account used by every signed-in test, both to sign in and to look up what the server
     * recorded for it.
     */
    private static final String MAIL = "reader@example.com";
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    /**
     * Takes any intent, including a web link, and returns only once the title text is non-empty,
     * so callers can read details at once.
     */
    private AppDetailActivity open(Intent intent) {
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.text_title);
        Screen.waitFor(() -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Builds the explicit intent that carries the app id in the appId extra.
     */
    private AppDetailActivity open(long appId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appId", appId));
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private String text(AppDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment content(SingleFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void detailShowsAppAndNewestReviews() {
        // App 1 is Block Puzzle by Studio North, with three screenshots in list_scroll.
        AppDetailActivity activity = open(1);
        assertEquals("Block Puzzle", text(activity, R.id.text_title));
        assertEquals("Studio North", text(activity, R.id.text_publisher));
        assertTrue(text(activity, R.id.text_description).startsWith("Block Puzzle is a sample app number 1."));
        assertEquals("Version 1.1: fixes.", text(activity, R.id.text_release_note));
        assertTrue(text(activity, R.id.text_etc).contains("1.1"));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.list_scroll)).getChildCount());
        LinearLayout reviews = (LinearLayout) activity.findViewById(R.id.container_review);
        // The review box shows the three newest of the app's reviews, 7 down to 5, plus the Write
        // a review entry, which makes four children.
        Screen.waitFor(() -> reviews.getChildCount() == 4);
        List<String> texts = Screen.texts(reviews);
        assertTrue(texts.containsAll(List.of("Review 7 of Block Puzzle.", "Review 6 of Block Puzzle.", "Review 5 of Block Puzzle.")));
        assertTrue(texts.contains("Write a review"));
    }

    @Test
    public void linkByPackageNameOpensDetail() {
        // A web link that names the app by its package_name query must resolve to
        // AppDetailActivity and open that app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/apps/app?package_name=com.example.wordquest"));
        assertEquals(AppDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("Word Quest", text(open(link), R.id.text_title));
    }

    @Test
    public void freeAppOrderThenDownload() {
        Screen.signIn(MAIL);
        // App 3 is free: the first tap orders it, the server records the purchase and the button
        // switches to a download label; the second tap queues the APK download.
        AppDetailActivity activity = open(3);
        Button install = (Button) activity.findViewById(R.id.btn_install);
        assertEquals("Free", install.getText().toString());
        install.performClick();
        Screen.waitFor(() -> install.getText().toString().equals("Agree to the terms of use and download"));
        assertEquals(List.of(3L), server.bought(MAIL));
        install.performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://dl.example/apk/wordquest.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void paidAppAsksPasswordAndIsRefusedWithoutPoints() {
        Screen.signIn(MAIL);
        AppDetailActivity activity = open(2);
        Button install = (Button) activity.findViewById(R.id.btn_install);
        // App 2 costs 120 points; after the password is entered the server refuses the purchase
        // and records nothing as bought.
        assertEquals("120 pt", install.getText().toString());
        install.performClick();
        Screen.waitFor(() -> true);
        View dialog = Screen.dialog("Buy").getWindow().getDecorView();
        assertTrue(Screen.texts(dialog).contains("Enter your password"));
        Screen.type(dialog, R.id.field_password, "secret");
        // The password dialog's confirm button is btn_sign_in.
        dialog.findViewById(R.id.btn_sign_in).performClick();
        Screen.dialog("Not enough points.");
        assertTrue(server.bought(MAIL).isEmpty());
    }

    @Test
    public void boughtInstalledAppLaunches() {
        Screen.signIn(MAIL);
        server.account(MAIL).bought.add(3L);
        // Bought and installed at version code 4, the app is offered for launch, and the tap
        // starts its package.
        Screen.install("com.example.wordquest", 4);
        AppDetailActivity activity = open(3);
        Button install = (Button) activity.findViewById(R.id.btn_install);
        assertEquals("Launch", install.getText().toString());
        install.performClick();
        assertEquals("com.example.wordquest", Screen.nextStarted().getComponent().getPackageName());
    }

    @Test
    public void olderInstalledAppOffersUpdate() {
        Screen.signIn(MAIL);
        server.account(MAIL).bought.add(3L);
        // Installed at version code 1, so the button offers an update instead of a launch.
        Screen.install("com.example.wordquest", 1);
        // The update case is checked only after the new-apps grid has loaded 10 rows in this test.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) Screen.drawer(main, R.id.drawer_new).getView().findViewById(R.id.grid_apps);
        Screen.scrollUntil(grid, 10);
        AppDetailActivity activity = open(3);
        Button install = (Button) activity.findViewById(R.id.btn_install);
        assertEquals("Agree to the terms of use and update", install.getText().toString());
        install.performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The update tap queues exactly one download.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void screenshotOpensViewerAtThatShot() {
        AppDetailActivity activity = open(1);
        ((LinearLayout) activity.findViewById(R.id.list_scroll)).getChildAt(2).performClick();
        SingleFragmentActivity viewer = Screen.follow(SingleFragmentActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void reviewBoxOpensPagedReviews() {
        AppDetailActivity activity = open(1);
        LinearLayout reviews = (LinearLayout) activity.findViewById(R.id.container_review);
        Screen.waitFor(() -> reviews.getChildCount() == 4);
        reviews.performClick();
        SingleFragmentActivity list = Screen.follow(SingleFragmentActivity.class);
        ListView view = (ListView) list.findViewById(R.id.list_category);
        // The first load brings five reviews; scrolling to seven rows makes the list fetch the
        // second page.
        Screen.waitFor(() -> view.getCount() == 5);
        Screen.scrollUntil(view, 7);
        // The second page holds the oldest review, last in the list.
        android.database.Cursor last = (android.database.Cursor) view.getItemAtPosition(6);
        // Each row is a cursor, and its comment column holds the review text.
        assertEquals("Review 1 of Block Puzzle.", last.getString(last.getColumnIndex("comment")));
    }

    /**
     * The last child of the review box is the write entry. The editor opens only for a signed-in
     * account that owns the app; otherwise a toast refuses, as reviewRulesRefuseWhatTheyMust
     * shows.
     */
    private SingleFragmentActivity openEditor(long appId) {
        AppDetailActivity activity = open(appId);
        LinearLayout reviews = (LinearLayout) activity.findViewById(R.id.container_review);
        Screen.waitFor(() -> reviews.getChildCount() > 0);
        reviews.getChildAt(reviews.getChildCount() - 1).performClick();
        return Screen.follow(SingleFragmentActivity.class);
    }

    @Test
    public void writeReviewIsStored() {
        Screen.signIn(MAIL);
        server.account(MAIL).bought.add(3L);
        SingleFragmentActivity editor = openEditor(3);
        Screen.type(editor.getWindow().getDecorView(), R.id.field_comment, "Fun words.");
        // Sends through the menu item; success is shown as a toast.
        shadowOf(editor).clickMenuItem(R.id.action_send_now);
        Screen.waitFor(() -> "Your review has been posted.".equals(ShadowToast.getTextOfLatestToast()));
        AppDetailActivity again = open(3);
        LinearLayout reviews = (LinearLayout) again.findViewById(R.id.container_review);
        // Reopening app 3 shows the new review first, plus the write entry.
        Screen.waitFor(() -> reviews.getChildCount() == 2);
        assertTrue(Screen.texts(reviews.getChildAt(0)).contains("Fun words."));

        // The answer to a review sent just before leaving the editor finds no screen to show on.
        server.account(MAIL).bought.add(1L);
        // Builds the editor for app 1 again under a controller from the same intent, so it can be
        // destroyed right after sending.
        ActivityController<SingleFragmentActivity> left = Robolectric.buildActivity(SingleFragmentActivity.class,
                openEditor(1).getIntent()).setup();
        Screen.type(left.get().getWindow().getDecorView(), R.id.field_comment, "Sent, then left.");
        // Clears the log so the check below sees only this send's lines.
        ShadowLog.clear();
        shadowOf(left.get()).clickMenuItem(R.id.action_send_now);
        left.pause().stop().destroy();
        // The fragment still logs its onResponse entry after its activity has been destroyed.
        Screen.waitFor(() -> ShadowLog.getLogsForTag("CommentEditorFragment").stream().anyMatch(l -> l.msg.startsWith("+ onResponse")));
    }

    @Test
    public void reviewRulesRefuseWhatTheyMust() {
        // Not bought: the editor does not open.
        AppDetailActivity notBought = open(3);
        LinearLayout box = (LinearLayout) notBought.findViewById(R.id.container_review);
        Screen.waitFor(() -> box.getChildCount() > 0);
        // Without sign-in and purchase, the first child of the box is clicked and must be refused
        // with a toast.
        box.getChildAt(0).performClick();
        assertEquals("Please get the app before writing a review.", ShadowToast.getTextOfLatestToast());

        Screen.signIn(MAIL);
        server.account(MAIL).bought.add(1L);
        SingleFragmentActivity editor = openEditor(1);
        shadowOf(editor).clickMenuItem(R.id.action_send_now);
        // Sending with no comment typed shows the Could not get the data dialog; typing a comment
        // and sending again succeeds.
        Screen.dialog("Could not get the data.");
        Screen.type(editor.getWindow().getDecorView(), R.id.field_comment, "Again.");
        shadowOf(editor).clickMenuItem(R.id.action_send_now);
        Screen.waitFor(() -> "Your review has been posted.".equals(ShadowToast.getTextOfLatestToast()));

        SingleFragmentActivity second = openEditor(1);
        Screen.type(second.getWindow().getDecorView(), R.id.field_comment, "Third time.");
        shadowOf(second).clickMenuItem(R.id.action_send_now);
        // A further review of the same app by the same account is refused with a dialog.
        Screen.dialog("You have already reviewed this app.");
    }

    @Test
    public void contactDeveloperSendsMessage() {
        AppDetailActivity activity = open(1);
        // The contact form must post m=contact with the developer id 500 and a message that starts
        // with the typed text.
        activity.findViewById(R.id.btn_contact).performClick();
        SingleFragmentActivity form = Screen.follow(SingleFragmentActivity.class);
        Screen.type(form.getWindow().getDecorView(), R.id.field_message, "Please add levels.");
        shadowOf(form).clickMenuItem(R.id.action_send_now);
        Screen.waitFor(() -> !server.messages.isEmpty());
        Map<String, String> message = server.messages.get(0);
        assertEquals("contact", message.get("m"));
        assertEquals("500", message.get("dev_fc2_id"));
        assertTrue(message.get("msg").startsWith("Please add levels."));
    }

    @Test
    public void reportAppSendsObjectionAndMessage() {
        AppDetailActivity activity = open(1);
        activity.findViewById(R.id.btn_flagging).performClick();
        SingleFragmentActivity form = Screen.follow(SingleFragmentActivity.class);
        View root = form.getWindow().getDecorView();
        ((Spinner) root.findViewById(R.id.spinner_objection)).setSelection(3);
        Screen.type(root, R.id.field_message, "It asks for too much.");
        shadowOf(form).clickMenuItem(R.id.action_send_now);
        Screen.waitFor(() -> !server.messages.isEmpty());
        assertEquals("report", server.messages.get(0).get("m"));
        assertTrue(server.messages.get(0).get("msg").startsWith("Malware : It asks for too much."));
    }

    @Test
    public void termsLinkShowsTermsOfUse() {
        AppDetailActivity activity = open(1);
        activity.findViewById(R.id.text_terms_of_use).performClick();
        Intent terms = Screen.nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms link starts a view intent whose last path segment is terms.
        assertEquals("terms", terms.getData().getLastPathSegment());
    }
}
