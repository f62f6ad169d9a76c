/*
 * Routes a per-item action from the grid adapter. Only the share action id is handled: it passes
 * the tapped App and the fragment's activity to AppHelper.shareApp, and any other id is ignored.
 */
package us.fc2.app.fragment;

import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

class AppShareListener implements IndexedCallback<App> {

    final MyAppGridFragment fragment;

    AppShareListener(MyAppGridFragment instance) {
        fragment = instance;
    }

    @Override
    public void onIndexed(int key, App item) {
        switch (key) {
            case R.id.action_share:
                AppHelper.shareApp(fragment.getActivity(), item);
                break;
            default:
                break;
        }
    }
}
