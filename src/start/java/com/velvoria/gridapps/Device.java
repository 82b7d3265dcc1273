package com.velvoria.gridapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part of a run under Robolectric, for the start and the tests: external storage
 * mounted, other launcher apps installed, main_apps_fill launched as the launcher does, and waits.
 */
public class Device {

	private static final int ICON_ID = 0x7f0a0001;
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.GRAY };

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Installs a launcher app whose icon is a bitmap of one colour. */
	public static void installLauncherApp(String packageName, String label, int color) {
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.icon = ICON_ID;
		pm.installPackage(info);

		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		ActivityInfo activity = pm.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.icon = ICON_ID;
		activity.applicationInfo.icon = ICON_ID;
		pm.addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);

		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		pm.addDrawableResolution(packageName, ICON_ID, new BitmapDrawable(context().getResources(), icon));
	}

	public static String packageOf(String label) {
		return "org.example." + label.toLowerCase();
	}

	/** Mounts the storage, installs a launcher app for each label, and starts main_apps_fill as the launcher does. */
	public static ActivityController<main_apps_fill> startWithApps(String... labels) {
		mountStorage();
		for (int i = 0; i < labels.length; i++) {
			installLauncherApp(packageOf(labels[i]), labels[i], COLORS[i % COLORS.length]);
		}
		return launch(launcherIntent(), labels.length + 1);
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), main_apps_fill.class);
	}

	/** Starts main_apps_fill with the intent and waits until its grid holds the apps count given. */
	public static ActivityController<main_apps_fill> launch(Intent intent, int apps) {
		ActivityController<main_apps_fill> controller = Robolectric
				.buildActivity(main_apps_fill.class, intent).setup();
		waitFor(() -> gridLoaded(controller.get(), apps));
		return controller;
	}

	/** True once the list is shown and the selection state is built for it (the last step of a load). */
	public static boolean gridLoaded(main_apps_fill activity, int apps) {
		GridView grid = (GridView) activity.findViewById(R.id.gridviewIntrus);
		return grid.getAdapter().getCount() == apps
				&& activity.findViewById(R.id.progressbarLoad).getVisibility() == View.GONE
				&& ((boolean[]) ReflectionHelpers.getStaticField(main_apps_fill.class, "list_selected_apps")).length == apps;
	}

	/** Runs the main looper (its clock going on as time passes) and lets the app's threads work until the condition holds (20 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
