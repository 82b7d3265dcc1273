/*
 * Starts the main activity from intents that carry an appsbeam_shortcut_id extra, and checks each
 * shortcut's effect. These are launching a random app or a random bookmarked app, opening the
 * bookmarks dialog, or opening a store search. Launching shortcuts wait until the activity is
 * finishing. Every test ends once its grid load has finished.
 */
package com.velvoria.gridapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starting from a shortcut's intent. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutStartTest {

	/**
	 * The extra's value picks the shortcut's action. The intent targets the main activity.
	 */
	private static Intent shortcut(String id) {
		return new Intent(Device.context(), main_apps_fill.class).putExtra("appsbeam_shortcut_id", id);
	}

	@Test
	public void randomAppShortcutLaunchesAnAppOnceTheListHasLoadedAndCloses() {
		// Storage is mounted and Maps is installed before the activity is built, so the random
		// pick has an app to launch.
		Device.mountStorage();
		Device.installLauncherApp("org.example.maps", "Maps", 0);
		main_apps_fill activity = Robolectric.buildActivity(main_apps_fill.class, shortcut("launch_random_app")).setup().get();
		// The launch happens only after the app list has loaded, so the test waits for the
		// activity to finish.
		Device.waitFor(activity::isFinishing);
		assertEquals(Intent.ACTION_RUN, User.started(activity).getAction());
		Device.waitFor(() -> Device.gridLoaded(activity, 2)); // no load goes on into the next test
	}

	@Test
	public void randomBookmarkedShortcutLaunchesABookmarkedAppOrSaysThereIsNone() {
		Device.startWithApps("Camera", "Maps");
		// With no bookmarks, this shortcut toasts and leaves the activity open.
		main_apps_fill none = Device.launch(shortcut("launch_random_app_bookmarked"), 3).get();
		assertEquals(none.getString(R.string.nothing_check_bookmarks), User.toast());
		assertFalse(none.isFinishing());

		// Position 2 is Maps, as the started component below confirms.
		User.bookmark(none, 2);
		main_apps_fill activity = Robolectric.buildActivity(main_apps_fill.class, shortcut("launch_random_app_bookmarked")).setup().get();
		Device.waitFor(activity::isFinishing);
		assertEquals("org.example.maps.Main", User.started(activity).getComponent().getClassName());
		Device.waitFor(() -> Device.gridLoaded(activity, 3));
	}

	@Test
	public void bookmarkedAppsShortcutOpensTheBookmarksDialog() {
		main_apps_fill first = Device.startWithApps("Maps").get();
		User.bookmark(first, 1);
		// The bookmarks dialog opens with the single favourite, and the activity stays open.
		main_apps_fill activity = Device.launch(shortcut("launch_bookmarked_app"), 2).get();
		AlertDialog dialog = User.dialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, ((GridView) dialog.findViewById(R.id.gridViewFav)).getAdapter().getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void randomMarketShortcutOpensAStoreSearchAndCloses() {
		Device.mountStorage();
		main_apps_fill activity = Robolectric.buildActivity(main_apps_fill.class, shortcut("launch_random_market")).setup().get();
		// The store search starts and the activity finishes during setup, before any waiting. With
		// no app installed, the grid still loads one item.
		assertTrue(User.started(activity).getDataString().startsWith("https://play.google.com/store/search?q="));
		assertTrue(activity.isFinishing());
		Device.waitFor(() -> Device.gridLoaded(activity, 1));
	}
}
