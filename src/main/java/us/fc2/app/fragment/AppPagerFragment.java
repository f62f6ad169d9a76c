/*
 * Hosts a ViewPager with two tabs, downloaded files and installed apps, backed by a
 * FragmentPagerAdapter on the child fragment manager. Each page is described by a PagerItem
 * holding a fragment class name, a title and arguments. The adapter creates the fragment for a
 * position on request.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.fc2.app.R;
import us.fc2.util.AttachedActivityFragment;

public class AppPagerFragment extends AttachedActivityFragment {

	public static AppPagerFragment newInstance() {
		return new AppPagerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Define pager items.
		AppPagerAdapter adapter = new AppPagerAdapter(getChildFragmentManager());
		// The order of addPage calls sets tab positions: 0 is downloaded files, 1 is installed
		// apps.
		adapter.addPage(new PagerItem(FileListFragment.class.getCanonicalName()
				, getString(R.string.downloaded), null));
		adapter.addPage(new PagerItem(AppManagementFragment.class.getCanonicalName()
				, getString(R.string.installed), null));

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);

		// Set tab strip color.
		int accentColor = getResources().getColor(R.color.accent);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTabIndicatorColor(accentColor);
		pagerTabStrip.setDrawFullUnderline(false);

	}

	/**
	 * Represents child fragment of this pager.
	 */
	class PagerItem {
		String className;
		String title;
		Bundle args;

		public PagerItem(@NonNull String className, @NonNull String title, @Nullable Bundle args) {
			this.className = className;
			this.title = title;
			this.args = args;
		}
	}

	/**
	 * adapter for fragments
	 */
	private class AppPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Index in this list equals page position for getItem, getCount and getPageTitle.
		 */
		private List<PagerItem> items;

		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
			items = new ArrayList<PagerItem>();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			PagerItem item = items.get(position);

			// The download fragment is created through its own factory method.
			if (item.className.equals(FileListFragment.class.getCanonicalName())) {
				fragment = FileListFragment.newInstance(null);
			} else { // create instance of fragment here
				fragment = Fragment.instantiate(getActivity(), item.className, item.args);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).title;
		}

		public void addPage(PagerItem item) {
			items.add(item);
		}
	}
}
