/*
 * Lists installed non-system apps, most recently updated first, and offers uninstall, APK backup
 * and launch for each. onResume runs LoadPackagesTask, which queries the PackageManager in the
 * background and refills the adapter sorted by UpdateTimeComparator; it also shows internal
 * data-storage usage in the header. A tap on an item opens the system app-details screen, and menu
 * actions from the adapter arrive through onIndexed. packageManager is set in onViewCreated, which
 * runs before onResume starts the task that reads it.
 */
package us.fc2.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.fc2.app.R;
import us.fc2.app.adapter.InstalledAppAdapter;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.IndexedCallback;

/**
 * Lists installed apps and manages them.
 */
public class AppManagementFragment extends AttachedActivityFragment
		implements AdapterView.OnItemClickListener, IndexedCallback<PackageInfo> {
	private InstalledAppAdapter adapter;

	private PackageManager packageManager;
	/**
	 * Sorts newest lastUpdateTime first; applied on every reload in displayPackages.
	 */
	private Comparator<PackageInfo> comparator = new UpdateTimeComparator(this);

	@Override
	public View onCreateView
			(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AppManagementFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

		return inflater.inflate(R.layout.fragment_app_manage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		packageManager = getActivity().getPackageManager();

		GridView gridView = (GridView) view.findViewById(R.id.grid_file);
		gridView.setOnItemClickListener(this);

		adapter = new InstalledAppAdapter
				(getActivity(), R.layout.install_app_row, new ArrayList<PackageInfo>());
		adapter.setListener(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// load list again
		LoadPackagesTask task = new LoadPackagesTask();
		// The filter codes are 0 for all apps, 1 for non-system apps and 2 for system apps, as
		// matched in loadPackages.
		Integer param = 1; // non system app
		task.execute(param);

		View view = getView();
		if (null != view) {
			TextView header = (TextView) view.findViewById(R.id.text_header);
			String dataStorage = us.fc2.util.form.DeviceInfo.getDataStorageUsage(getActivity());
			header.setText(getString(R.string.internal_storage) + ":" + dataStorage);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Positions outside the adapter's current range are ignored.
		if (0 <= position && this.adapter.getCount() > position) {
			Uri packageUri = Uri.parse("package:" + this.adapter.getItem(position).packageName);
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// do nothing
			}
		}
	}

	@Override
	public void onIndexed(int action, PackageInfo packageInfo) {
		Log.v("AppManagementFragment", "+ onPopupMenuSelected(int, PackageInfo");

		switch (action) {
			case R.id.action_uninstall:
				uninstallApp(packageInfo);
				break;
			case R.id.action_backup:
				// The APK is copied on a background thread, and its result is shown as a toast.
				new BackupTask().execute(packageInfo);
				break;
			case R.id.action_launch:
				launchApp(packageInfo);
				break;
		}
	}

	private void uninstallApp(PackageInfo packageInfo) {
		Uri packageUri = Uri.fromParts("package", packageInfo.packageName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		startActivity(intent);
	}

	private void launchApp(PackageInfo packageInfo) {
		Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
		// An app without a launcher activity has nothing to launch.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Copies the APK at applicationInfo.sourceDir into the public Downloads folder as
	 * "<packageName>-<versionName>.apk", for example "com.example-1.2.apk", and returns the copy's
	 * canonical path. An existing file with that name is overwritten.
	 */
	private String backupApk(@NonNull PackageInfo packageInfo) throws IOException {
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		File fileCopy = new File(downloadDir, packageInfo.packageName + "-" + packageInfo.versionName + ".apk");
		String sourceDir = packageInfo.applicationInfo.sourceDir;

		// The source channel is opened before the try, so the finally block closes it even if
		// opening the destination throws.
		FileChannel source = new FileInputStream(sourceDir).getChannel();
		FileChannel destination = null;

		try {
			destination = new FileOutputStream(fileCopy.getCanonicalPath()).getChannel();
			source.transferTo(0, source.size(), destination);
		} finally {
			source.close();
			if (destination != null) {
				destination.close();
			}
		}

		Log.d("AppManagementFragment", "  source dir : " + sourceDir);

		return fileCopy.getCanonicalPath();
	}

	/**
	 * Returns the backup path, or null when there is no package or the copy throws IOException;
	 * null is shown as the cannot-get-data message.
	 */
	class BackupTask extends AsyncTask<PackageInfo, Void, String> {
		@Override
		protected String doInBackground(PackageInfo[] params) {
			return copyApkInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String copyApkInBackground(PackageInfo... params) {
			String result = null;

			if (null != params && 1 <= params.length) {
				try {
					result = backupApk(params[0]);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			return result;
		}

		protected void showResult(String result) {
			super.onPostExecute(result);

			if (TextUtils.isEmpty(result)) {
				result = getString(R.string.error_cannot_get_the_data);
			}
			Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
		}
	}

	private class LoadPackagesTask extends AsyncTask<Integer, Void, List<PackageInfo>> {
		@Override
		protected List<PackageInfo> doInBackground(Integer[] params) {
			return loadPackages(params);
		}

		@Override
		protected void onPostExecute(List<PackageInfo> param) {
			displayPackages(param);
		}

		/**
		 * Fetches each installed application's PackageInfo and keeps it according to its
		 * FLAG_SYSTEM bit and the filter. A package that disappears between the two calls throws
		 * NameNotFoundException and is skipped, and a filter outside 0 to 2 keeps nothing.
		 */
		protected List<PackageInfo> loadPackages(Integer... params) {
			PackageManager manager = packageManager;
			List<ApplicationInfo> applications = manager.getInstalledApplications(PackageManager.GET_META_DATA);
			int filter = params[0];
			List<PackageInfo> temp = new ArrayList<>();

			for (ApplicationInfo appInfo : applications) {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA);

					switch (filter) {
						case 0:     // all
							temp.add(packageInfo);
							break;
						case 1:     // non system
							if ((ApplicationInfo.FLAG_SYSTEM & appInfo.flags) == 0) {
								temp.add(packageInfo);
							}
							break;
						case 2:     // system
							if ((ApplicationInfo.FLAG_SYSTEM & appInfo.flags) != 0) {
								temp.add(packageInfo);
							}
							break;
					}
				} catch (PackageManager.NameNotFoundException ex) {
					// do nothing
				}
			}

			return temp;
		}

		protected void displayPackages(List<PackageInfo> infoList) {
			super.onPostExecute(infoList);

			// Clearing first makes a reload replace the list instead of appending a second copy.
			if (!adapter.isEmpty()) {
				adapter.clear();
			}

			// Sorts the list in place before it is added to the adapter.
			Collections.sort(infoList, comparator);
			adapter.addAll(infoList);
			adapter.notifyDataSetChanged();
		}
	}
}
