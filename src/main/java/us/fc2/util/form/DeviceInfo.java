/*
 * Collects device and app facts as readable strings: locale country and language, screen size,
 * build identifiers, OS release and API level, app label and version, and storage usage of a path.
 * Each method is static and stands alone. The formats suit display rather than parsing; for
 * example, the screen size separator differs by API level.
 */
package us.fc2.util.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class DeviceInfo {
	/**
	 * 国名情報を取得します。
	 * 
	 * @return 国名情報
	 */
	public static String getCountryName() {
		// Uses the default locale and gives "<display name> (<ISO code>)", so a US locale shown in
		// English gives "United States (US)".
		Locale locale = Locale.getDefault();
		StringBuilder builder = new StringBuilder();
		builder.append(locale.getDisplayCountry()).append(" (")
				.append(locale.getCountry()).append(")");
		return builder.toString();
	}

	/**
	 * 言語情報を取得します。
	 * 
	 * @return 言語情報
	 */
	public static String getLanguageName() {
		// Same pattern as the country, for example "English (en)" for an English locale.
		Locale locale = Locale.getDefault();
		StringBuilder builder = new StringBuilder();
		builder.append(locale.getDisplayLanguage()).append(" (")
				.append(locale.getLanguage()).append(")");
		return builder.toString();
	}

	/**
	 * 画面サイズを取得します。
	 * 
	 * @return 画面サイズ文字列
	 */
	@SuppressLint("NewApi")
	public static String getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		String size = null;
		// Below API 13, the width and height getters are joined with spaces ("720 x 1280"). Newer
		// devices fill a Point through getSize and join without spaces ("720x1280").
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = display.getWidth() + " x " + display.getHeight();
		} else {
			Point point = new Point();
			display.getSize(point);
			size = point.x + "x" + point.y;
		}

		return size;
	}

	/**
	 * 端末名を取得します。
	 * 
	 * @return 端末名
	 */
	public static String getDeviceModel() {
		StringBuilder builder = new StringBuilder();
		// Joins manufacturer and model, then build id, board, product and device in parentheses
		// with no space before them, then " by " and the brand.
		builder.append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
				.append("(").append(Build.ID).append(", ").append(Build.BOARD)
				.append(", ").append(Build.PRODUCT).append(", ")
				.append(Build.DEVICE).append(") by ").append(Build.BRAND);
		return builder.toString();
	}

	/**
	 * OS バージョン情報を取得します。
	 * 
	 * @return OS バージョン文字列
	 */
	public static String getAndroidVersion() {
		StringBuilder builder = new StringBuilder();
		// Produces "Android <release>(<incremental>) /  API Level <n>"; the appended pieces leave
		// two spaces after the slash.
		builder.append("Android ").append(Build.VERSION.RELEASE).append("(")
				.append(Build.VERSION.INCREMENTAL).append(") / ")
				.append(" API Level ")
				.append(String.valueOf(Build.VERSION.SDK_INT));
		return builder.toString();
	}

	/**
	 * アプリのバージョンを取得します。
	 * 
	 * @return アプリバージョン文字列
	 */
	public static String getAppVersion(@NonNull Context context) {
		// "unknown" is returned when the app's own package cannot be found. Otherwise the app
		// label, version name and version code form "Label : 1.2 (12)".
		String version = "unknown";

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			StringBuilder builder = new StringBuilder();
			builder.append(applicationInfo.loadLabel(packageManager))
					.append(" : ").append(packageInfo.versionName)
					.append(" (").append(packageInfo.versionCode).append(")");
			version = builder.toString();
		} catch (PackageManager.NameNotFoundException e) {
			version = "unknown";
		}

		return version;
	}

	/**
	 * 指定したパスの使用量を取得します。
	 * 
	 * @return 指定したパスの使用量文字列
	 */
	@SuppressLint("NewApi")
	public static String getStorageUsage(@NonNull Context context, String path) {
		StatFs stat = new StatFs(path);
		long blockSize = 0;
		long available = 0;
		long count = 0;

		// API 18 added the long getters, and older devices use the int ones. Those values are
		// widened to long on assignment, so the multiplications below run in long arithmetic.
		if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
			available = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
			count = stat.getBlockCountLong();
		} else {
			available = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
			count = stat.getBlockCount();
		}
		// Worked example: block size 4096, count 1,000,000 and available 250,000 give totalSize
		// 4,096,000,000, used 3,072,000,000 and usedRatio 0.75, which the percent formatter prints
		// as "75%".
		long totalSize = blockSize * count;
		long used = (blockSize * count) - (blockSize * available);
		double usedRatio = (double) used / (double) totalSize;
		NumberFormat ratioFormatter = NumberFormat.getPercentInstance();

		StringBuilder builder = new StringBuilder();
		// Formatter.formatFileSize picks the units for each byte count, so the result reads "used
		// / total (percent)".
		builder.append(Formatter.formatFileSize(context, used))
				.append(" / ")
				.append(Formatter.formatFileSize(context, totalSize))
				.append(" (").append(ratioFormatter.format(usedRatio))
				.append(")");

		return builder.toString();
	}

	/**
	 * データ領域の使用量情報を取得します。
	 * 
	 * @return データ領域使用量情報
	 */
	public static String getDataStorageUsage(@NonNull Context context) {
		// path stays null only if resolving the canonical path of the data directory throws; "Not
		// found." is then returned instead of a usage string.
		String path = null;
		try {
			path = Environment.getDataDirectory().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (path != null) ? getStorageUsage(context, path) : "Not found.";
	}
}
