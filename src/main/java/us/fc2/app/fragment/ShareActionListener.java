/*
 * Passes the share action from a grid item to AppHelper.shareApp with the fragment's activity;
 * other action ids are ignored.
 */
package us.fc2.app.fragment;

import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

class ShareActionListener implements IndexedCallback<App> {
	final AppGridFragment fragment;

	ShareActionListener(AppGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onIndexed(int action, App app) {
		switch (action) {
			case R.id.action_share:
				us.fc2.app.data.AppHelper.shareApp(fragment.getActivity(), app);
				break;
		}
	}
}
