/*
 * Drives the main grid activity through bookmarks, hidden apps, icon size, table rebuild and
 * settings, acting through the User helpers and checking views, started intents, appsList table
 * rows and shared preferences. Bookmark, hide and settings changes reload the grid in the
 * background. Each test therefore waits on Device.gridLoaded with the expected item count before
 * the next step and before it returns, so that no load runs on into the next test.
 */
package com.velvoria.gridapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Bookmarks, hidden apps, grid size, reload and settings. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bookmarksDialogLaunchesAndItsMenuSharesAndUnbookmarks() {
		main_apps_fill activity = Device.startWithApps("Camera", "Maps", "Notes").get();
		activity.findViewById(R.id.btnBookmarks).performClick();
		// With nothing bookmarked, the bookmarks button only shows a toast and opens no dialog.
		assertEquals(activity.getString(R.string.nothing_to_show), User.toast());
		// User.bookmark long-presses the item, picks popup row 3 and waits for the reload. The
		// share and unbookmark checks below show that positions 0 and 2 are Camera and Maps.
		User.bookmark(activity, 0);
		User.bookmark(activity, 2);

		activity.findViewById(R.id.btnBookmarks).performClick();
		// The dialog is built after the click, so pending work is run before the latest dialog is
		// fetched.
		User.idle();
		AlertDialog dialog = User.dialog();
		GridView favorites = (GridView) dialog.findViewById(R.id.gridViewFav);
		assertEquals(2, favorites.getAdapter().getCount());
		ImageView cameraIcon = (ImageView) favorites.getChildAt(0).findViewById(R.id.imgTitreRes);
		// One pixel of the icon's bitmap is checked, so the favourite must show a bitmap drawn
		// from Camera's own icon.
		assertEquals(Color.RED, ((BitmapDrawable) cameraIcon.getDrawable()).getBitmap().getPixel(5, 5));
		cameraIcon.performClick();
		// Tapping a favourite's icon starts that app's component.
		assertEquals("org.example.camera.Main", User.started(activity).getComponent().getClassName());

		favorites.getChildAt(1).findViewById(R.id.imgTitreRes).performLongClick();
		LinearLayout rows = User.popupRows();
		// A favourite's long-press popup has four rows. Row 3 shares one text that names every
		// bookmarked app, not only the pressed one.
		assertEquals(4, rows.getChildCount());
		User.click(rows, 3);
		String text = User.sharedText(User.started(activity));
		assertTrue(text, text.contains("Camera") && text.contains("Maps"));

		favorites.getChildAt(1).findViewById(R.id.imgTitreRes).performLongClick();
		// Row 1 clears Maps' bookmark in the table while Camera keeps its own.
		User.click(User.popupRows(), 1);
		assertEquals(0, User.state("Maps", "state_bookmarked"));
		assertEquals(1, User.state("Camera", "state_bookmarked"));
		favorites.getChildAt(0).findViewById(R.id.imgTitreRes).performLongClick();
		// Row 2 on the last favourite also clears its bookmark, and the dialog is closed
		// afterwards.
		User.click(User.popupRows(), 2);
		assertEquals(0, User.state("Camera", "state_bookmarked"));
		assertFalse(dialog.isShowing());
		// Waits for the reload that unbookmarking starts. Four items means the three apps plus
		// GridApps itself, which the stored names in the next test also list.
		Device.waitFor(() -> Device.gridLoaded(activity, 4));
	}

	@Test
	public void manageAppsListsBookmarkedAndHiddenAppsAndUnhides() {
		main_apps_fill activity = Device.startWithApps("Camera", "Maps").get();
		// Menu item 8 opens a list: item 0 shows bookmarked apps and item 1 hidden apps. With none
		// hidden, item 1 only toasts.
		User.menu(activity, 8);
		shadowOf(User.dialog()).clickOnItem(1);
		assertEquals(activity.getString(R.string.nothing_to_show), User.toast());

		User.bookmark(activity, 2);
		User.menu(activity, 8);
		shadowOf(User.dialog()).clickOnItem(0);
		User.idle();
		assertEquals(1, ((GridView) User.dialog().findViewById(R.id.gridViewFav)).getAdapter().getCount());
		User.dialog().dismiss();

		// Row 7 of Camera's popup hides it, so the reload leaves two items.
		User.click(User.longPress(activity, 1), 7);
		Device.waitFor(() -> Device.gridLoaded(activity, 2));
		User.menu(activity, 8);
		shadowOf(User.dialog()).clickOnItem(1);
		User.idle();
		AlertDialog hidden = User.dialog();
		// The hidden-apps list shows Camera checked. Unchecking it clears state_hidden at once,
		// and the positive button reloads the grid back to three items.
		assertEquals(1, hidden.getListView().getCount());
		assertTrue(hidden.getListView().isItemChecked(0));
		shadowOf(hidden).clickOnItem(0);
		assertEquals(0, User.state("Camera", "state_hidden"));
		hidden.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> Device.gridLoaded(activity, 3));
		// Stored names after the reload, in this order.
		assertArrayEquals(new String[] { "Maps", "Camera", "GridApps" }, User.names());
	}

	@Test
	public void gridSizeStepsNeverGoesBelowTenSavesAndResets() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		User.menu(activity, 7);
		AlertDialog dialog = User.dialog();
		SeekBar size = (SeekBar) dialog.findViewById(R.id.sbIconSize);
		// The seek bar starts at a width of 40.
		assertEquals(40, size.getProgress());
		dialog.findViewById(R.id.btnStepGridPlus).performClick();
		// Each step moves the width by one pixel and applies it to the grid's column width at
		// once, before anything is saved.
		assertEquals("41 px", ((TextView) dialog.findViewById(R.id.txtIconSize)).getText().toString());
		assertEquals(41, User.grid(activity).getRequestedColumnWidth());
		// A value of 5 is raised to 10, the floor, and the minus button doesn't go below it.
		size.setProgress(5);
		assertEquals(10, size.getProgress());
		dialog.findViewById(R.id.btnStepGridMinus).performClick();
		assertEquals(10, size.getProgress());
		// The positive button stores the width under imgWidth and keeps the grid at that width.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		User.idle();
		assertEquals(10, Device.prefs().getInt("imgWidth", -1));
		assertEquals(10, User.grid(activity).getRequestedColumnWidth());

		User.menu(activity, 7);
		// The neutral button resets the width to 40, stores it and applies it.
		User.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		User.idle();
		assertEquals(40, Device.prefs().getInt("imgWidth", -1));
		assertEquals(40, User.grid(activity).getRequestedColumnWidth());
		Device.waitFor(() -> Device.gridLoaded(activity, 2));
	}

	@Test
	public void updateDataRebuildsTheTableFromThePackageManager() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		// Zoo is installed after the table was built, so it can appear only through the rebuild
		// that menu item 6 starts.
		Device.installLauncherApp("org.example.zoo", "Zoo", Color.BLACK);
		User.menu(activity, 6);
		Device.waitFor(() -> Device.gridLoaded(activity, 3));
		// The rebuilt names come back sorted, and the new row starts unhidden.
		assertArrayEquals(new String[] { "GridApps", "Maps", "Zoo" }, User.names());
		assertEquals(0, User.state("Zoo", "state_hidden"));
	}

	@Test
	public void settingsChangedOnThePreferencesScreenAreAppliedOnReturn() {
		main_apps_fill activity = Device.startWithApps("Maps").get();
		User.menu(activity, 1);
		// Menu item 1 opens the preferences screen for a result.
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(preferences.class.getName(), opened.intent.getComponent().getClassName());

		preferences screen = Robolectric.buildActivity(preferences.class, opened.intent).setup().get();
		((CheckBoxPreference) screen.findPreference("mainFullscreen")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("showAppsLabel")).setChecked(true);
		((CheckBoxPreference) screen.findPreference("changeColor")).setChecked(true);
		ListPreference color = (ListPreference) screen.findPreference("bgColor");
		// ListPreference.setValue doesn't run the change listener, so the test calls the listener
		// itself with the colour as a string. The listener stores it as an int.
		color.getOnPreferenceChangeListener().onPreferenceChange(color, String.valueOf(Color.BLUE));
		assertEquals(Color.BLUE, Device.prefs().getInt("bgColor", 0));

		// Handing back the result makes the main activity apply the new settings and reload its
		// grid.
		shadowOf(activity).receiveResult(opened.intent, 0, null);
		Device.waitFor(() -> Device.gridLoaded(activity, 2));
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.layoutMain).getBackground()).getColor());
		// Child 1 is Maps. Its label is shown now that showAppsLabel is on.
		TextView label = (TextView) User.grid(activity).getChildAt(1).findViewById(R.id.txtLabel);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Maps", label.getText().toString());
	}
}
