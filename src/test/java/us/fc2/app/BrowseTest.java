/*
 * Robolectric tests that drive MainActivity's drawer screens, and one AppDetailActivity link,
 * against a StandInServer started before each test. They check the resulting grids, lists,
 * dialogs, toasts, started intents, provider rows and DownloadManager requests. startOfficial
 * launches with a given intent and waits for the three-app official grid. openGrid opens a drawer
 * screen and scrolls until a given number of rows has loaded. gridTexts reads whichever grid_apps
 * the current activity shows, so it needs the activity field set first. The server, activity and
 * controller fields are the state the helpers and tests share; setUp and the helpers set them
 * afresh for each test.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Started fresh for each test in setUp; tests use it to seed an account's bought app ids
     * before a screen loads.
     */
    private StandInServer server;
    private MainActivity activity;
    /**
     * Set only by openGrid, so lifecycle replay through it works only in tests that opened their
     * grid that way.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before every activity is built; noticesPageMarkReadAndOpen starts it again on an
        // edited copy of its data file.
        server = StandInServer.start();
    }

    /**
     * Builds MainActivity through the full setup lifecycle with the given intent, then blocks
     * until the grid has three laid-out children, the official apps the tests name: Store Blog,
     * Photo Box and Partner Game.
     */
    private GridView startOfficial(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
        Screen.waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    /**
     * Waiting for the first rows and then scrolling until the given number of rows has loaded
     * makes paging fetch later pages before a test counts rows. The controller is kept so a test
     * can replay pause, stop and restart on the same activity.
     */
    private GridView openGrid(int drawerItem, int rows) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Fragment fragment = Screen.drawer(activity, drawerItem);
        // The grid is looked up in the returned fragment's view, so it is the grid of the screen
        // just opened.
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid_apps);
        Screen.waitFor(() -> grid.getCount() > 0);
        Screen.scrollUntil(grid, rows);
        return grid;
    }

    /**
     * Collects the texts of the grid in the activity's current view tree; the result is only as
     * current as the last layout.
     */
    private List<String> gridTexts() {
        return Screen.texts(activity.findViewById(R.id.grid_apps));
    }

    @Test
    public void officialAppDownloadsAfterConfirm() {
        // A plain ACTION_MAIN launch opens the official apps grid.
        GridView grid = startOfficial(new Intent(Intent.ACTION_MAIN));
        assertTrue(gridTexts().containsAll(List.of("Store Blog", "Photo Box", "Partner Game")));
        // Store Blog is not installed here, so the tap asks for confirmation, and the positive
        // button queues the download.
        Screen.tap(grid, "Store Blog");
        ((android.support.v7.app.AlertDialog) Screen.dialog("Download Store Blog?"))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> true);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued; its URI must be the APK address the server lists
        // for this app.
        assertEquals("https://dl.example/apk/storeblog.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void officialAppTapsChooseTheirAction() throws Exception {
        // Store Blog is installed at version code 5 and a Photo Box APK is placed in Downloads, so
        // the three taps below reach three different outcomes: an ad link, a launch and a store
        // page.
        Screen.install("com.example.storeblog", 5);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        new File(downloads, "com.example.photobox_v1.2.apk").createNewFile();
        GridView grid = startOfficial(new Intent(Intent.ACTION_MAIN));

        Screen.tap(grid, "Partner Game");
        Intent ad = Screen.nextStarted();
        // The ad link must carry a referrer query whose value starts with this app's package as
        // utm_source.
        assertTrue(ad.getData().getQueryParameter("referrer").startsWith("utm_source=us.fc2.app"));

        Screen.tap(grid, "Store Blog");
        // The installed app is launched: the started intent targets its own package.
        assertEquals("com.example.storeblog", Screen.nextStarted().getComponent().getPackageName());

        // A store page URL wins over an APK already in Downloads.
        Screen.tap(grid, "Photo Box");
        assertEquals("play.example", Screen.nextStarted().getData().getHost());
    }

    @Test
    public void officialAppOverflowActions() {
        Screen.install("com.example.storeblog", 5);
        GridView grid = startOfficial(new Intent(Intent.ACTION_MAIN));
        // Screen.row gives the position of the row showing this text; it is used as a child index,
        // which holds while that row is laid out among the grid's children.
        View row = grid.getChildAt(Screen.row(grid, "Store Blog"));
        int[] actions = {R.id.action_uninstall, R.id.action_launch, R.id.action_share};
        String[] started = {android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_MAIN, Intent.ACTION_SEND};
        // Each pass reopens the overflow menu, then hands the item straight to the adapter, which
        // is the menu's click listener. actions[i] must start an intent whose action is
        // started[i]; for example, uninstall opens the application details settings.
        for (int i = 0; i < actions.length; i++) {
            row.findViewById(R.id.btn_overflow).performClick();
            ((PopupMenu.OnMenuItemClickListener) grid.getAdapter()).onMenuItemClick(new RoboMenuItem(actions[i]));
            assertEquals(started[i], Screen.nextStarted().getAction());
        }
    }

    @Test
    public void installActionFromAnotherAppActsOnThatApp() {
        // Another app names its target by the packageName extra.
        Intent intent = new Intent("us.fc2.app.action.INSTALL").putExtra("packageName", "com.example.storeblog");
        // Some activity must resolve this custom action before the launch below can mean anything.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        startOfficial(intent);
        // The download dialog for that app is already showing, with no tap on the grid.
        assertTrue(Screen.dialog("Download Store Blog?").isShowing());
    }

    @Test
    public void popularGridPagesToTheEndAndHidesAdultApps() {
        // The popular list ends at 10 rows, and adult apps such as Night Club are left out of it.
        GridView grid = openGrid(R.id.drawer_popular, 10);
        Screen.waitFor(() -> true);
        assertEquals("Popular", activity.getTitle().toString());
        assertEquals(10, grid.getAdapter().getCount());
        assertFalse(gridTexts().contains("Night Club"));
        // The provider's row URI reads that one app.
        try (android.database.Cursor one = activity.getContentResolver().query(android.content.ContentUris.withAppendedId(
                us.fc2.app.provider.AppProvider.appsUri, grid.getItemIdAtPosition(0)), null, null, null, null)) {
            assertEquals(1, one.getCount());
        }
        // The last page ends paging: no request for an eleventh app fails with a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Taps the first visible row by its first text; that must open the detail screen.
        Screen.tap(grid, Screen.texts(grid.getChildAt(0)).get(0));
        assertEquals(AppDetailActivity.class.getName(), Screen.nextStarted().getComponent().getClassName());
        // Back from the detail screen: the loader hands the grid its cursor again.
        controller.pause().stop().restart().start().resume();
        Screen.waitFor(() -> true);
        // All 10 rows are still there after the restart, not only the first page.
        assertEquals(10, grid.getAdapter().getCount());

        // The overflow menu on the first row still starts a share after the lifecycle replay.
        grid.getChildAt(0).findViewById(R.id.btn_overflow).performClick();
        ((PopupMenu.OnMenuItemClickListener) grid.getAdapter()).onMenuItemClick(new RoboMenuItem(R.id.action_share));
        assertEquals(Intent.ACTION_SEND, Screen.nextStarted().getAction());
    }

    @Test
    public void adultSwitchReloadsOpenGridWithAdultApps() {
        // The grid loads 10 filtered rows, then the filtering switch is turned on while the grid
        // stays open.
        GridView grid = openGrid(R.id.drawer_new, 10);
        SwitchCompat filter = (SwitchCompat) activity.findViewById(R.id.switch_filtering);
        filter.setChecked(true);
        // Returning to the top puts the adult row, once it arrives, among the laid-out children
        // that Screen.row searches.
        grid.setSelection(0);
        Screen.waitFor(() -> Screen.row(grid, "After Dark") >= 0);
        // Adult apps carry an 18+ label in their row.
        assertTrue(Screen.texts(grid.getChildAt(Screen.row(grid, "After Dark"))).contains("18+"));
        // The grid must now reach 12 rows, two more than the filtered run.
        Screen.scrollUntil(grid, 12);
        // The switch's state is stored under pref_key_show_adult; the default passed is false, so
        // true must have been written.
        assertTrue(new us.fc2.util.PreferenceHelper(activity).getBoolean(R.string.pref_key_show_adult, false));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() {
        GridView grid = openGrid(R.id.drawer_new, 10);
        // The fragment in content_frame is the open screen and is itself the refresh listener.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        grid.setSelection(0);
        Screen.waitFor(() -> true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // Page 1 comes again, and the rows of later pages drop out until scrolled to again.
        Screen.waitFor(() -> grid.getCount() == 5);
        // Once page 1 is back, the refresh indicator must have stopped.
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_widget)).isRefreshing());
    }

    @Test
    public void categoryListOpensCategoryGrid() {
        // setupActivity keeps no controller, so this test never uses the controller field.
        activity = Robolectric.setupActivity(MainActivity.class);
        Fragment fragment = Screen.drawer(activity, R.id.drawer_category);
        ListView list = (ListView) fragment.getView().findViewById(R.id.list_category);
        // The category list shows four entries from the server data.
        Screen.waitFor(() -> list.getChildCount() == 4);
        Screen.tap(list, "Books");
        // Tapping a category replaces the content fragment; waiting for a different fragment makes
        // sure the grid found next belongs to the category screen.
        Screen.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != fragment);
        GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
        // Books holds exactly two apps in the server data.
        Screen.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertTrue(gridTexts().containsAll(List.of("Comic Shelf", "Poem Garden")));
    }

    @Test
    public void leavingAListReleasesItsLoader() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Each pair holds a drawer item and the id of the loader its screen registers in the
        // activity's manager: 3 for information, 1 for category and 0 for popular.
        int[][] lists = {{R.id.drawer_information, 3}, {R.id.drawer_category, 1}, {R.id.drawer_popular, 0}};
        for (int[] list : lists) {
            Screen.drawer(activity, list[0]);
            Screen.waitFor(() -> activity.getSupportLoaderManager().getLoader(list[1]) != null);
            // Leaving the list destroys its view, and with it the loader in the activity's manager.
            ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_official, 0);
            // Runs the switch to the official screen now, so the loader check below sees its
            // effect.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(null, activity.getSupportLoaderManager().getLoader(list[1]));
        }
    }

    @Test
    public void noticesPageMarkReadAndOpen() throws Exception {
        // Notice 1 is dated today, so it is new and shows the unread badge.
        JsonObject data = new JsonParser().parse(new FileReader(StandInServer.DATA_FILE)).getAsJsonObject();
        // Writes today's ISO date into the first notice in a copy of the data file, so the New
        // badge does not depend on the date stored in the data.
        data.getAsJsonArray("info").get(0).getAsJsonObject().addProperty("date", java.time.LocalDate.now().toString());
        File file = File.createTempFile("catalog", ".json");
        java.nio.file.Files.writeString(file.toPath(), data.toString());
        // The server is started again on the edited copy before the activity is built, so the
        // first load reads the new date.
        StandInServer.start(file.getPath());
        activity = Robolectric.setupActivity(MainActivity.class);
        Fragment fragment = Screen.drawer(activity, R.id.drawer_information);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid_info);
        Screen.waitFor(() -> grid.getCount() > 0);
        // Loads 12 rows, then returns to the top so Notice 1's row is laid out for Screen.row.
        Screen.scrollUntil(grid, 12);
        grid.setSelection(0);
        Screen.waitFor(() -> true);
        assertTrue(Screen.texts(grid.getChildAt(Screen.row(grid, "Notice 1: the store has news."))).contains("New"));
        Screen.tap(grid, "Notice 1: the store has news.");
        // Tapping the notice opens its own URL.
        assertEquals("https://news.example/info/1", Screen.nextStarted().getDataString());
        // Opening a notice must store a read_date above zero on the row with _id 1 in the
        // provider's information table; exactly one row matches.
        try (android.database.Cursor read = activity.getContentResolver().query(us.fc2.app.provider.AppProvider.informationsUri,
                null, "_id = ? AND read_date > ?", new String[] {"1", "0"}, null)) {
            assertEquals(1, read.getCount());
        }
    }

    @Test
    public void myAppsSignedOutAsksToSignInAndCancelLeavesEmpty() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Fragment fragment = Screen.drawer(activity, R.id.drawer_my_apps);
        // While signed out, the screen adds one child fragment, the sign-in dialog.
        Screen.waitFor(() -> fragment.getChildFragmentManager().getFragments().size() == 1);
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        // Cancelling the dialog must leave the empty-state text and no list.
        dialog.getDialog().cancel();
        Screen.waitFor(() -> true);
        assertTrue(Screen.texts(fragment.getView()).contains("Nothing here yet."));
    }

    @Test
    public void myAppsShowsBoughtApps() {
        // The account is signed in and owns app 3 before the screen opens, so the first load
        // already lists Word Quest.
        Screen.signIn("reader@example.com");
        server.account("reader@example.com").bought.add(3L);
        GridView grid = openGrid(R.id.drawer_my_apps, 1);
        assertTrue(gridTexts().contains("Word Quest"));
    }

    @Test
    public void aboutShowsVersionAndLicences() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Fragment fragment = Screen.drawer(activity, R.id.drawer_about);
        // The version name 1.0 must appear somewhere among the screen's texts.
        assertTrue(Screen.texts(fragment.getView()).toString().contains("1.0"));
        // The licences page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/licences.html",
                shadowOf((android.webkit.WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void failedRequestShowsNetworkError() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Sets standin.port to 1 after the activity is built; the test expects the popular
        // screen's request then to fail and show the Network error toast.
        System.setProperty("standin.port", "1");
        Screen.drawer(activity, R.id.drawer_popular);
        Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publisherLinkOpensPublishersApps() {
        // App 1's detail screen shows its publisher; tapping the name must open a
        // SingleFragmentActivity listing that publisher's apps and titled with the name.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appId", 1L);
        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        android.widget.TextView publisher = (android.widget.TextView) screen.findViewById(R.id.text_publisher);
        Screen.waitFor(() -> publisher.getText().length() > 0);
        publisher.performClick();
        SingleFragmentActivity single = Screen.follow(SingleFragmentActivity.class);
        GridView view = (GridView) single.findViewById(R.id.grid_apps);
        Screen.waitFor(() -> view.getCount() > 0);
        // The publisher grid must reach six apps.
        Screen.scrollUntil(view, 6);
        assertEquals("Studio North", single.getTitle().toString());
    }
}
