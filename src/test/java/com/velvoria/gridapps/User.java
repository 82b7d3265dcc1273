package com.velvoria.gridapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does and sees in the tests: taps, long presses, menus, popup rows, toasts. */
class User {

	static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gridviewIntrus);
	}

	static void tap(Activity activity, int position) {
		GridView grid = grid(activity);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	/** Long-presses a grid item; returns the rows of the popup menu it opens. */
	static LinearLayout longPress(Activity activity, int position) {
		GridView grid = grid(activity);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		return popupRows();
	}

	static LinearLayout popupRows() {
		PopupWindow popup = shadowOf(Device.context()).getLatestPopupWindow();
		return (LinearLayout) ((ScrollView) popup.getContentView()).getChildAt(0);
	}

	static void click(LinearLayout rows, int row) {
		rows.getChildAt(row).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	static void idle() {
		Device.waitFor(() -> true);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text that a share chooser offers. */
	static String sharedText(Intent chooser) {
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The grid's names, in order, as the app last stored them. */
	static String[] names() {
		return Device.prefs().getString("list_name", "").split("#");
	}

	/** A column of the app's row in the appsList table. */
	static int state(String name, String column) {
		appsListDbAdapter db = new appsListDbAdapter(Device.context()).open();
		Cursor c = db.fetchAppsList(null, "name");
		int value = -1;
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndexOrThrow("name")).equals(name)) {
				value = c.getInt(c.getColumnIndexOrThrow(column));
			}
		}
		c.close();
		db.close();
		return value;
	}

	/** Bookmarks or unbookmarks an app through its menu, and waits for the grid to reload. */
	static void bookmark(main_apps_fill activity, int position) {
		int apps = grid(activity).getAdapter().getCount();
		click(longPress(activity, position), 3);
		Device.waitFor(() -> Device.gridLoaded(activity, apps));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
