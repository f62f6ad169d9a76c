/*
 * Orders packages by lastUpdateTime, newest first. For example, times 200 and 100 compare as -1,
 * so the 200 one sorts first; equal times compare as 0.
 */
package us.fc2.app.fragment;

import android.content.pm.PackageInfo;

import java.util.Comparator;

class UpdateTimeComparator implements Comparator<PackageInfo> {
	final AppManagementFragment fragment;

    UpdateTimeComparator(AppManagementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(PackageInfo one, PackageInfo two) {
		return compareLastUpdate(one, two);
	}

	public int compareLastUpdate(PackageInfo one, PackageInfo two) {
		int diff = 0;
		if (one.lastUpdateTime == two.lastUpdateTime) {
			diff = 0;
		} else if (one.lastUpdateTime < two.lastUpdateTime) {
			diff = 1;
		} else {
			diff = -1;
		}

		return diff;
	}
}
