/*
 * Turns an action id chosen on one grid item into a call to AppHelper, using the owning fragment's
 * activity as the context. A null app or an action id that matches no case does nothing.
 */
package us.fc2.app.fragment;

import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

class AppActionListener implements IndexedCallback<App>
{
    final OfficialAppGridFragment fragment;

    AppActionListener(OfficialAppGridFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onIndexed(int action, App app)
    {
        if (app == null) return;
        switch (action)
        {
            // The uninstall action opens the app's settings screen rather than removing the app
            // itself.
            case R.id.action_uninstall:
                AppHelper.openAppSettings(fragment.getActivity(), app);
                break;
            case R.id.action_launch:
                AppHelper.launchApp(fragment.getActivity(), app);
                break;
            case R.id.action_share:
                AppHelper.shareApp(fragment.getActivity(), app);
                break;
        }
    }
}
