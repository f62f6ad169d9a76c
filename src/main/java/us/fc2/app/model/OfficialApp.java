/*
 * App catalogue entry that Gson reads from JSON, holding store metadata such as name, icon, links,
 * package name, minimum SDK and the server's latest and minimum version codes. The only field not
 * read from JSON is mLocalVersionCode, which is set through setLocalVersionCode. isInstalled and
 * hasUpdate derive their answers from that field and the server's version code.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

public class OfficialApp {
    @SerializedName("official_id")
    private long mAppId;

    @SerializedName("app_name")
    private String mAppName;

    @SerializedName("app_icon")
    private String mIconUrl;

    @SerializedName("app_url")
    private String mLinkUrl;

    @SerializedName("app_desc")
    private String mDescription;

    @SerializedName("package_name")
    private String mPackageName;

    @SerializedName("version_code")
    private int mVersionCode;

    @SerializedName("min_version_code")
    private int mRequiredVersionCode;

    @SerializedName("version_name")
    private String mVersionName;

    @SerializedName("min_sdk_version")
    private int mMinSdkVersion;

    @SerializedName("download_path")
    private String mDownloadUrl;

    @SerializedName("google_play_path")
    private String mGooglePlayUrl;

    @SerializedName("is_cm")
    private int mIsAdvertisingApp;

    @SerializedName("priority")
    private int mPriority;

    /**
     * Starts at -1, so until setLocalVersionCode is called the app counts as not installed and as
     * having no update. A value of 0 also counts as not installed.
     */
    private int mLocalVersionCode = -1;

    public long getId() {
        return mAppId;
    }

    public void setAppId(long id) {
        mAppId = id;
    }

    public String getName() {
        return mAppName;
    }

    public void setAppName(String name) {
        mAppName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String url) {
        mIconUrl = url;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String url) {
        mLinkUrl = url;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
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

    public int getMinSdkVersion() {
        return mMinSdkVersion;
    }

    public void setMinSdkVersion(int sdkVersion) {
        mMinSdkVersion = sdkVersion;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }

    public String getGooglePlayUrl() {
        return mGooglePlayUrl;
    }

    public void setGooglePlayUrl(String url) {
        mGooglePlayUrl = url;
    }

    public boolean isInstalled() {
        return 0 < mLocalVersionCode;
    }

    public int getLocalVersionCode() {
        return mLocalVersionCode;
    }

    public void setLocalVersionCode(int versionCode) {
        mLocalVersionCode = versionCode;
    }

    /**
     * True only when the app is installed and behind the server. For example, local 3 with server
     * 5 gives true, local 5 with server 5 gives false, and local -1 with server 5 gives false.
     */
    public boolean hasUpdate() {
        return 0 < mLocalVersionCode && mLocalVersionCode < mVersionCode;
    }

    public void setIsAdvertisingApp(int isAdvertisingApp) {
        mIsAdvertisingApp = isAdvertisingApp;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Only an is_cm value of 1 counts; 0 or a missing key gives false.
     */
    public boolean isAdvertisingApp() {
        return mIsAdvertisingApp == 1;
    }

    /**
     * Returns min_version_code exactly as sent; nothing in this class compares it with the local
     * version.
     */
    public int getRequiredVersionCode() {
        return mRequiredVersionCode;
    }

    public void setRequiredVersionCode(int versionCode) {
        mRequiredVersionCode = versionCode;
    }
}
