/*
 * Looks up an installed package by name by scanning the full list from the PackageManager, and
 * reads the version code from the match.
 */
package us.fc2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class PackageUtils {
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		// A null context or name is rejected with IllegalArgumentException rather than answered
		// with null.
		if (context == null || packageName == null) {
			throw new IllegalArgumentException("Cannot getPackageInfo with a null.");
		}

		PackageInfo info = null;

		// Walks the installed packages and stops at the first exact name match; if none matches,
		// info stays null and null is returned.
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
		Iterator<PackageInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			PackageInfo candidate = iterator.next();
			if (candidate.packageName.equals(packageName)) {
				info = candidate;
				break;
			}
		}

		return info;
	}

	public static int getVersionCode(Context context, String packageName) {
		if (context == null || packageName == null) {
			throw new IllegalArgumentException("Cannot getVersionCode with a null params.");
		}

		// -1 is returned when the package is not installed, since getPackageInfo then yields null.
		int versionCode = -1;

		PackageInfo info = getPackageInfo(context, packageName);
		if (info != null) {
			versionCode = info.versionCode;
		}

		return versionCode;
	}
}
