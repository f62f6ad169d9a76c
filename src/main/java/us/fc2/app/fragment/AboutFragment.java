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
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        Log.d("AboutFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        return layoutinflater.inflate(R.layout.fragment_about, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        getActivity().setTitle(R.string.menu_about);
        // For versionName 1.2 and versionCode 12 this shows "Version : 1.2(12)".
        String s = (new StringBuilder()).append("Version : ").append(getVersionText()).toString();
        ((TextView)view.findViewById(R.id.text_version)).setText(s);
        ((WebView)view.findViewById(R.id.web_view)).loadUrl("file:///android_asset/licences.html");
        com.google.android.gms.analytics.Tracker tracker = AppStore.tracker;
        tracker.setScreenName("AboutFragment");
        tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
    }

    private String getVersionText()
    {
        Context context = getActivity();
        StringBuilder stringbuilder = new StringBuilder();
        try
        {
            // This looks up the app's own package. The metadata flag does not affect the version
            // fields read here.
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
            stringbuilder.append(packageinfo.versionName).append("(").append(packageinfo.versionCode).append(")");
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            // If the lookup fails, the label reads "Version : unknown" instead of the screen
            // failing.
            stringbuilder.append("unknown");
        }
        return stringbuilder.toString();
    }
}
