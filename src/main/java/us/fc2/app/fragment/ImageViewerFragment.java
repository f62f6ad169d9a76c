/*
 * Shows a swipeable pager of screenshots from the "url" string-array argument, starting at the
 * "position" argument, and reports a screen view to Google Analytics. Missing arguments or a
 * missing url array pop the back stack instead of building the pager. The pager adapter receives
 * the activity context and the URI array.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.ScreenshotPagerAdapter;
import us.fc2.util.AttachedActivityFragment;

public class ImageViewerFragment extends AttachedActivityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ImageViewerFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        return inflater.inflate(R.layout.fragment_image_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("ImageViewerFragment", "+ onViewCreated(View, Bundle)");
        final Bundle args = getArguments();
        // Pops immediately so the viewer does not stay on screen without images; the analytics hit
        // is not sent on this path.
        if (args == null) {
            Log.e("ImageViewerFragment", "url is empty");
            getFragmentManager().popBackStackImmediate();
            return;
        }

        //----------------------------------------------------------------------
        // Pagerをセット
        //----------------------------------------------------------------------
        final String[] uris = args.getStringArray("url");
        if (uris == null) {
            Log.e("ImageViewerFragment", " uri format error");
            getFragmentManager().popBackStackImmediate();
            return;
        }
        ScreenshotPagerAdapter adapter = new ScreenshotPagerAdapter(getActivity(), uris);
        ViewPager pager = (ViewPager) view.findViewById(R.id.image_pager);
        pager.setAdapter(adapter);

        //----------------------------------------------------------------------
        // Pagerにインデックスをセット
        //----------------------------------------------------------------------
        final int position = args.getInt("position", 0);
        Log.d("ImageViewerFragment", "  position : " + position);
        if (position >= 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }
        //----------------------------------------------------------------------
        // GoogleAnalyticsにスクリーンタイトルを送信する
        //----------------------------------------------------------------------
        Tracker t = AppStore.tracker;
        t.setScreenName("ImageViewerFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
