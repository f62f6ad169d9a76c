/*
 * Shows the details screen for one catalog app. onCreate takes the target app from a deep-link URI
 * (last segment "app" with an app_id or package_name query) or from intent extras, then starts
 * AppRequestService with requestReceiver. When the service reports back, RequestReceiver sets the
 * shared fields app and appId and calls requestComments, loadScreenShots and showAppDetails. The
 * comment service then reports through CommentReceiver, which calls showReviews. Those fields and
 * methods are package-private so the receivers and listener classes, each built around this
 * activity, can reach them.
 */
package us.fc2.app;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.List;
import java.util.Set;

import us.fc2.app.data.CommentLoader;
import us.fc2.app.fragment.TermsDialogFragment;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.Comment;
import us.fc2.app.service.AppRequestService;
import us.fc2.app.service.CommentRequestService;
import us.fc2.util.AlertDialogFragment;

public class AppDetailActivity extends AppCompatActivity {
    private static final String TAG = "AppDetailsActivity";
    private static final String EXTRA_KEY_APP_ID = "appId";
    private static final String EXTRA_KEY_PACKAGE_NAME = "packageName";
    /**
     * Zero means no id was given, since onCreate only requests by id when this is positive;
     * RequestReceiver overwrites it with the loaded app's id.
     */
    long appId;
    /**
     * When non-empty this wins over appId, both here in onCreate and in RequestReceiver's lookup.
     */
    String packageName;
    /**
     * Null until RequestReceiver loads it; loadScreenShots, showAppDetails, downloadApp and
     * orderApp dereference it, so they must only run after a successful load.
     */
    App app;

    /**
     * Created at field initialisation, so it holds this activity; orderApp passes it, with
     * errorListener, to the POST request it queues.
     */
    private Response.Listener<String> responseListener = new AppResponseListener(this);

    private Response.ErrorListener errorListener = new AppErrorListener(this);

    private View.OnClickListener screenShotClickListener = new ScreenShotClickListener(this);

    private View.OnClickListener writeReviewClickListener = new WriteReviewClickListener(this);

    private View.OnClickListener termsClickListener = new TermsClickListener(this);

    private View.OnClickListener installClickListener = new InstallClickListener(this);

    private View.OnClickListener reviewsClickListener = new ReviewsClickListener(this);

    private View.OnClickListener contactClickListener = new ContactClickListener(this);

    private View.OnClickListener flagClickListener = new FlagClickListener(this);

    private View.OnClickListener publisherClickListener = new PublisherClickListener(this);

    /**
     * The Handler is created on the thread that builds the activity, so onReceiveResult runs there
     * and may update views directly.
     */
    private ResultReceiver requestReceiver = new RequestReceiver(this, new Handler());

    private ResultReceiver commentReceiver = new CommentReceiver(this, new Handler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A URI in the intent takes precedence, and extras are not read at all when one is
        // present.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String lastPath = uri.getLastPathSegment();
            if (lastPath != null) {
                if ("app".equals(lastPath)) {
                    Set<String> names = uri.getQueryParameterNames();
                    // app_id is checked before package_name, so a URI carrying both only sets
                    // appId; for example app?app_id=42 gives appId 42.
                    if (names.contains("app_id")) {
                        String param = uri.getQueryParameter("app_id");
                        // An empty or non-numeric value such as "12a" leaves appId at 0, which
                        // leads to the error toast below.
                        if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
                            appId = Long.parseLong(param);
                        }
                    } else if (names.contains("package_name")) {
                        packageName = uri.getQueryParameter("package_name");
                    }
                }
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The same precedence applies to extras: packageName is read only when no app id
                // key exists.
                if (extras.containsKey(EXTRA_KEY_APP_ID)) {
                    appId = extras.getLong(EXTRA_KEY_APP_ID);
                } else if (extras.containsKey(EXTRA_KEY_PACKAGE_NAME)) {
                    packageName = extras.getString(EXTRA_KEY_PACKAGE_NAME);
                }
            }
        }

        findViewById(R.id.btn_install).setOnClickListener(installClickListener);

        TextView view = (TextView) findViewById(R.id.text_terms_of_use);
        view.setOnClickListener(termsClickListener);
        // Wrapping the text in <u> through Html.fromHtml underlines it so it reads as a link.
        view.setText(Html.fromHtml("<u>" + getString(R.string.terms_of_use) + "</u>"));

        findViewById(R.id.text_publisher).setOnClickListener(publisherClickListener);

        Tracker t = AppStore.tracker;
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // With neither a package name nor a positive id, no service is started and the screen
        // closes right after the toast.
        if (!TextUtils.isEmpty(packageName)) {
            requestAppByPackageName(packageName);
        } else if (0 < appId) {
            requestAppById(appId);
        } else {
            Toast.makeText(this, R.string.error_cannot_get_the_data, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        // The Up arrow closes this screen rather than navigating to a declared parent.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key used for the incoming extra.
        outState.putLong(EXTRA_KEY_APP_ID, appId);
    }

    final void loadScreenShots() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) findViewById(R.id.list_scroll);
        // Clearing first stops repeated calls from appending duplicate screenshots.
        layout.removeAllViews();

        String[] imageUrls = app.getScreenShots();
        for (int x = 0; x < imageUrls.length; x++) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.screen_shot_row, layout, false);
            imageView.setOnClickListener(screenShotClickListener);
            // Each image view's id is its position in the array, for example the third screenshot
            // gets id 2, so the one shared click listener can read the index through getId.
            imageView.setId(x);

            layout.addView(imageView);
            Glide.with(this).load(imageUrls[x]).into(imageView);
        }
    }

    final void showAppDetails() {
        ImageView imageIcon = (ImageView) findViewById(R.id.image_icon);
        Glide.with(this).load(app.getIconUrl()).into(imageIcon);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(app.getTitle());
        textTitle.setSelected(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Colour 0 is fully transparent, so the title only becomes visible once the toolbar
        // collapses.
        collapsingToolbarLayout.setExpandedTitleColor(0);
        collapsingToolbarLayout.setTitle(app.getTitle());

        TextView textPublisher = (TextView) findViewById(R.id.text_publisher);
        textPublisher.setText(app.getPublisher());

        TextView desc = (TextView) findViewById(R.id.text_description);
        String text = app.getDescription();
        if (!TextUtils.isEmpty(text)) {
            // Raw CRLF line breaks would collapse into spaces in HTML rendering, so each is turned
            // into a <br /> tag first.
            desc.setText(Html.fromHtml(text.replace("\r\n", "<br />")));
        }

        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingBar.setRating(app.getRating());

        TextView textReleaseNote = (TextView) findViewById(R.id.text_release_note);
        text = app.getUpdateInfo();
        if (!TextUtils.isEmpty(text)) {
            textReleaseNote.setText(Html.fromHtml(text));
        }

        Button buttonInstall = (Button) findViewById(R.id.btn_install);
        // The label is chosen in priority order: update available, then purchased (launch if
        // installed, otherwise download), then price. For example, price 0 shows the free label,
        // and 1500 is grouped by the locale's number format, giving "1,500" in English, and placed
        // into the point_unit string.
        if (app.hasUpdate()) {
            buttonInstall.setText(R.string.agree_to_terms_of_use_and_update);
        } else if (app.isPurchased()) {
            if (app.isInstalled(this)) {
                buttonInstall.setText(R.string.launch);
            } else {
                buttonInstall.setText(R.string.agree_to_terms_of_use_and_download);
            }
        } else {
            int price = app.getPrice();

            if (price == 0) {
                buttonInstall.setText(R.string.free);
            } else {
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                String formatted = String.format(getString(R.string.point_unit), numberFormat.format(price));
                buttonInstall.setText(formatted);
            }
        }

        StringBuilder builder = new StringBuilder();
        String versionName = app.getVersionName();
        builder.append(getString(R.string.app_version)).append(" : ").append(versionName).append("\n");
        builder.append(getString(R.string.min_version)).append(" : ").append(app.getMinSdkVersion());
        ((TextView) findViewById(R.id.text_etc)).setText(builder.toString());

        findViewById(R.id.btn_contact).setOnClickListener(contactClickListener);
        findViewById(R.id.btn_flagging).setOnClickListener(flagClickListener);
    }

    final void showReviews() {
        // Asks CommentLoader for at most 3 comments of the current appId; the loop below also
        // stops at 3 whatever the list size.
        List<Comment> comments = CommentLoader.getComments(this, appId, 3);

        LinearLayout layout = (LinearLayout) findViewById(R.id.container_review);
        layout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        // One button is inflated for both cases: with no comments it shows the empty message,
        // otherwise the write-review text, and it is always the last child.
        Button button = (Button) inflater.inflate(R.layout.comment_empty, layout, false);
        button.setOnClickListener(writeReviewClickListener);

        if (comments.isEmpty()) {
            button.setText(R.string.comment_is_empty);
            layout.addView(button);
        } else {
            for (int y = 0; y < 3 && y < comments.size(); y++) {
                Comment comment = comments.get(y);
                ViewGroup group = (ViewGroup) inflater.inflate(R.layout.comment_row, layout, false);

                TextView textName = (TextView) group.findViewById(R.id.text_name);
                if (TextUtils.isEmpty(comment.getUserName())) {
                    textName.setText(R.string.default_user_name);
                } else {
                    textName.setText(comment.getUserName());
                }

                ((TextView) group.findViewById(R.id.text_comment)).setText(comment.getComment());

                RatingBar ratingBar = (RatingBar) group.findViewById(R.id.rating_bar);
                if (comment.isDeveloperComment()) {
                    // INVISIBLE rather than GONE keeps the row's layout space for developer
                    // replies, which carry no rating.
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(comment.getRating());
                }

                ((TextView) group.findViewById(R.id.text_date)).setText(DateUtils.getRelativeTimeSpanString(this, comment.getCreateDate()));

                layout.addView(group);
            }

            // The whole container becomes clickable only when at least one comment is shown.
            layout.setOnClickListener(reviewsClickListener);

            button.setText(R.string.write_review);
            layout.addView(button);
        }
    }

    /**
     * The result arrives through requestReceiver, which then reloads the app by appId or
     * packageName.
     */
    void requestAppById(long id) {
        Log.d(TAG, "- requestApp(long)");
        Intent service = new Intent(this, AppRequestService.class);
        service.putExtra("receiver", requestReceiver);
        service.putExtra("app_id", id);
        startService(service);
    }

    private void requestAppByPackageName(String packageName) {
        Log.d(TAG, "- requestApp(String)");
        Intent service = new Intent(this, AppRequestService.class);
        service.putExtra("receiver", requestReceiver);
        service.putExtra("package_name", packageName);
        startService(service);
    }

    /**
     * Completion is reported to commentReceiver, which triggers showReviews.
     */
    final void requestComments(long id) {
        Intent service = new Intent(this, CommentRequestService.class);
        service.putExtra("receiver", commentReceiver);
        service.putExtra("app_id", id);
        startService(service);
    }

    final void downloadApp() {
        Log.d(TAG, "- downloadApp()");
        if (TextUtils.isEmpty(app.getDownloadUrl())) {
            Toast.makeText(this, R.string.error_download_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.download_start, Toast.LENGTH_SHORT).show();

            Uri uri = Uri.parse(app.getDownloadUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The name joins package and version, for example com.example and 1.2 give
            // com.example_v1.2.apk in the public Downloads directory.
            String fileName = app.getPackageName() + "_v" + app.getVersionName();

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
            request.setTitle(app.getTitle());
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // The package-archive MIME type is what DownloadCompleteReceiver later reads back
            // through getMimeTypeForDownloadedFile to build its install intent.
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            try {
                // If enqueueing throws, the URL is handed to any activity that can view it, so the
                // user can still download through another app.
                downloadManager.enqueue(request);
            } catch (Exception e) {
                Toast.makeText(this, R.string.error_download_fail, Toast.LENGTH_SHORT).show();
                e.printStackTrace();

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    final void orderApp() {
        Log.d(TAG, "- orderApp()");
        // The install button is disabled before the POST is queued, so repeated taps cannot send
        // extra orders while one is in flight.
        setInstallEnabled(false);

        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "order");
        builder.appendQueryParameter("lang", AppStore.getLanguage());

        String url = builder.build().toString();
        Log.d(TAG, "  request : " + url);

        AppsRequest request = new AppsRequest(Request.Method.POST, url, responseListener, errorListener, this);
        // The body carries the app id, this app's own versionCode as "v" (omitted when it cannot
        // be read), and whatever addUserInfo adds.
        request.putParam("app_id", String.valueOf(app.getId()));

        String versionCode = getVersionCodeString();
        if (!TextUtils.isEmpty(versionCode)) {
            request.putParam("v", versionCode);
        }
        request.addUserInfo();

        AppStore.requestQueue.add(request);
    }

    void setInstallEnabled(boolean flag) {
        findViewById(R.id.btn_install).setEnabled(flag);
    }

    void showErrorDialog(int resId) {
        // The title is empty and the message comes from the given string resource; the close
        // button is handled by CloseDialogListener.
        AlertDialogFragment fragment = AlertDialogFragment.create("", getString(resId), 0);
        fragment.setPositiveButton(R.string.close, new CloseDialogListener(this));
        fragment.show(getSupportFragmentManager(), "");
    }

    final void showTermsDialog() {
        TermsDialogFragment dialogFragment = TermsDialogFragment.newInstance();
        // The dismiss result of the terms dialog is passed to ConfirmResultListener.
        dialogFragment.setDismissListener(new ConfirmResultListener(this));
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    final void trackEvent(String category, String action, String label) {
        Tracker t = AppStore.tracker;
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        t.send(builder.setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Returns this app's own versionCode as text, or an empty string if the package lookup fails,
     * which orderApp treats as "omit the parameter".
     */
    private String getVersionCodeString() {
        String result;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            result = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            result = "";
        }
        return result;
    }
}
