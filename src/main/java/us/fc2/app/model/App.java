/*
 * Describes one store app, built either by Gson from server JSON through the serialized names or
 * from a database row through the Cursor constructor, and written back as a row by
 * toContentValues. Columns names the table columns, and the cursor constructor and toContentValues
 * both depend on those names. Flags kept as 0/1 integers are exposed as booleans. Install state
 * comes either from the stored local version code or from a PackageManager lookup.
 */
package us.fc2.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import org.apache.commons.lang3.StringEscapeUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class App implements SQLiteInterface {
    /**
     * Column names shared by the cursor constructor and toContentValues; APP_ID uses "_id", the
     * column name Android's CursorAdapter expects.
     */
    public interface Columns {
        String APP_ID = "_id";
        String TITLE = "title";
        String PUBLISHER = "publisher";
        String PUBLISHER_ID = "publisher_id";
        String DESCRIPTION = "description";
        String UPDATE_INFO = "update_info";
        String PACKAGE_NAME = "package_name";
        String VERSION_NAME = "version_name";
        String VERSION_CODE = "version_code";
        String LOCAL_VERSION_CODE = "local_version_code";
        String ICON_URL = "icon_url";
        String SCREEN_SHOT_URLS = "screen_shots";
        String IS_ADULT = "is_adult";
        String CATEGORY_ID = "category_id";
        String PRICE = "price";
        String RATING = "rating";
        String IS_PURCHASED = "is_purchased";
        String IS_INSTALLED = "is_installed";
        String IS_COMMENT_WROTE = "is_comment_wrote";
        String DOWNLOAD_URL = "download_url";
        String SORT_INDEX = "sort_index";
        String UPDATE_DATE = "update_date";
        String DOWNLOAD_COUNT = "download_count";
        String MIN_SDK_VERSION = "min_sdk_version";
        String LINK_URL = "link_url";
        String GOOGLE_PLAY_URL = "google_play_url";
        String IS_ADVERTISING_APP = "is_ad_app";
        String PRIORITY = "priority";
    }
    /**
     * Category id that AppConverter assigns to every app converted from OfficialApp;
     * getGooglePlayUrl branches on it.
     */
    public static final long CATEGORY_ID_OFFICIAL = 4034;

    // AppInfo
    @SerializedName("app_id")
    private long mId;
    @SerializedName("app_name")
    private String mTitle;
    @SerializedName("dev_name")
    private String mPublisher;
    @SerializedName("fc2_id")
    private long mPublisherId;
    @SerializedName("app_desc")
    private String mDescription;
    @SerializedName("package_name")
    private String mPackageName;
    @SerializedName("app_version")
    private String mVersionName;
    @SerializedName("version_code")
    private int mVersionCode;
    /**
     * -1 means no local version is recorded; isInstalled() and hasUpdate() require a value above
     * 0.
     */
    private int mLocalVersionCode = -1;
    private int mSortIndex;
    @SerializedName("sum")
    private int mDownloadCount;

    @SerializedName("thumbnail_path")
    private String mIconUrl;
    @SerializedName("sample_image_path")
    private String mScreenShots;
    /**
     * Kept as an int from the JSON; only the value 1 makes isAdult() true.
     */
    @SerializedName("is_adult")
    private int mIsAdult;
    @SerializedName("category")
    private long mCategoryId;
    @SerializedName("app_price")
    private int mPrice;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("purchase")
    private boolean mIsPurchased;
    @SerializedName("review_already")
    private boolean mIsCommentWrote;
    @SerializedName("download_path")
    private String mDownloadUrl;
    @SerializedName("update_history")
    private String mUpdateInfo;
    /**
     * Kept as text here; toContentValues parses it into epoch milliseconds for the UPDATE_DATE
     * column.
     */
    @SerializedName("created_at")
    private String mUpdateDate;
    @SerializedName("android_version")
    private String mMinSdkVersion;
    @SerializedName("min_version_code")
    private int mRequiredVersionCode;

    private String mLinkUrl;
    @SerializedName("google_play_path")
    private String mGooglePlayUrl;
    @SerializedName("is_cm")
    private int mIsAdvertisingApp;
    @SerializedName("priority")
    private int mPriority;

    public App() {}

    /**
     * The cursor must already be positioned on a row. The row must hold every column read here,
     * because getColumnIndex returns -1 for a missing column. SORT_INDEX and UPDATE_DATE are not
     * read, so mSortIndex keeps 0 and mUpdateDate stays null.
     */
    public App(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(Columns.APP_ID));
        mTitle = cursor.getString(cursor.getColumnIndex(Columns.TITLE));
        mPublisher = cursor.getString(cursor.getColumnIndex(Columns.PUBLISHER));
        mPublisherId = cursor.getLong(cursor.getColumnIndex(Columns.PUBLISHER_ID));
        mDescription = cursor.getString(cursor.getColumnIndex(Columns.DESCRIPTION));
        mUpdateInfo = cursor.getString(cursor.getColumnIndex(Columns.UPDATE_INFO));
        mPackageName = cursor.getString(cursor.getColumnIndex(Columns.PACKAGE_NAME));

        mVersionName = cursor.getString(cursor.getColumnIndex(Columns.VERSION_NAME));
        mVersionCode = cursor.getInt(cursor.getColumnIndex(Columns.VERSION_CODE));
        mLocalVersionCode = cursor.getInt(cursor.getColumnIndex(Columns.LOCAL_VERSION_CODE));

        mIconUrl = cursor.getString(cursor.getColumnIndex(Columns.ICON_URL));
        mScreenShots = cursor.getString(cursor.getColumnIndex(Columns.SCREEN_SHOT_URLS));
        mIsAdult = cursor.getInt(cursor.getColumnIndex(Columns.IS_ADULT));
        mCategoryId = cursor.getLong(cursor.getColumnIndex(Columns.CATEGORY_ID));
        mPrice = cursor.getInt(cursor.getColumnIndex(Columns.PRICE));
        mRating = cursor.getFloat(cursor.getColumnIndex(Columns.RATING));
        // Boolean columns are stored as 1/0, matching the ternaries in toContentValues.
        mIsPurchased = cursor.getInt(cursor.getColumnIndex(Columns.IS_PURCHASED)) == 1;
        mIsCommentWrote = cursor.getInt(cursor.getColumnIndex(Columns.IS_COMMENT_WROTE)) == 1;
        mDownloadUrl = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_URL));
        mMinSdkVersion = cursor.getString(cursor.getColumnIndex(Columns.MIN_SDK_VERSION));

        mGooglePlayUrl = cursor.getString(cursor.getColumnIndex(Columns.GOOGLE_PLAY_URL));
        mLinkUrl = cursor.getString(cursor.getColumnIndex(Columns.LINK_URL));
        mIsAdvertisingApp = cursor.getInt(cursor.getColumnIndex(Columns.IS_ADVERTISING_APP));
        mPriority = cursor.getInt(cursor.getColumnIndex(Columns.PRIORITY));
        mDownloadCount = cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOAD_COUNT));
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public long getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(long id) {
        mPublisherId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public void setUpdateInfo(String info) {
        mUpdateInfo = info;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long id) {
        mCategoryId = id;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    /**
     * Splits the comma-separated list: "a.png,b.png" gives two entries, a value with no comma
     * gives a one-element array, and null gives null.
     */
    public String[] getScreenShots() {
        if(mScreenShots == null) return null;
        return mScreenShots.contains(",") ? mScreenShots.split(",") : new String[]{mScreenShots};
    }

    public void setScreenShots(String screenShots) {
        mScreenShots = screenShots;
    }

    public boolean isAdult() {
        return mIsAdult == 1;
    }

    public void setIsAdult(int isAdult) {
        mIsAdult = isAdult;
    }

    public void setRating(float rating) {
        mRating = rating;
    }

    public float getRating() {
        return mRating;
    }

    /**
     * Asks PackageManager directly: NameNotFoundException means the package is not installed, and
     * a null context or empty package name yields false without a lookup.
     */
    public boolean isInstalled(Context context) {
        if (context == null || TextUtils.isEmpty(mPackageName)) return false;

        try {
            context.getPackageManager().getApplicationInfo(mPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setLinkUrl(String url) {
        mLinkUrl = url;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setIsPurchased(boolean isPurchased) {
        mIsPurchased = isPurchased;
    }

    public boolean isPurchased() {
        return mIsPurchased;
    }

    public void setIsCommentWrote(boolean isCommentWrote) {
        mIsCommentWrote = isCommentWrote;
    }

    public boolean isCommentWrote() {
        return mIsCommentWrote;
    }

    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setDownloadCount(int downloadCount) {
        mDownloadCount = downloadCount;
    }

    public int getDownloadCount() {
        return mDownloadCount;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        mMinSdkVersion = minSdkVersion;
    }

    public String getMinSdkVersion() {
        return mMinSdkVersion;
    }

    public int getLocalVersionCode() {
        return mLocalVersionCode;
    }

    public void setLocalVersionCode(int versionCode) {
        mLocalVersionCode = versionCode;
    }

    public boolean hasUpdate() {
        // Example: local 3 and server 5 gives true; local -1 (not recorded) gives false whatever
        // the server code is.
        return mLocalVersionCode > 0 && mLocalVersionCode < mVersionCode;
    }

    /**
     * Unlike isInstalled(Context), this uses only the stored local version code and does not query
     * the device.
     */
    public boolean isInstalled() {
        return mLocalVersionCode > 0;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setIsAdvertisingApp(int isAdvertisingApp) {
        mIsAdvertisingApp = isAdvertisingApp;
    }

    public boolean isAdvertisingApp() {
        return mIsAdvertisingApp == 1;
    }

    public int getRequiredVersionCode() {
        return mRequiredVersionCode;
    }

    public void setGooglePlayUrl(String url) {
        mGooglePlayUrl = url;
    }

    public String getGooglePlayUrl() {
        // Official-category apps return the stored URL; all others get the store details URL with
        // the package name appended as the id parameter.
        if(CATEGORY_ID_OFFICIAL == mCategoryId) {
            return mGooglePlayUrl;
        } else {
            return "https://play.google.com/store/apps/details?id=" + mPackageName;
        }
    }

    public void setRequiredVersionCode(int versionCode) {
        mRequiredVersionCode = versionCode;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.APP_ID, mId);
        values.put(Columns.TITLE, StringEscapeUtils.unescapeHtml4(mTitle));
        values.put(Columns.PUBLISHER, mPublisher);
        values.put(Columns.PUBLISHER_ID, mPublisherId);
        values.put(Columns.DESCRIPTION, StringEscapeUtils.unescapeHtml4(mDescription));
        values.put(Columns.UPDATE_INFO, StringEscapeUtils.unescapeHtml4(mUpdateInfo));
        values.put(Columns.PACKAGE_NAME, mPackageName);
        values.put(Columns.VERSION_NAME, mVersionName);
        values.put(Columns.VERSION_CODE, mVersionCode);
        values.put(Columns.LOCAL_VERSION_CODE, mLocalVersionCode);
        values.put(Columns.ICON_URL, mIconUrl);
        values.put(Columns.SCREEN_SHOT_URLS, mScreenShots);
        values.put(Columns.IS_ADULT, mIsAdult);
        values.put(Columns.CATEGORY_ID, mCategoryId);
        values.put(Columns.PRICE, mPrice);
        values.put(Columns.RATING, mRating);
        values.put(Columns.IS_PURCHASED, mIsPurchased ? 1 : 0);
        values.put(Columns.IS_COMMENT_WROTE, mIsCommentWrote ? 1 : 0);
        values.put(Columns.DOWNLOAD_URL, mDownloadUrl);
        values.put(Columns.SORT_INDEX, mSortIndex);
        // Parses with the device's default time zone; a null mUpdateDate makes parse throw
        // NullPointerException, which is caught together with ParseException and replaced by the
        // current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        try {
            values.put(Columns.UPDATE_DATE, sdf.parse(mUpdateDate).getTime());
        } catch (NullPointerException|ParseException e) {
            values.put(Columns.UPDATE_DATE, System.currentTimeMillis());
        }
        values.put(Columns.DOWNLOAD_COUNT, mDownloadCount);
        values.put(Columns.MIN_SDK_VERSION, mMinSdkVersion);
        values.put(Columns.LINK_URL, mLinkUrl);
        values.put(Columns.GOOGLE_PLAY_URL, mGooglePlayUrl);
        values.put(Columns.IS_ADVERTISING_APP, mIsAdvertisingApp);
        values.put(Columns.PRIORITY, mPriority);
        return values;
    }

    @Override
    public String toString() {
        // Returns the title, which may be null, so views that display objects through toString
        // show the app name.
        return mTitle;
    }
}
