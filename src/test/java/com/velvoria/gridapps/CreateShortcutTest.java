/*
 * Starts main_apps_fill with ACTION_CREATE_SHORTCUT, the way a home screen asks an app for a
 * shortcut, and works the chooser dialog it opens. Picking a row must finish the activity with
 * RESULT_OK and a result carrying the shortcut intent, its name and its icon resource. Cancelling
 * must finish it with no result intent.
 */
package com.velvoria.gridapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Creating a shortcut, in a JVM where the grid was never built. */
@RunWith(RobolectricTestRunner.class)
public class CreateShortcutTest {

	private static main_apps_fill openChooser() {
		// No storage is mounted and no launcher app is installed for this launch.
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(Device.context(), main_apps_fill.class);
		main_apps_fill activity = Robolectric.buildActivity(main_apps_fill.class, intent).setup().get();
		// The chooser may come up a few looper passes after setup, so the wait runs until any
		// dialog has been shown.
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return activity;
	}

	@Test
	public void chosenShortcutIsReturnedToTheLauncher() {
		main_apps_fill activity = openChooser();
		AlertDialog chooser = User.dialog();
		// The chooser lists four shortcuts; row 3 is the random store search.
		assertEquals(4, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(3);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut intent points back at main_apps_fill and names its action in
		// appsbeam_shortcut_id.
		assertEquals("launch_random_market", shortcut.getStringExtra("appsbeam_shortcut_id"));
		assertEquals(main_apps_fill.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(activity.getString(R.string.launch_random_market), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is compared by full resource name, the form ShortcutIconResource carries.
		assertEquals(activity.getResources().getResourceName(R.drawable.icon_shortcut_random_market), icon.resourceName);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelFinishesWithoutAShortcut() {
		main_apps_fill activity = openChooser();
		// The negative button cancels, and User.idle runs the work this queues before finishing is
		// checked.
		User.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		User.idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
