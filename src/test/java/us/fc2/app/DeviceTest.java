/*
 * Drives the app end to end under Robolectric: it checks the APK tabs of the manage screen, the
 * settings that schedule the daily check or change the API address, update notifications fired by
 * the alarm, version-check broadcasts, push messages, download completion and the inquiry form.
 * setUp starts the StandInServer and takes the application and a PreferenceHelper before each
 * test. Tests reach screens through a fresh MainActivity and its drawer with the Screen helpers,
 * or call receivers and services directly. Work the app finishes later becomes visible through
 * Screen.waitFor, which runs started services and idles the main looper until a condition holds.
 * The private helpers hold the shared routes: managePage and pick for the grids, settings and
 * click for preferences, runAlarm, push and inquiry.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import us.fc2.app.fragment.AppSettingsFragment;
import us.fc2.app.fragment.MailFormFragment;
import us.fc2.util.PreferenceHelper;
import us.fc2.util.form.FormApiClient;
import us.fc2.util.form.FormRequest;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The server from StandInServer.start(). Its messages list holds one field map per request the
     * app sent, and the registration and inquiry tests read the first of these with get(0).
     */
    private StandInServer server;
    private Application app;
    /**
     * Lets tests set preferences before a screen reads them, and read back what the app stored, by
     * resource key id.
     */
    private PreferenceHelper prefs;

    /**
     * Runs before every test. It starts the server before any activity is set up, and it captures
     * the Robolectric application that all system services and preferences below come from.
     */
    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceHelper(app);
    }

    /**
     * Opens the manage-apps drawer item on a new MainActivity, moves its ViewPager to the page and
     * returns that tab's file grid. The tests use page 0 for downloaded APKs and page 1 for
     * installed apps.
     */
    private GridView managePage(int page) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment pager = Screen.drawer(main, R.id.drawer_manage_apps);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.view_pager);
        viewPager.setCurrentItem(page);
        // A single waitFor pass runs started services and idles the looper for 20 ms, so the pager
        // creates the tab fragment before the next line looks it up.
        Screen.waitFor(() -> true);
        // Expects the child fragments to be listed in page order. Index 1 must be the installed
        // tab.
        Fragment tab = pager.getChildFragmentManager().getFragments().get(page);
        return (GridView) tab.getView().findViewById(R.id.grid_file);
    }

    /**
     * row is a child index among the shown views, not an adapter position. The overflow button is
     * clicked so the adapter records the row, and the menu choice is then passed straight to the
     * adapter, which must implement OnMenuItemClickListener or the cast throws.
     */
    private static void pick(GridView grid, int row, int action) {
        grid.getChildAt(row).findViewById(R.id.btn_overflow).performClick();
        ((PopupMenu.OnMenuItemClickListener) grid.getAdapter()).onMenuItemClick(new RoboMenuItem(action));
    }

    /**
     * Returns the public Downloads folder, creating it if it is missing. Tests that call it write
     * APKs there or expect backups there.
     */
    private File downloads() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // The host's part: a device whose external storage holds its public Downloads folder.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        return dir;
    }

    /**
     * Installed apps are listed by update time, newest first. Each row's menu backs up, uninstalls
     * or launches the app.
     */
    @Test
    public void installedTabListsNewestFirstAndBacksUp() throws Exception {
        Screen.install("com.example.older", 1);
        // Installed second, so its lastUpdateTime, taken from System.nanoTime in Screen.install,
        // is larger, and the grid must place it above the older package.
        Screen.install("com.example.newer", 2);
        Files.write(new File("/tmp/com.example.newer.apk").toPath(), new byte[]{1, 2, 3});
        GridView grid = managePage(1);
        Screen.waitFor(() -> Screen.texts(grid).contains("com.example.newer"));
        List<String> texts = Screen.texts(grid);
        // indexOf gives -1 for a missing text, so this also fails if the older package never
        // appears.
        assertTrue(texts.indexOf("com.example.newer") < texts.indexOf("com.example.older"));
        // The storage summary sits outside the grid, so the whole root view is searched.
        assertTrue(Screen.texts(grid.getRootView()).stream().anyMatch(t -> t.startsWith("Internal storage:")));

        Screen.tap(grid, "com.example.newer");
        assertEquals("package:com.example.newer", Screen.nextStarted().getDataString());
        // The newer app is in row 0, as the ordering checked above shows. The backup is named from
        // the package and v2, the version of that install.
        pick(grid, 0, R.id.action_backup);
        File backup = new File(downloads(), "com.example.newer-v2.apk");
        Screen.waitFor(backup::exists);
        assertEquals(3, backup.length());
        pick(grid, 0, R.id.action_uninstall);
        assertEquals(Intent.ACTION_DELETE, Screen.nextStarted().getAction());
        pick(grid, 0, R.id.action_launch);
        assertEquals("com.example.newer", Screen.nextStarted().getComponent().getPackageName());
        // An app without a launcher activity has nothing to launch.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.newer", "com.example.newer.Main"));
        pick(grid, 0, R.id.action_launch);
        // With the launcher activity gone no intent is started, and nextStarted returns null on
        // the empty queue.
        assertNull(Screen.nextStarted());
    }

    /**
     * Only .apk files are listed. A file that does not parse as a package has no overflow menu,
     * and the grid is hidden once the folder has no APKs.
     */
    @Test
    public void downloadedTabListsApksToInstallShareAndDelete() throws Exception {
        File apk = new File(downloads(), "us.fc2.app_v1.0.apk");
        Files.copy(new File("target/app.ap_").toPath(), apk.toPath());
        new File(downloads(), "notes.txt").createNewFile();
        File broken = new File(downloads(), "broken.apk");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // Sixty seconds (60000 ms) older than the real APK, so it sorts after it. That puts the
        // real APK in row 0 for the share and delete picks.
        broken.setLastModified(apk.lastModified() - 60000);
        GridView grid = managePage(0);
        Screen.waitFor(() -> grid.getCount() == 2);
        Screen.tap(grid, "FC2 Apps");
        // The install intent carries the APK MIME type and a content URI from the app's
        // FileProvider rather than a file path.
        Intent install = Screen.nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("us.fc2.app.provider.FileProvider", install.getData().getAuthority());

        pick(grid, 0, R.id.action_share);
        // Sharing opens a chooser. The real share intent sits in the chooser's EXTRA_INTENT, with
        // the file URI in EXTRA_STREAM.
        Intent share = Screen.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("us.fc2.app.provider.FileProvider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the stream through the ContentResolver shows that the provider serves the whole
        // APK: the byte count equals the file length.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(apk.length(), in.readAllBytes().length);
        }
        pick(grid, 0, R.id.action_delete);
        // One pass lets the confirmation dialog show before the Screen.dialog search.
        Screen.waitFor(() -> true);
        ((android.app.AlertDialog) Screen.dialog("Delete this file?")).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The row that showed the deleted APK now shows a file that is no package, without a menu.
        Screen.waitFor(() -> !apk.exists() && grid.getCount() == 1 && Screen.texts(grid).contains("broken.apk"));
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.btn_overflow).getVisibility());
        // With broken.apk also gone, a freshly opened downloaded tab has nothing to list, and its
        // grid turns GONE.
        broken.delete();
        GridView empty = managePage(0);
        Screen.waitFor(() -> empty.getVisibility() == View.GONE);
    }

    /**
     * The settings drawer item starts SingleFragmentActivity instead of replacing a fragment.
     * follow builds that activity, and its content fragment's root view is taken as the preference
     * ListView.
     */
    private ListView settings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screen.drawer(main, R.id.drawer_setting);
        SingleFragmentActivity screen = Screen.follow(SingleFragmentActivity.class);
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment instanceof AppSettingsFragment);
        return (ListView) fragment.getView();
    }

    /**
     * Matches preference titles exactly. Every item must be a Preference, and the click uses no
     * row view and the position as its id. Throws AssertionError when no title matches.
     */
    private static void click(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((android.preference.Preference) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    @Test
    public void settingsScheduleAndCancelTheDailyCheck() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ListView list = settings();
        // The alarm already exists because starting MainActivity schedules it, before any
        // preference is touched.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        click(list, "Update notifications");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The default of true means this passes only if the click stored false.
        assertTrue(!prefs.getBoolean(R.string.pref_key_notification_enabled, true));
        click(list, "Update notifications");
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void settingsRepickDomainAndTestingServerClearsTables() {
        String before = AppStore.getApiUri().toString();
        // Stored before the settings screen is built, so the screen opens with this value.
        prefs.putBoolean(R.string.pref_key_testing_server, true);
        ListView list = settings();
        click(list, "Use the alternative domain");
        // After the domain toggle the API URI must differ from the starting one. The
        // testing-server toggle then has to give a third address, different from both.
        String testing = AppStore.getApiUri().toString();
        assertTrue(!before.equals(testing));
        click(list, "Testing server");
        String custom = AppStore.getApiUri().toString();
        assertTrue(!testing.equals(custom) && !before.equals(custom));
        // After both switches the apps table behind AppProvider.appsUri must hold no rows.
        try (android.database.Cursor apps = app.getContentResolver().query(us.fc2.app.provider.AppProvider.appsUri, null, null, null, null)) {
            assertEquals(0, apps.getCount());
        }
    }

    /**
     * Fires the next alarm as the system would. It recovers the intent saved in the alarm's
     * PendingIntent, resolves the service the manifest registers for it, makes the intent explicit
     * and starts it. The next waitFor then runs that service.
     */
    private void runAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent intent = shadowOf(operation).getSavedIntent();
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        intent.setClassName(app, service.serviceInfo.name);
        app.startService(intent);
    }

    @Test
    public void dailyCheckNotifiesOlderOfficialApp() {
        // Version 1 of a package the daily check reports on, so the check finds it out of date and
        // its notification names "Store Blog".
        Screen.install("com.example.storeblog", 1);
        Robolectric.setupActivity(MainActivity.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears anything posted while the activity started, so the first notification read below
        // comes from the check.
        notifications.cancelAll();
        runAlarm();
        Screen.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("An update is available.", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Store Blog"));
    }

    @Test
    public void versionCheckForAnotherAppBroadcastsItsVersion() {
        // A service started without a bound activity. It answers by broadcast, which waitFor
        // detects once the service has run.
        app.startService(new Intent("us.fc2.app.action.VERSION_CHECK").setClassName(app, "us.fc2.app.service.VersionCheckService")
                .putExtra("packageName", "com.example.photobox"));
        Screen.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent callback = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("us.fc2.app.action.VERSION_CALLBACK", callback.getAction());
        assertEquals(200, callback.getIntExtra("status", 0));
        assertEquals(3, callback.getIntExtra("versionCode", 0));

        // Cleared so that get(0) below is the answer to the second request.
        shadowOf(app).clearBroadcastIntents();
        // This intent has no action, yet the service still answers, with status 404 for a package
        // it does not know.
        app.startService(new Intent().setClassName(app, "us.fc2.app.service.VersionCheckService")
                .putExtra("packageName", "com.example.unknown"));
        Screen.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(404, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("status", 0));
    }

    /**
     * Delivers a push as the platform would: one receiver must match the RECEIVE action with the
     * app's category. It is created by reflection and needs a public no-arg constructor, and
     * onReceive is called directly. Services the receiver started are then run.
     */
    private void push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("us.fc2.app")
                .putExtra("message", message);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Screen.runStartedServices();
    }

    @Test
    public void pushShowsNotificationWithIcon() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"title\":\"Sale\",\"message\":\"Half price today.\",\"icon\":\"https://img.example/push/1.png\"}");
        // The icon arrives after the notification is first shown, which is then shown again with it.
        Screen.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty() && shadowOf(notifications)
                .getAllNotifications().get(0).extras.getParcelable(Notification.EXTRA_LARGE_ICON) != null);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price today.", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void pushIsSuppressedBySettings() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flagged isAdult, so it is dropped while notifications are still on. The second message
        // is dropped because notifications were then turned off.
        push("{\"title\":\"Night\",\"message\":\"Adult news.\",\"isAdult\":true}");
        prefs.putBoolean(R.string.pref_key_notification_enabled, false);
        push("{\"title\":\"Sale\",\"message\":\"Half price today.\"}");
        // One pass lets any late notification appear before the empty check.
        Screen.waitFor(() -> true);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // getLatestWakeLock is non-null here only if push handling took a wake lock, and it must
        // be released even when nothing is shown.
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushRegistrationStoresIdAndSendsIt() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // run() executes the registration on this thread, so the preferences are written by the
        // time the next line reads them.
        new GcmRegistrationTask(main, com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(main)).run();
        String id = prefs.getString(R.string.pref_key_registration_id);
        assertEquals(1, prefs.getInt(R.string.pref_key_registration_version));
        Screen.waitFor(() -> !server.messages.isEmpty());
        // The first request recorded by the server must be the registration, with m=gcm and rid
        // equal to the stored id.
        Map<String, String> sent = server.messages.get(0);
        assertEquals("gcm", sent.get("m"));
        assertEquals(id, sent.get("rid"));
    }

    /** The host's download provider, which Robolectric's DownloadManager lacks: a download's file and type. */
    @Implements(DownloadManager.class)
    public static class HostDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected android.net.Uri getUriForDownloadedFile(long id) {
            return getRequest(id) == null ? null : shadowOf(getRequest(id)).getDestination();
        }

        /**
         * Returns the type passed to setMimeType when the request was built.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    @Test
    @Config(shadows = HostDownloadManager.class)
    public void downloadCompleteOpensInstaller() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://dl.example/apk/storeblog.apk"))
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "storeblog.apk"));
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(done, 0);
        // Confirms through the manifest that DownloadCompleteReceiver is registered for the
        // completion broadcast before it is called directly.
        assertEquals(DownloadCompleteReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new DownloadCompleteReceiver().onReceive(app, done);
        Intent installer = Screen.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("storeblog.apk", installer.getData().getLastPathSegment());
        // A download that failed has no file: nothing is opened.
        new DownloadCompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(Screen.nextStarted());
    }

    /**
     * Waits until the official grid has its three apps before opening the form, so the form's app
     * spinner is filled. follow then builds the SingleFragmentActivity that the drawer item
     * starts.
     */
    private SingleFragmentActivity inquiry() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView official = (GridView) main.findViewById(R.id.grid_apps);
        Screen.waitFor(() -> official.getCount() == 3);
        Screen.drawer(main, R.id.drawer_inquiry);
        SingleFragmentActivity screen = Screen.follow(SingleFragmentActivity.class);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MailFormFragment);
        return screen;
    }

    @Test
    public void inquirySendsFormMessage() {
        SingleFragmentActivity screen = inquiry();
        View root = screen.getWindow().getDecorView();
        Screen.type(root, R.id.field_name, "Reader");
        Screen.type(root, R.id.field_address, "reader@example.com");
        Screen.type(root, R.id.field_body, "How do I restore purchases?");
        android.widget.Spinner apps = (android.widget.Spinner) root.findViewById(R.id.spinner_app);
        // Position 1 picks a listed app. Its shown text must appear in the sent message body.
        apps.setSelection(1);
        String picked = apps.getSelectedItem().toString();
        shadowOf(screen).clickMenuItem(R.id.action_send_now);
        // The form activity finishes once the send succeeds, and a toast confirms it.
        Screen.waitFor(screen::isFinishing);
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        Map<String, String> message = server.messages.get(0);
        assertEquals("reader@example.com", message.get("mail"));
        assertTrue(message.get("text").contains("How do I restore purchases?"));
        assertTrue(message.get("text").contains(picked));
    }

    @Test
    public void inquiryWithoutStoredAppsAndTwoMessagesOnOneClient() {
        // Opens the form directly, without MainActivity, so no apps have been loaded. The send
        // must still succeed with only an address and a body.
        Intent intent = new Intent(app, SingleFragmentActivity.class).putExtra("fragment_name", MailFormFragment.class.getName());
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        Screen.type(root, R.id.field_address, "reader@example.com");
        Screen.type(root, R.id.field_body, "Where are the apps?");
        shadowOf(screen).clickMenuItem(R.id.action_send_now);
        Screen.waitFor(screen::isFinishing);
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());

        FormApiClient client = new FormApiClient();
        List<String> answers = new java.util.ArrayList<>();
        Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("name", null);
        fields.put("body", "Hello");
        // Two requests on one FormApiClient: the first has a null name value and a body, the
        // second has no fields. contains on both strings checks codes 0 and 1 whatever order the
        // callbacks arrive in.
        client.submit(new FormRequest("form", "a@example.com", fields), r -> answers.add("first " + r.getCode()));
        client.submit(new FormRequest("form", "b@example.com"), r -> answers.add("second " + r.getCode()));
        Screen.waitFor(() -> answers.size() == 2);
        assertTrue(answers.contains("first 0") && answers.contains("second 1"));
    }

    @Test
    public void inquiryRefusesMissingFields() {
        SingleFragmentActivity screen = inquiry();
        View root = screen.getWindow().getDecorView();
        // With every field empty, the address is checked first: only its error is set.
        shadowOf(screen).clickMenuItem(R.id.action_send_now);
        assertEquals("Please enter your mail address.",
                ((android.widget.EditText) root.findViewById(R.id.field_address)).getError().toString());
        Screen.type(root, R.id.field_address, "reader@example.com");
        shadowOf(screen).clickMenuItem(R.id.action_send_now);
        assertEquals("Please enter a message.",
                ((android.widget.EditText) root.findViewById(R.id.field_body)).getError().toString());
        // After one pass no request has reached the server, since both sends were refused.
        Screen.waitFor(() -> true);
        assertTrue(server.messages.isEmpty());
    }
}
