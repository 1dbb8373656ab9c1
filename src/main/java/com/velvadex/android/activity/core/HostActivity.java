/*
 * Hosts a single fragment screen chosen at run time. createIntent packs the fragment's class name
 * and argument bundle into an intent, and setupViews instantiates that class on first creation: a
 * DialogFragment is shown as a dialog, and any other fragment is added into the hostFragment
 * container. onCreate builds an activity-scoped object graph before the superclass runs, and
 * screens reach it through getObjectGraph. Back presses, menu creation, item clicks and activity
 * results are offered to the fragment in the container when it is a BaseFragment. Permission
 * results are posted as an event on the graph's EventBus instead.
 */
package com.velvadex.android.activity.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.config.ActivityModule;
import com.velvadex.android.config.BaseApplication;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.RequestPermissionsEvent;

import dagger.ObjectGraph;

import java.lang.reflect.Field;

/**
 * Shows one screen of the later generation: the fragment class and arguments named in its intent.
 * It holds the activity's object graph and passes Back, Up, activity results and permission
 * results on to that screen. Each show starts a new HostActivity.
 */
public class HostActivity extends MMFActivityWithAds {

	/**
	 * Intent extra keys, written by createIntent and read back in setupViews.
	 */
	private static final String EXTRA_FRAGMENT = "fragment";
	private static final String EXTRA_ARGS = "args";

	/**
	 * The application graph extended with an ActivityModule for this activity; it stays null until
	 * onCreate runs.
	 */
	private ObjectGraph objectGraph;

	public HostActivity() {
		super(R.layout.hostactivity, 0);
	}

	/**
	 * The class travels by name, not as a Class, so Fragment.instantiate can rebuild it; args may
	 * be null.
	 */
	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
		return new Intent(context, HostActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass.getName()).putExtra(EXTRA_ARGS, args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Before super: restored screens attach, and are injected, in super.onCreate.
		objectGraph = ((BaseApplication) getApplication()).getObjectGraph().plus(new ActivityModule(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
		// Runs only on first creation, because after a restore the fragment manager brings the
		// fragment back itself, and adding it again would stack a second copy. An intent without a
		// name shows nothing.
		if (savedInstanceState == null && name != null) {
			Fragment fragment = Fragment.instantiate(this, name, getIntent().getBundleExtra(EXTRA_ARGS));
			if (fragment instanceof DialogFragment) {
				((DialogFragment) fragment).show(getSupportFragmentManager(), name);
			} else {
				// Tagged with the class name, so findFragmentByTag(name) finds it as well as
				// getShownFragment.
				getSupportFragmentManager().beginTransaction().add(R.id.hostFragment, fragment, name).commit();
			}
		}
	}

	public ObjectGraph getObjectGraph() {
		return objectGraph;
	}

	/**
	 * Always starts a new HostActivity, even for the fragment class already shown.
	 */
	public void show(Class<? extends Fragment> fragmentClass, Bundle args) {
		startActivity(createIntent(this, fragmentClass, args));
	}

	/** With finishCurrent, this screen closes once the next one is started. */
	public void show(Class<? extends Fragment> fragmentClass, Bundle args, boolean finishCurrent) {
		show(fragmentClass, args);
		if (finishCurrent) {
			finish();
		}
	}

	/** The result of the shown screen comes back to target's onActivityResultSafe under requestCode. */
	public void show(Class<? extends Fragment> fragmentClass, Bundle args, Fragment target, int requestCode) {
		// Because the fragment starts it, the support library puts that fragment's index into the
		// upper bits of the request code. requestCode must therefore fit in the low 16 bits.
		target.startActivityForResult(createIntent(this, fragmentClass, args), requestCode);
	}

	public void setContentTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}

	public void setAds(String siteId, WorkoutInfo workoutData) {
		setBannerAd(siteId);
		requestBannerAd(siteId, workoutData);
	}

	public void showToolbarLoadingSpinner(boolean show) {
		setSupportProgressBarIndeterminateVisibility(show);
	}

	/**
	 * Finds only the fragment in the hostFragment container. A DialogFragment shown by setupViews
	 * is not in it, so this returns null for one and it gets no Back, menu or result calls from
	 * here.
	 */
	private Fragment getShownFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.hostFragment);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getShownFragment();
		// The screen returns true from onBackPressed to take the press. Any other answer, or a
		// screen that is not a BaseFragment, leaves the press to the activity's default handling.
		if (!(fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed())) {
			super.onBackPressed();
		}
	}

	/** The common menu, then the shown screen's items (ActionBarSherlock hands its menu to no support fragment). */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Keeps the superclass's answer on whether to show the menu; the screen's items do not
		// change it.
		boolean show = super.onCreateOptionsMenu(menu);
		Fragment fragment = getShownFragment();
		if (fragment instanceof BaseFragment && fragment.hasOptionsMenu() && menu instanceof MenuWrapper) {
			((BaseFragment) fragment).onCreateOptionsMenuSafe(((MenuWrapper) menu).unwrap(), getMenuInflater());
		}
		return show;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Fragment fragment = getShownFragment();
		android.view.MenuItem platformItem = platformItem(item);
		// A true from the screen ends handling. Otherwise, or when no platform item could be read,
		// the superclass handles the item.
		if (fragment instanceof BaseFragment && platformItem != null && ((BaseFragment) fragment).onOptionsItemSelectedSafe(platformItem)) {
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/** The platform item ActionBarSherlock's native wrapper holds: the screens take that type. */
	private static android.view.MenuItem platformItem(MenuItem item) {
		try {
			// Reads the private field by name; an item class without it throws, and null comes
			// back.
			Field field = item.getClass().getDeclaredField("mNativeItem");
			field.setAccessible(true);
			return (android.view.MenuItem) field.get(item);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of what a screen started itself carry its index above the low 16 bits and
		// have reached it already.
		Fragment fragment = getShownFragment();
		// Example: request 5 started by the activity gives 5 >> 16 = 0 and is passed on, while a
		// code of 0x10005 gives 1 and is not.
		if ((requestCode >> 16) == 0 && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onActivityResultSafe(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request code and grant results travel on the event, not the permission names,
		// so subscribers must match by request code.
		objectGraph.get(EventBus.class).post(new RequestPermissionsEvent(requestCode, grantResults));
	}
}
