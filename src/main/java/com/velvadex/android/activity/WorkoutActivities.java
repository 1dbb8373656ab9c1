/*
 * Lets the user pick a workout activity type and returns it to the caller as an activity result. A
 * ViewPager shows two fixed list pages, "recent" and "all", kept in step with two TabHost tabs.
 * Tapping an entry that has children appends a child list page and moves the pager forward;
 * tapping a leaf records it as recent, puts it in the result intent and finishes. Each list page
 * is a fragment that loads its rows through a Request that filters the host activity's cached
 * lists by the page's display mode. The "all" page can also filter by search text over names and
 * keywords.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.dal.Request;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Host activity that owns the tab host, the pager and the two lazily filled activity-type lists
 * that every list fragment reads through its methods.
 */
public class WorkoutActivities extends MMFBaseActivity {
	public static final String WORKOUT_ACTIVITY_EXTRA = "workoutActivity";

	private TabHost tabHost;
	private TabWidget tabWidget;

	private ViewPager viewPager;
	private MyFragmentPagerAdapter tabsAdapter;

	private WorkoutManager workoutManager;

	/**
	 * Both caches are filled on first use and never cleared, so all pages of one activity instance
	 * share a single fetch of each list.
	 */
	private List<WorkoutActivity> allActivityTypesCache = null; // cache of the
																// full list
	private List<WorkoutActivity> recentActivityTypesCache = null; // cache of
																	// the
																	// recent
																	// list

	public WorkoutActivities() {
		super(R.layout.workoutactivities, R.string.activity, false);
	}

	/**
	 * The caller receives the chosen WorkoutActivity under WORKOUT_ACTIVITY_EXTRA in
	 * onActivityResult with this requestCode.
	 */
	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, WorkoutActivities.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required because the TabHost is found by id, and it must run before the pager
		// adapter below adds tabs.
		tabHost.setup();

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter constructor registers itself with both the tab host and the pager and adds
		// the two tabs, so the tabs exist only after this line.
		tabsAdapter = new MyFragmentPagerAdapter(this, tabHost, viewPager);

		// Restoring the tab by tag only works because the tabs were just added; the tab change
		// listener then moves the pager to the matching page.
		if (savedInstanceState != null)
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));

		workoutManager = new WorkoutManager(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only "recent" or "all" can be saved here; when a child page is showing, the tab host
		// still holds the last selected tab.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	@Override
	public void onBackPressed() {
		// Pages 0 and 1 are the tab pages, so back leaves the activity; on a child page, for
		// example page 3, it steps back to page 2 and keeps page 3 in the pager.
		int currentPage = viewPager.getCurrentItem();
		if (currentPage == 0 || currentPage == 1)
			super.onBackPressed();
		else
			viewPager.setCurrentItem(currentPage - 1);
	}

	/**
	 * The parent list is the current page, so the child the adapter appends lands at current + 1:
	 * tapping in "all" (page 1) opens page 2, tapping in page 2 opens page 3. The recent list
	 * holds no entries with children, so page 0 never calls this.
	 */
	private void showChildrenActivityTypeList(MyWorkoutActivityListFragment parentList, int parentActivityTypeId) {
		tabsAdapter.addChildPage(parentList, parentActivityTypeId);
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * The fragment reads these keys back in onViewCreated; a parent id of 0 is passed for the
	 * top-level pages.
	 */
	private Bundle createArgsForFragment(MyWorkoutActivityListFragment.DisplayMode mode, int parentactivityTypeId) {
		Bundle answer = new Bundle();
		answer.putString(MyWorkoutActivityListFragment.DISPLAY_MODE_BUNDLE_KEY, mode.toString());
		answer.putInt(MyWorkoutActivityListFragment.PARENT_ACTIVITY_TYPE_ID_BUNDLE_KEY, parentactivityTypeId);
		return answer;
	}

	/**
	 * Called from the loaders' onExecute; the first call blocks on the manager fetch, later calls
	 * return the same list object.
	 */
	private List<WorkoutActivity> getAllActivityTypes() {
		if (allActivityTypesCache == null)
			allActivityTypesCache = workoutManager.getWorkoutActivitiesBlocking(false);

		return allActivityTypesCache;
	}

	private List<WorkoutActivity> getRecentActivityTypes() {
		if (recentActivityTypesCache == null)
			recentActivityTypesCache = workoutManager.getWorkoutActivitiesBlocking(true);

		return recentActivityTypesCache;
	}

	/**
	 * The choice is saved as recent before the result is set, so the next recent list includes it.
	 */
	private void selectWorkoutActivity(WorkoutActivity workoutActivity) {
		workoutManager.updateRecentWorkoutActivity(workoutActivity);
		Intent result = new Intent();
		result.putExtra(WORKOUT_ACTIVITY_EXTRA, workoutActivity);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * One list page; its mode argument decides which slice of the cached lists it shows and
	 * whether it offers search.
	 */
	public static class MyWorkoutActivityListFragment extends SherlockListFragment {
		public enum DisplayMode {
			RECENT, ALL, CHILDREN
		}

		private static final String DISPLAY_MODE_BUNDLE_KEY = "displayMode";
		private static final String PARENT_ACTIVITY_TYPE_ID_BUNDLE_KEY = "parentActivityTypeId";

		private List<WorkoutActivity> workoutActivities;

		private int parentActivityTypeId;

		private MyWorkoutActivityAdapter adapter;
		/**
		 * Stays ALL when the arguments carry no mode string.
		 */
		private DisplayMode mode = DisplayMode.ALL; // default
		private MyWorkoutActivityLoader currentLoader;
		private MyWorkoutActivitySearch currentSearch;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Every fragment created in this file has arguments set, so getArguments() is non-null
			// here.
			String modeArg = getArguments().getString(DISPLAY_MODE_BUNDLE_KEY);
			if (modeArg != null)
				mode = DisplayMode.valueOf(modeArg);

			if (mode == DisplayMode.CHILDREN) {
				parentActivityTypeId = getArguments().getInt(PARENT_ACTIVITY_TYPE_ID_BUNDLE_KEY);
			}

			setEmptyText(getString(R.string.noResults));

			setHasOptionsMenu(true); // needed for search
		}

		@Override
		public void onResume() {
			super.onResume();

			// The adapter survives pause and resume; a non-null workoutActivities means the page
			// already loaded, so it is shown without a new load.
			if (adapter == null) {
				adapter = new MyWorkoutActivityAdapter();
				setListAdapter(adapter);
			}

			if (workoutActivities == null) {
				currentLoader = new MyWorkoutActivityLoader();
				currentLoader.execute();
			} else {
				if (getListView() != null)
					setListShown(true);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			// A load or search cancelled here never stores its result, so a page paused mid-load
			// has workoutActivities still null and reloads on the next resume.
			cancelAllLoaders();
		}

		private void cancelAllLoaders() {
			if (currentLoader != null && currentLoader.isRunning())
				currentLoader.cancel();

			if (currentSearch != null && currentSearch.isRunning())
				currentSearch.cancel();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Search is offered only on the "all" page and on API level FROYO or later; other
			// pages add no menu item.
			if (mode != DisplayMode.ALL || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				return;

			MenuItem item = menu.add(getString(R.string.searchTextHint));
			item.setIcon(R.drawable.ic_action_search);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// The action bar's themed context makes the search view match the action bar style.
			SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getString(R.string.searchTextHint));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to the view's default handling, because
					// filtering already runs on every text change.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Each change cancels the previous request so only the newest text's result
					// reaches the list; clearing the text reloads the top-level list instead of
					// searching.
					cancelAllLoaders();
					if (newText.length() == 0) {
						currentLoader = new MyWorkoutActivityLoader();
						currentLoader.execute();
					} else {
						currentSearch = new MyWorkoutActivitySearch(newText);
						currentSearch.execute();
					}
					return true;
				}

			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					// Restores the last loaded list without a reload; search results were never
					// stored in workoutActivities.
					adapter.setItems(workoutActivities);
					return true;
				}

			});

			item.setActionView(searchView);
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position, long id) {
			WorkoutActivities activity = (WorkoutActivities) getActivity();
			WorkoutActivity workoutActivity = (WorkoutActivity) adapter.getItem(position);
			// Entries with children open a deeper page; any other entry ends the activity with a
			// result.
			if (workoutActivity.hasChildren)
				activity.showChildrenActivityTypeList(this, workoutActivity.getActivityId());
			else
				activity.selectWorkoutActivity(workoutActivity);
		}

		private class MyWorkoutActivitySearch extends Request<Void, Void, List<WorkoutActivity>> {
			private String search;

			public MyWorkoutActivitySearch(String search) {
				this.search = search;
			}

			@Override
			protected List<WorkoutActivity> onExecute(Void... params) {
				List<WorkoutActivity> result = new ArrayList<WorkoutActivity>();

				Locale locale = Locale.getDefault();
				WorkoutActivities activity = (WorkoutActivities) getActivity();
				// Matching is a case-insensitive substring test in the default locale, so "cycl"
				// matches "Cycling"; a name match or the first keyword match adds the item once.
				search = search.toLowerCase(locale);

				for (WorkoutActivity item : activity.getAllActivityTypes()) {
					if (item.getActivityTypeName().toLowerCase(locale).contains(search))
						result.add(item);
					else {
						String[] keywords = item.getKeywords();
						if (keywords != null) {
							for (String keyword : keywords) {
								if (keyword.toLowerCase(locale).contains(search)) {
									result.add(item);
									break;
								}
							}
						}
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(List<WorkoutActivity> result) {
				// Search results only replace the adapter's items and are not kept, so closing the
				// search view restores the loaded list.
				if (!isCancelled()) {
					adapter.setItems(result);
					setListShown(true);
				}
			}
		}

		private class MyWorkoutActivityLoader extends Request<Void, Void, List<WorkoutActivity>> {
			@Override
			protected void onPreExecute() {
				// Hides the list while loading; onPostExecute shows it again.
				setListShown(false);
			}

			@Override
			protected List<WorkoutActivity> onExecute(Void... params) {
				List<WorkoutActivity> result = new ArrayList<WorkoutActivity>();
				WorkoutActivities activity = (WorkoutActivities) getActivity();
				// RECENT keeps only leaves; ALL keeps top-level entries, whose
				// parentActivityTypeId is 0; CHILDREN keeps direct children only, for example
				// parent id 12 keeps entries whose parentActivityTypeId is 12, one level down.
				switch (mode) {
				case RECENT:
					List<WorkoutActivity> recent = activity.getRecentActivityTypes();
					for (WorkoutActivity activityType : recent) {
						if (!activityType.hasChildren)
							result.add(activityType);
					}
					break;
				case ALL:
					List<WorkoutActivity> all = activity.getAllActivityTypes();
					for (WorkoutActivity activityType : all) {
						if (activityType.parentActivityTypeId == 0)
							result.add(activityType);
					}
					break;
				case CHILDREN:
					all = activity.getAllActivityTypes();
					for (WorkoutActivity activityType : all) {
						if (activityType.parentActivityTypeId == parentActivityTypeId)
							result.add(activityType);
					}
					break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<WorkoutActivity> result) {
				if (!isCancelled()) {
					// Storing the result marks the page as loaded for onResume and for the search
					// view's close handler.
					workoutActivities = result;
					adapter.setItems(workoutActivities);
					if (getListView() != null)
						setListShown(true);
				}
			}
		}

		/**
		 * Row adapter; items may be set to null through setItems, so the count and lookups fall
		 * back to 0 or null.
		 */
		private class MyWorkoutActivityAdapter extends BaseAdapter {

			private class Holder {
				TextView label;
				ImageView image;
			}

			/**
			 * Built when the adapter is constructed, which happens in onResume while the fragment
			 * is attached, so getActivity() is non-null.
			 */
			private LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			private List<WorkoutActivity> items = new ArrayList<WorkoutActivity>();

			public MyWorkoutActivityAdapter() {
			}

			public void setItems(List<WorkoutActivity> items) {
				this.items = items;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return items != null ? items.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return items != null ? items.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return items != null ? items.get(position).getActivityId() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				WorkoutActivity item = items.get(position);
				if (convertView == null) {
					convertView = inflator.inflate(R.layout.activitieslistitem, null);
					holder = new Holder();
					convertView.setTag(holder);
					holder.label = (TextView) convertView.findViewById(R.id.tvMmfItem);
					holder.image = (ImageView) convertView.findViewById(R.id.ivMmfItemButton);
				} else {
					holder = (Holder) convertView.getTag();
				}

				holder.label.setText(item.getActivityTypeName());
				// The image marks rows that open a child page when tapped.
				if (item.hasChildren)
					holder.image.setVisibility(View.VISIBLE);
				else
					holder.image.setVisibility(View.GONE);

				return convertView;
			}
		}
	}

	/**
	 * Positions are fixed: 0 is the recent page, 1 the all page, and 2 onward the child pages in
	 * childPages order.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

		private static final String RECENT_TAG = "recent";
		private static final String ALL_TAG = "all";

		private MyWorkoutActivityListFragment recent;
		private MyWorkoutActivityListFragment all;
		private List<MyWorkoutActivityListFragment> childPages = new ArrayList<MyWorkoutActivityListFragment>();

		private final Context context;
		private final TabHost tabHost;
		private final ViewPager viewPager;

		public MyFragmentPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			this.context = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;

			tabHost.setOnTabChangedListener(this);
			viewPager.setAdapter(this);
			viewPager.setOnPageChangeListener(this);

			TabHost.TabSpec recentTab = tabHost.newTabSpec(RECENT_TAG);
			recentTab.setIndicator(getString(R.string.recent));
			// Each tab needs content, but the pager shows the real lists, so the tab gets an empty
			// view.
			recentTab.setContent(new DummyTabFactory(context));
			tabHost.addTab(recentTab);
			recent = new MyWorkoutActivityListFragment();
			recent.setArguments(createArgsForFragment(MyWorkoutActivityListFragment.DisplayMode.RECENT, 0));

			TabHost.TabSpec allTab = tabHost.newTabSpec(ALL_TAG);
			allTab.setIndicator(getString(R.string.all));
			allTab.setContent(new DummyTabFactory(context));
			tabHost.addTab(allTab);
			all = new MyWorkoutActivityListFragment();
			all.setArguments(createArgsForFragment(MyWorkoutActivityListFragment.DisplayMode.ALL, 0));

		}

		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE; // always treat pages as changed so the pager
									// rebuilds them after notifyDataSetChanged
		}

		public void addChildPage(MyWorkoutActivityListFragment parentList, int parentActivityTypeId) {
			Bundle args = createArgsForFragment(MyWorkoutActivityListFragment.DisplayMode.CHILDREN, parentActivityTypeId);

			if (parentList == all || parentList == recent) { // reset our child
																// count since
																// they went
																// back to the
																// top
				childPages.clear();
			} else { // remove all pages after this node before appending the
						// new child page
				Iterator<MyWorkoutActivityListFragment> childPageItr = childPages.listIterator();
				// Trims everything after the tapped page: with childPages [A, B, C], a tap in A
				// removes B and C, and the append below gives [A, D].
				boolean foundParent = false;
				while (childPageItr.hasNext()) {
					MyWorkoutActivityListFragment page = childPageItr.next();
					if (foundParent)
						childPageItr.remove(); // from the list
					else if (page == parentList)
						foundParent = true;
				}

			}
			MyWorkoutActivityListFragment fragment = new MyWorkoutActivityListFragment();
			fragment.setArguments(args);
			childPages.add(fragment);
			// Updates the pager's page count before the activity calls setCurrentItem on the new
			// page.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Two fixed tab pages plus one page per open child level.
			return childPages.size() + 2;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? recent
					: (position == 1 ? all : childPages.get(position - 2));
		}

		@Override
		public void onTabChanged(String tabId) {
			// Tab clicks move the pager; onPageSelected moves the tab back, so the two listeners
			// keep each other in step.
			if (tabId.equals(RECENT_TAG))
				viewPager.setCurrentItem(0);
			else if (tabId.equals(ALL_TAG))
				viewPager.setCurrentItem(1);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position != 0 && position != 1) // hide and show the tab widget
												// as necessary
				tabWidget.setVisibility(View.GONE);
			else {
				// When TabHost changes the current tab, it also puts focus on
				// it when not in touch mode, so block descendant focus while
				// switching.
				TabWidget widget = tabHost.getTabWidget();
				int oldFocusability = widget.getDescendantFocusability();
				widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Page 0 and 1 match tab indexes 0 and 1, in the order the constructor added the
				// tabs.
				tabHost.setCurrentTab(position);
				widget.setDescendantFocusability(oldFocusability);
				tabWidget.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Supplies zero-size empty views as tab content, because the pager shows the real lists.
		 */
		private class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

}
