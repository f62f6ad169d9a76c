/*
 * Shows the about screen. Once the layout is inflated, onViewCreated sets the activity title and
 * fills a text view with the app's version name and code, read from the package manager. It also
 * loads a bundled licences page into a web view and reports a screen view to the shared analytics
 * tracker.
 */
package us.fc2.app.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.util.AttachedActivityFragment;

public class AboutFragment extends AttachedActivityFragment
{

    public AboutFragment()
    {
    }

    public static AboutFragment newInstance()
    {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("AboutFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.menu_about);
        // For versionName 1.2 and versionCode 5 this gives "Version : 1.2(5)". When the package
        // lookup fails it gives "Version : unknown".
        String version = "Version : " + getVersionText();
        ((TextView)view.findViewById(R.id.text_version)).setText(version);
        ((WebView)view.findViewById(R.id.web_view)).loadUrl("file:///android_asset/licences.html");
        // The tracker is a static shared by the app. Setting the screen name before send makes
        // this hit, and later hits from the same tracker, carry that name.
        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("AboutFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String getVersionText()
    {
        Context context = getActivity();
        StringBuilder builder = new StringBuilder();
        try
        {
            // Looks up this app's own package. GET_META_DATA adds meta-data, but only versionName
            // and versionCode are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            builder.append(packageInfo.versionName).append("(").append(packageInfo.versionCode).append(")");
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // NameNotFoundException is checked, so it has to be caught even for the app's own
            // package name.
            builder.append("unknown");
        }
        return builder.toString();
    }
}
