/*
 * Launches main_apps_fill with a few installed launcher apps and checks the grid in display order.
 * Apps are sorted by label with GridApps itself among them, and bookmarked ones come first unless
 * addViewBookmarked is off. A long press opens an app's menu, read as the rows returned by
 * User.longPress and clicked by index, and per-app flags such as state_bookmarked and state_hidden
 * are read back through User.state. btnSelection turns on a mode where taps toggle apps and
 * btnSettings opens a popup of actions on the selected apps.
 */
package com.velvoria.gridapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The app grid, launching an app, the app menu and multiple selection. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	@Test
	public void gridShowsEveryLauncherAppByNameAndSavesTheirIcons() {
		// Installed as Notes, Camera, Maps, yet listed in label order with GridApps among them, 4
		// in all.
		main_apps_fill activity = Device.startWithApps("Notes", "Camera", "Maps").get();
		assertEquals(4, User.grid(activity).getAdapter().getCount());
		assertArrayEquals(new String[] { "Camera", "GridApps", "Maps", "Notes" }, User.names());
		for (String label : new String[] { "Notes", "Camera", "Maps" }) {
			String pn = Device.packageOf(label);
			// Each icon is saved on external storage as ldpi/<package>_<activity class>.png.
			File icon = new File(Environment.getExternalStorageDirectory(), "velvoria/appsbeam/ldpi/" + pn + "_" + pn + ".Main.png");
			assertTrue(icon.getPath(), icon.length() > 0);
		}
		// The appsList table holds one row per app in the grid, the app itself included.
		Cursor apps = new appsListDatabaseHelper(activity).openSqliteDb().query("appsList", null, null, null, null, null, null);
		assertEquals(4, apps.getCount());
		apps.close();
	}

	@Test
	public void tapLaunchesTheAppAndTheAdShowsFiveSecondsLater() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		View ad = activity.findViewById(R.id.adView);
		// Position 1 is Maps, after GridApps.
		User.tap(activity, 1);
		Intent launch = User.started(activity);
		assertEquals(Intent.ACTION_RUN, launch.getAction());
		assertEquals("org.example.maps.Main", launch.getComponent().getClassName());
		// The ad is hidden right after the launch and shows once 5 seconds of main looper time
		// have passed.
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void appMenuItemsStartTheirIntents() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		Intent[] started = new Intent[7];
		// Row 3 is not exercised here. The menu is reopened on each pass because a tapped row that
		// is not sticky closes it.
		for (int row : new int[] { 0, 1, 2, 4, 5, 6 }) {
			LinearLayout rows = User.longPress(activity, 1);
			assertEquals(9, rows.getChildCount());
			User.click(rows, row);
			started[row] = User.started(activity);
		}
		String store = "https://play.google.com/store/apps/details?id=org.example.maps";
		assertEquals("org.example.maps.Main", started[0].getComponent().getClassName());
		// Share wraps an ACTION_SEND intent inside a chooser, so the text is read from
		// EXTRA_INTENT.
		Intent share = started[1].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("\nMaps: " + store, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(store, started[2].getDataString());
		assertEquals(Intent.ACTION_WEB_SEARCH, started[4].getAction());
		assertTrue(started[4].getStringExtra("query").contains("Maps"));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started[5].getAction());
		assertEquals("package:org.example.maps", started[5].getDataString());
		assertEquals(Intent.ACTION_DELETE, started[6].getAction());
		assertEquals("package:org.example.maps", started[6].getDataString());
	}

	@Test
	public void appMenuBookmarksFirstWithAStarUnbookmarksAndHides() {
		main_apps_fill activity = Device.startWithApps("Camera", "Maps").get();
		// Position 2 is Maps in Camera, GridApps, Maps. Once bookmarked, Maps moves first and only
		// its star shows.
		User.bookmark(activity, 2);
		assertEquals(1, User.state("Maps", "state_bookmarked"));
		assertArrayEquals(new String[] { "Maps", "Camera", "GridApps" }, User.names());
		assertEquals(View.VISIBLE, star(activity, 0));
		assertEquals(View.GONE, star(activity, 1));

		// Maps is now at position 0, and bookmarking it again removes the bookmark and restores
		// label order.
		User.bookmark(activity, 0);
		assertEquals(0, User.state("Maps", "state_bookmarked"));
		assertArrayEquals(new String[] { "Camera", "GridApps", "Maps" }, User.names());

		// Row 7 hides Camera, now at position 0, and the grid reloads with 2 apps.
		User.click(User.longPress(activity, 0), 7);
		Device.waitFor(() -> Device.gridLoaded(activity, 2));
		assertEquals(1, User.state("Camera", "state_hidden"));
		assertArrayEquals(new String[] { "GridApps", "Maps" }, User.names());
	}

	@Test
	public void bookmarkedAppsKeepTheirPlaceWhenNotShownFirst() {
		// With addViewBookmarked off, a bookmarked app keeps its sorted place and only gains the
		// star.
		Device.prefs().edit().putBoolean("addViewBookmarked", false).commit();
		main_apps_fill activity = Device.startWithApps("Camera", "Maps").get();
		User.bookmark(activity, 2);
		assertArrayEquals(new String[] { "Camera", "GridApps", "Maps" }, User.names());
		assertEquals(View.VISIBLE, star(activity, 2));
	}

	private static int star(Activity activity, int position) {
		return User.grid(activity).getChildAt(position).findViewById(R.id.imgTitreStar).getVisibility();
	}

	@Test
	public void selectionTogglesItemsAndOffersOptionsForTwoOrMore() {
		main_apps_fill activity = Device.startWithApps("Camera", "Maps", "Notes").get();
		View selection = activity.findViewById(R.id.btnSelection);
		View options = activity.findViewById(R.id.btnSettings);
		// Turning selection on shows the options button, and it must be laid out with a width
		// greater than 0.
		selection.performClick();
		User.idle();
		assertEquals(View.VISIBLE, options.getVisibility());
		assertTrue(options.getWidth() > 0);
		// Row 8 of the app menu selects Camera. With one app selected, the options only give the
		// select_two_min toast.
		User.click(User.longPress(activity, 0), 8);
		options.performClick();
		assertEquals(activity.getString(R.string.select_two_min), User.toast());
		// Maps is selected and Notes is tapped twice, so it ends unselected: blue marks a selected
		// cell and transparent an unselected one.
		User.tap(activity, 2);
		User.tap(activity, 3);
		User.tap(activity, 3);
		assertEquals(Color.BLUE, ((ColorDrawable) User.grid(activity).getChildAt(2).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) User.grid(activity).getChildAt(3).getBackground()).getColor());

		// In selection mode the app menu has a tenth row. Row 9 leaves the menu open and shows a
		// popup of 5 actions for the selected apps.
		LinearLayout appMenu = User.longPress(activity, 1);
		assertEquals(10, appMenu.getChildCount());
		User.click(appMenu, 9);
		assertTrue(appMenu.isShown());
		LinearLayout selected = User.popupRows();
		assertEquals(5, selected.getChildCount());
		User.click(selected, 1);
		// Only Camera and Maps are selected, so the shared text names them and not Notes.
		String text = User.sharedText(User.started(activity));
		assertTrue(text, text.contains("Camera") && text.contains("Maps") && !text.contains("Notes"));

		options.performClick();
		// Options row 4 uninstalls the selected apps one after the other: the second request
		// starts only after the first returns a result.
		User.click(User.popupRows(), 4);
		Intent first = User.started(activity);
		assertEquals("package:org.example.camera", first.getDataString());
		shadowOf(activity).receiveResult(first, Activity.RESULT_OK, null);
		Intent second = User.started(activity);
		assertEquals("package:org.example.maps", second.getDataString());
		shadowOf(activity).receiveResult(second, Activity.RESULT_OK, null);
		// The packages stay installed, so the reload again holds 4.
		Device.waitFor(() -> Device.gridLoaded(activity, 4));

		// Turning selection off hides the options button.
		selection.performClick();
		assertEquals(View.GONE, options.getVisibility());

		User.longPress(activity, 1).getChildAt(7).performClick(); // the buttons answer while hiding reloads the grid
		selection.performClick();
		options.performClick();
		selection.performClick();
		Device.waitFor(() -> Device.gridLoaded(activity, 3));
	}

	/**
	 * Positions 0 and 2 are Camera and Maps. Options row 2 bookmarks both, so they lead the list
	 * in label order.
	 */
	@Test
	public void selectedAppsAreBookmarkedOrHiddenTogether() {
		main_apps_fill activity = Device.startWithApps("Camera", "Maps", "Notes").get();
		activity.findViewById(R.id.btnSelection).performClick();
		User.tap(activity, 0);
		User.tap(activity, 2);
		activity.findViewById(R.id.btnSettings).performClick();
		User.click(User.popupRows(), 2);
		Device.waitFor(() -> Device.gridLoaded(activity, 4));
		assertArrayEquals(new String[] { "Camera", "Maps", "GridApps", "Notes" }, User.names());

		// The reload rebuilt the selection, so only Camera at 0 and Notes at 3 are selected now,
		// and options row 3 hides both.
		User.tap(activity, 0);
		User.tap(activity, 3);
		activity.findViewById(R.id.btnSettings).performClick();
		User.click(User.popupRows(), 3);
		Device.waitFor(() -> Device.gridLoaded(activity, 2));
		assertArrayEquals(new String[] { "Maps", "GridApps" }, User.names());
		assertFalse(User.state("Notes", "state_hidden") == 0);
	}
}
