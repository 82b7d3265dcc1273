/*
 * Each test starts main_apps_fill through Device, which installs one launcher app per label and
 * waits until the grid holds those apps plus the app itself. It then clicks buttons, numbered menu
 * entries or popup rows and checks what follows: the intent User.started reports, the last toast,
 * or the lines logged under the Tracker tag. The menu numbers used here are 3 (quit), 4 (about)
 * and 5, which gives the nothing_check_bookmarks toast while randBookmarked is on and nothing is
 * bookmarked.
 */
package com.velvoria.gridapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Random app, random store search, about, leaving and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	@Test
	public void randomAppLaunchesOneAndItsNotificationLaunchesAnother() {
		// Two installed apps plus the app itself give a grid of 3, the count waited for again
		// after the new intent.
		ActivityController<main_apps_fill> controller = Device.startWithApps("Camera", "Maps");
		main_apps_fill activity = controller.get();
		activity.findViewById(R.id.btnRandom).performClick();
		assertEquals(Intent.ACTION_RUN, User.started(activity).getAction());

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The random button also posts a notification, read back here by id 0. Its pending intent
		// carries action_id random_app.
		Notification notification = shadowOf(notifications).getNotification(0);
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("random_app", tapped.getStringExtra("action_id"));
		// The saved intent is delivered to the running activity as a new intent. Once the grid
		// holds 3 again, a second app has been started with ACTION_RUN.
		controller.newIntent(tapped);
		Device.waitFor(() -> Device.gridLoaded(activity, 3));
		assertEquals(Intent.ACTION_RUN, User.started(activity).getAction());
	}

	@Test
	public void randomBookmarkedAppTakesABookmarkedOneOrSaysThereIsNone() {
		// Written before the launch so the activity sees it from the start.
		Device.prefs().edit().putBoolean("randBookmarked", true).commit();
		main_apps_fill activity = Device.startWithApps("Camera", "Maps", "Notes").get();
		User.menu(activity, 5);
		assertEquals(activity.getString(R.string.nothing_check_bookmarks), User.toast());
		assertNull(User.started(activity));
		// Position 2 is Maps in the sorted grid Camera, GridApps, Maps, Notes.
		User.bookmark(activity, 2);
		// Maps is the only bookmarked app, so each of the three draws must start it.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.btnRandom).performClick();
			assertEquals("org.example.maps.Main", User.started(activity).getComponent().getClassName());
		}
	}

	@Test
	public void randomStoreSearchOpensTheStoreSearchOrSaysOffline() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		activity.findViewById(R.id.btnRandMarket).performClick();
		String search = User.started(activity).getDataString();
		// The query must be one or more lowercase letters.
		assertTrue(search, search.matches("https://play\\.google\\.com/store/search\\?q=[a-z]+"));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the button shows the offline toast and starts nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btnRandMarket).performClick();
		assertEquals(activity.getString(R.string.error_not_online), User.toast());
		assertNull(User.started(activity));
	}

	@Test
	public void aboutSharesRatesAndShowsThePublishersApps() {
		// With no labels, the grid holds only the app itself.
		main_apps_fill activity = Device.startWithApps().get();
		String[] started = new String[3];
		for (int row = 0; row < 3; row++) {
			// The about popup is reopened on each pass because tapping a row that is not sticky
			// dismisses it.
			User.menu(activity, 4);
			LinearLayout rows = User.popupRows();
			assertEquals(3, rows.getChildCount());
			User.click(rows, row);
			Intent intent = User.started(activity);
			// Row 0 shares a text, so its text is kept; rows 1 and 2 open a URI, so their data
			// string is kept.
			started[row] = row == 0 ? User.sharedText(intent) : intent.getDataString();
		}
		assertTrue(started[0], started[0].endsWith(", on https://play.google.com/store/apps/details?id=com.velvoria.gridapps"));
		assertEquals("https://play.google.com/store/apps/details?id=com.velvoria.gridapps", started[1]);
		assertTrue(started[2], started[2].startsWith("market://search?q=pub:"));
	}

	@Test
	public void backTwiceOrQuitCloses() {
		main_apps_fill activity = Device.startWithApps().get();
		// The first back press only shows the toast; the second finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.press_again_exit), User.toast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// A fresh launch is needed because the first activity is finishing. Menu entry 3 then
		// finishes this one as well.
		main_apps_fill again = Device.launch(Device.launcherIntent(), 1).get();
		User.menu(again, 3);
		assertTrue(again.isFinishing());
	}

	@Test
	public void statisticsGetEachEventWhileSendStatsIsOn() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		activity.findViewById(R.id.btnRandMarket).performClick();
		// Position 1 is Maps, after GridApps.
		User.tap(activity, 1);
		String hits = ShadowLog.getLogsForTag("Tracker").toString();
		assertTrue(hits, hits.contains("btn_random_market") && hits.contains("grid_click_false"));

		Device.prefs().edit().putBoolean("sendStats", false).commit();
		// Maps is still installed from the first half of the test, so this grid holds 2.
		main_apps_fill off = Device.launch(Device.launcherIntent(), 2).get();
		// Cleared after the launch so only the clicks below can add Tracker lines.
		ShadowLog.clear();
		off.findViewById(R.id.btnRandMarket).performClick();
		User.tap(off, 1);
		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
		// Turning sendStats back on takes effect without a relaunch, so the setting is read at
		// each event rather than only at start.
		Device.prefs().edit().putBoolean("sendStats", true).commit();
		User.tap(off, 1);
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("grid_click_false"));
	}
}
