/*
 * Shows every launcher activity as an icon grid and adds random launches, bookmarks,
 * multi-selection actions, home-screen shortcuts, a random store search and downloadable tiled
 * backgrounds. The grid is backed by an app database whose rows carry hidden and bookmarked flags.
 * onCreate builds the views, storage directories, image loader and adapter, then initDb starts a
 * worker thread that reads the database into temporary lists. The main-thread handler swaps those
 * lists into the static lists the adapters read and starts loadIconsTask, which either rebuilds
 * the database when the launcher count changed or creates one selection flag per grid cell. Nearly
 * all state sits in static fields shared by the worker thread, the AsyncTasks, the adapters and
 * the dialogs. After most flag edits the code sets updateDbData and calls initDb so that the same
 * load runs again.
 */
package com.velvoria.gridapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Most fields are static, so they outlive a single instance of the activity. A relaunch from a
 * shortcut or a notification finds the previous lists, flags and views until onCreate or the next
 * load overwrites them. The menu ids must stay distinct because onOptionsItemSelected switches on
 * them. The two request codes let onActivityResult tell preference results apart from batch
 * uninstall results.
 */
public class main_apps_fill extends Activity {
	/**
	 * Tag for every Log.i call in the activity. The literal text after it is only a marker to find
	 * the message in the log.
	 */
	private static final String TAG = "main_gridapps";
	/** Menu ID for the command to go to the settings screen. */
	private static final int MENU_SETTINGS = 1; 
	/** Menu ID for the command to quit the application. */
	private static final int MENU_QUIT = 3;
	/** Menu ID for the command to share the application. */
	private static final int MENU_SHARE_APP = 4; 
	/** Menu ID for the command to launch randomly an application. */
	private static final int MENU_RANDOM_APP = 5; 
	/** Menu ID for the command to reload data. */
	private static final int MENU_RELOAD = 6; 
	/** Menu ID for the command to manage apps grid. */
	private static final int MENU_MANAGE_GRID = 7; 
	/** Menu ID for the command to manage bookmarked/hidden apps. */
	private static final int MENU_MANAGE_APPS = 8; 
	/** Menu ID for the options on all selected apps. */
	private static final int MENU_SELECTION_OPTIONS = 9; 
	/** Menu ID for the command to launch background chooser. */
	private static final int MENU_BACKGROUND = 10;

	/**
	 * Fixed id passed to NotificationManager.notify, so each new random-app notification replaces
	 * the one already shown instead of stacking up.
	 */
	private static final int NOTIFICATION_RANDOM_APP = 0;
	
	/**
	 * Request code for the preferences screen. When it returns, onActivityResult compares the new
	 * settings with the *_backup snapshot that getPrefs wrote.
	 */
	private static final int CODE_PREFS = 0;
	
	/**
	 * Request code given to every uninstall request. Each result pops the head of
	 * list_to_uninstall and starts the next uninstall, until the queue is empty and the list is
	 * reloaded.
	 */
	private static final int CODE_BATCH_UNINSTALL = 1;
 
	/**
	 * Spinner dialog for dialog id 2, built once by onCreateDialog and shown while backgrounds are
	 * listed or downloaded.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Horizontal dialog for id 4. dlBgTask sets its maximum and progress in kilobytes.
	 */
	private static ProgressDialog progressDialogData;
	/**
	 * Inline progress bar in the main layout. Handler message 0 shows it, message 1 hides it, and
	 * loadIconsTask shows it again while it rebuilds the list.
	 */
	private static ProgressBar progressDialogBar;
	
	private static ViewGroup rootGridOptions = null;
	private static LayoutInflater inflaterGridOptions = null;
	
	/**
	 * Root of external storage, set by initSDDir. Every app directory is derived from it unless a
	 * custom path replaces fdirAppsBeam.
	 */
	private static File SDCardRoot;	
	private static GridView gridView;
	/**
	 * Grid adapter. onCreate and onNewIntent replace it before starting a load, and the handler
	 * and the tasks notify it when the lists change.
	 */
	private ImageAdapter imgAdapter = null;
	
	/**
	 * Selection counter changed only by the quick action's select entry and clamped there to the
	 * range 0 to list_selected_apps.length.
	 */
	private static int nbAppsSelected = 0; //nb apps selected
	
	/**
	 * Default shared preferences. They hold the settings, the *_backup snapshot, the ';'-joined
	 * hidden and bookmarked activity names and the '#'-joined lists written by the loader.
	 */
	private static SharedPreferences appPrefs;
	private static SharedPreferences gridappsPrefs;

	/**
	 * Lists the worker thread fills on each load. The handler publishes them only when the load
	 * has finished, so a reader never sees a list that is still being filled.
	 */
	private static ArrayList<String> arrayList_pn_temp = null;
	private static ArrayList<String> arrayList_name_temp = null;
	private static ArrayList<String> arrayList_activityname_temp = null;
	private static ArrayList<String> arrayList_name_img_temp = null;
	
	private static List<ResolveInfo> listAppsInfoAll = null;
	private static List<ResolveInfo> listAppsInfoAllOrdered = null;
	private static List<ResolveInfo> listAppsInfoAllOriginal = null;
	private static HashMap<String, Bitmap> listAppsIcon = null;
	
	/**
	 * One flag per grid position. initDb resets it to a zero-length array, and loadIconsTask later
	 * fills it with a fresh all-false array. Every reader checks position < length first, so cells
	 * count as unselected while a load is running.
	 */
	private static boolean[] list_selected_apps;
	/**
	 * Queue of package names waiting to be uninstalled. The head is always the uninstall in
	 * progress.
	 */
	private static ArrayList<String> list_to_uninstall;
	
	/**
	 * Package name of this app. It is used for the signature check against the key package, for
	 * the share text and to open its own store page.
	 */
	private static final String pnAppsBeam = "com.velvoria.gridapps"; 
	
	private static PackageManager packageManager;

	/**
	 * These four lists are parallel and are all indexed by grid position. list_name_img is set to
	 * the same list object as list_activityname.
	 */
	private static ArrayList<String> list_name;
	private static ArrayList<String> list_name_img;
	private static ArrayList<String> list_packageName;
	private static ArrayList<String> list_activityname;
	
	/**
	 * Bookmark lists rebuilt together by initDataFav in database name order. One index addresses
	 * the same app in all three lists and in the bookmark grid.
	 */
	private static ArrayList<String> list_bookmarked;
	private static StringBuilder list_bookmarked_str;
	private static ArrayList<String> list_bookmarked_activityname;
	private static ArrayList<String> list_bookmarked_packagename;
	
	/**
	 * Activity names of the hidden apps, filled in the same order as the rows of the hide dialog,
	 * so a dialog row index picks the database row to update.
	 */
	private static String[] list_hidden_activityname;
	/**
	 * ';'-joined activity names of the hidden rows, rebuilt by each load and saved as the
	 * list_hidden preference, which createApps reads back.
	 */
	private static StringBuilder list_hidden_str;
	
	/**
	 * Sorted background file names read by the background adapter. loadBackgroundTask replaces it.
	 */
	private static List<String> list_background_name;
	
	private static Notification notification_bar = null;
	private static NotificationManager notificationManager = null;

	/**
	 * Store page prefix. The package name is appended to it when apps are shared or rated.
	 */
	private static final String marketStr = "https://play.google.com/store/apps/details?id=";
	private static final String marketIdStr = "market://details?id=";
	private static final String publisherStr = "market://search?q=pub:Sample+Publisher";
	/**
	 * Store search prefix. launchRandomMarket appends the generated word to it, with spaces
	 * already encoded.
	 */
	private static final String marketSearch = "https://play.google.com/store/search?q=";
	/**
	 * Base URL of the archive that dlBgTask downloads as background.zip.
	 */
	private static final String urlArchives = "http://downloads.example/data/archives";

	/**
	 * Base directory of the app's files. setDefaultPath may point it at a custom path before the
	 * subdirectories are derived from it.
	 */
	private static File fdirAppsBeam;

	private static GridView gridViewBg;
	private static View layoutBg;
	private static LayoutInflater inflaterBg;
	
	private static View layoutFav;
	private static GridView gridViewFav;
	private static LayoutInflater inflaterFav;
	private static ImageAdapterFav imgAdapterFav = null;

	private static RelativeLayout layoutMain;
	private static View layoutGridOptions;

	private static ImageButton btnSettings;
	private static ImageButton btnBookmarks;
	private static ImageButton btnSelection;
	private static ImageButton btnRandom;
	private static ImageButton btnRandMarket;
	private static SlidingDrawer slidingDrawer;
	private static Button slideHandleButton;

	/* options */
	private static int imgWidth = 40;
	/**
	 * Default width that the Reset button writes back and applies.
	 */
	private static int imgWidth_backup = 40; 
	
	/**
	 * Start time in milliseconds cut down to an int, taken again at each load.
	 */
	private static int tempsStart;
	/**
	 * Content length of the last HTTP response. dlBgTask divides it by 1024 to set the maximum of
	 * the progress dialog.
	 */
	private static int totalSizeTemp;
	/**
	 * Cursor over the app rows. The loader opens it and closes it at the end of each load.
	 */
	private static Cursor appsListCursor = null;
	private static appsListDbAdapter mDbHelper;

	/**
	 * Whether the grid shows a label under each icon. getPrefs refreshes it on every load.
	 */
	private static boolean showAppsLabel;

	/**
	 * Word lists and letter weights used by getWord. code_FR stays false in the shown code, so the
	 * English lists are read. Only the sum constant somme_fr is used in the short-word branch, and
	 * it holds 120 like somme_en.
	 */
	private static String[] listeWord_fr;
	private static String[] listeLettre_fr;
	private static double[] listeLettre_fr_val;
	private static int somme_fr = 120;
	
	private static boolean code_FR = false;
	private static String[] listeWord_en;
	private static String[] listeLettre_en;
	private static double[] listeLettre_en_val; 
	private static String[] listeLettreVoyelle;
	int somme_en = 120;
	
	/**
	 * State flags shared by the listeners, the handler and the tasks. random_app_activated and
	 * launch_bookmarked_app_activated record a launch that must wait until a load has published
	 * the lists.
	 */
	private static boolean loadAdapterFinished = false;
	private static boolean seekBarActivated = false;
	private static boolean quitApp = false;
	private static boolean random_app_activated = false;
	private static boolean multipleSelectionActivated = false;
	private static boolean changeSelectionColor;
	private static int colorSelection;
	private static boolean appsBeamShortcutLaunched = false;
	private static boolean appsBeamShortcutRandom = false;
	private static boolean appsBeamShortcutRandomBookmarked = false;
	private static boolean launch_bookmarked_app_activated = false;
	private static boolean updateDbData = false;
	private static boolean allowNotification = false;
	
	private ImageLoader mImageLoader;

	/**
	 * Two-slot result of checkSD: index 0 means readable and index 1 means writable. checkSD
	 * returns this same array each time and does not copy it.
	 */
	private static boolean[] sdAvailable = new boolean[] { false, false };
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	private static File fdirVelvoria;
	private static File fdirHdpi;
	private static File fdirMdpi;
	private static File fdirLdpi;
	private static File fdirBackground;
	private static File fdirDB;
	private static File fDB;

	/**
	 * String form of the icon cache directory, kept so that getVignette can build paths without
	 * creating File objects.
	 */
	private static String fdirLdpi_str = null;

	/**
	 * Decode options shared by the icon decoders. initDb resets them to RGB_565 with sample size
	 * 1, and getVignette then changes inSampleSize in place.
	 */
	private static BitmapFactory.Options opts;
		
	private Tracker tracker = null;
	
	/**
	 * Reused path buffer. getVignette clears it at the start of each call and runs on the UI
	 * thread from the bookmark adapter.
	 */
	private static StringBuilder f_str_bd = new StringBuilder();
	
	private AdView adView = null;
	/**
	 * True while an ad is on screen. showAds skips scheduling another ad until the hide timer
	 * clears this flag.
	 */
	private boolean ad_displayed = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share group 0 and order 0, so they appear in the order they are added here.
		// onOptionsItemSelected dispatches on the ids.
		menu.add(0, MENU_BACKGROUND, 0, R.string.background_chooser)
		.setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(0, MENU_RANDOM_APP, 0, R.string.random_app).setIcon(
				android.R.drawable.ic_menu_directions);
		
		menu.add(0, MENU_MANAGE_APPS, 0, R.string.manage_apps).setIcon(
				R.drawable.icon_market_menu_pressed);
		menu.add(0, MENU_MANAGE_GRID, 0, R.string.manage_grid).setIcon(
				R.drawable.grid); 
		menu.add(0, MENU_RELOAD, 0, R.string.update_data).setIcon(
				android.R.drawable.ic_menu_rotate);
		
		menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(
				android.R.drawable.ic_menu_preferences);
		
		menu.add(0, MENU_SHARE_APP, 0, R.string.about).setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(0, MENU_QUIT, 0, R.string.quit).setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				startActivityForResult(new Intent(this, preferences.class),CODE_PREFS);
				break;
			case MENU_QUIT:
				finish();
				break;
			case MENU_SHARE_APP:
				// Menu items have no view of their own, so the about popup is anchored on the
				// bookmarks button.
				launchQuickActionAbout(btnBookmarks);
				break;
			case MENU_MANAGE_GRID:
				LayoutInflater inflater_1 = getLayoutInflater();
				// The dialog layout is inflated anew each time this item is chosen. The local
				// variable hides the field of the same name, and the static step buttons are
				// rebound to the new layout.
				View layoutGridOptions = inflater_1.inflate(
					R.layout.layout_grid_dialog,(ViewGroup) findViewById(R.id.dgGridOptions));
				final SeekBar sbIconSize = (SeekBar) layoutGridOptions
						.findViewById(R.id.sbIconSize);

				final TextView txtIconSize = (TextView) layoutGridOptions
						.findViewById(R.id.txtIconSize);

				btnStepGridPlus = (Button) layoutGridOptions.findViewById(R.id.btnStepGridPlus);
				btnStepGridMinus = (Button) layoutGridOptions.findViewById(R.id.btnStepGridMinus);
				
				btnStepGridPlus.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Steps of one pixel. SeekBar keeps the value inside its own range, and
						// values under 10 are pushed back by the change listener below.
						int pr = sbIconSize.getProgress();
						pr++;
						sbIconSize.setProgress(pr);
					}
				});
				
				btnStepGridMinus.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						int pr = sbIconSize.getProgress();
						pr--;
						sbIconSize.setProgress(pr);
					}
				});
				
				// -1 means no width was saved. In that case the dialog shows 40, the same default
				// as imgWidth.
				int width_col = appPrefs.getInt("imgWidth", -1);
				if (width_col != -1) {
					sbIconSize.setProgress(width_col);
					txtIconSize.setText(String.valueOf(width_col) + " px");
				} else {
					txtIconSize.setText("40 px");
					sbIconSize.setProgress(40);
				}
				
				sbIconSize
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar bar,
									int progress, boolean fromUser) {
								// Sets a floor of 10 px. For example, pressing minus at 10 gives
								// 9, the bar is reset to 10, and the listener runs again with 10,
								// which updates the label and the grid.
								if (progress < 10) {
									sbIconSize.setProgress(10);
								} else {
									txtIconSize.setText(String.valueOf(progress)
											+ " px");
									seekBarActivated = true;
									// The grid is resized on every change for a live preview. Only
									// Save or Reset writes the value to the preferences.
									imgWidth = progress; // pixels
									gridView.setColumnWidth(getDip(imgWidth)); // Display
																				// mode
									imgAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar bar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar bar) {
								seekBarActivated = false;
							}
						});

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setView(layoutGridOptions);
				builder.setInverseBackgroundForced(true);

				builder.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences.Editor prefsEditor = appPrefs
										.edit();
								// Save stores the previewed width. initDb then reloads the grid so
								// that the new cells are bound with it.
								prefsEditor.putInt("imgWidth", imgWidth);
								boolean saved = prefsEditor.commit();
								if (saved) {
									Toast.makeText(main_apps_fill.this,
											getString(R.string.prefs_saved), Toast.LENGTH_LONG).show(); // Toast
									initDb();
								}
							}
						});

				builder.setNeutralButton(R.string.reset,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences.Editor prefsEditor = appPrefs
										.edit();
								// Reset stores the backup width of 40 and applies it at once.
								// Setting the adapter again makes the grid rebuild every visible
								// cell at the new column width.
								prefsEditor.putInt("imgWidth", imgWidth_backup); // stockage
								boolean saved = prefsEditor.commit();
								if (saved) {
									Toast.makeText(
											main_apps_fill.this,
											getString(R.string.prefs_default_saved),
											Toast.LENGTH_LONG).show(); // Toast
									imgWidth = imgWidth_backup;
									gridView.setColumnWidth(getDip(imgWidth));
									imgAdapter.notifyDataSetChanged();
									gridView.setAdapter(imgAdapter);
									initDb();
								}
							}
						});

				/* cancel dialog options */
				builder.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case MENU_MANAGE_APPS:
				String[] itemsManage = new String[] {
						getString(R.string.bookmarked_apps),
						getString(R.string.hidden_apps) };

				AlertDialog.Builder builderManage = new AlertDialog.Builder(
						this);
				builderManage.setItems(itemsManage,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int item) {
								switch (item) {
									case 0:
										/* bookmarked activities/apps */
										String list_apps_bookmarked = appPrefs
												.getString("list_bookmarked",
														"");
										if (!list_apps_bookmarked.equals("")) {

											showDialog(0);
										} else {
											Toast.makeText(
													main_apps_fill.this,
													getString(R.string.nothing_to_show),
													Toast.LENGTH_SHORT).show();
										}
										break;
									case 1:
										/* hidden activities/apps */
										if (!mDbHelper.isOpen()) {
											mDbHelper.open();
										}
										boolean showList = false;
										String[] list_hidden = null;
										// Hidden rows are read in name order into two parallel
										// arrays sized by the row count, so the dialog rows and
										// list_hidden_activityname share their indices.
										Cursor c = mDbHelper
												.fetchAppsList("state_hidden=1",
														"name");
										if (c != null) {
											int nb = c.getCount();
											int iter = 0;
											int idName = c
													.getColumnIndexOrThrow("name");
											int idActivityName = c
													.getColumnIndexOrThrow("activityname");
											list_hidden = new String[nb];
											list_hidden_activityname = new String[nb];
											if (c.moveToFirst()) {
												do {
													list_hidden[iter] = c
															.getString(idName);
													list_hidden_activityname[iter] = c
															.getString(idActivityName);
													iter++;
												} while (c.moveToNext());
												showList = true;
											}
											c.close();
										}

										if (showList) {
											/* unhide application */
											boolean[] choiceHidden = new boolean[list_hidden_activityname.length];
											// Every row starts checked because every listed app is
											// hidden. Unchecking a row writes state_hidden=0 to
											// the database at once, but the grid changes only
											// after the positive button reloads it.
											Arrays.fill(choiceHidden, true);
											AlertDialog.Builder builderHide = new AlertDialog.Builder(
													main_apps_fill.this)
													.setTitle(
															R.string.hidden_apps)
													.setMultiChoiceItems(
															list_hidden,
															choiceHidden,
															new DialogInterface.OnMultiChoiceClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton,
																		boolean isChecked) {
																	// Selects the database row by the activity name kept
																	// at the same index as the dialog row that was
																	// clicked.
																	String req = "activityname='"
																			+ list_hidden_activityname[whichButton]
																			+ "'";

																	ContentValues args = new ContentValues();
																	if (isChecked) {
																		args.put(
																				"state_hidden",
																				Integer.valueOf(1));
																	} else {
																		args.put(
																				"state_hidden",
																				Integer.valueOf(0));
																	}
																	if (!mDbHelper
																			.isOpen()) {
																		mDbHelper
																				.open();
																	}
																	mDbHelper
																			.updateApps(
																					req,
																					args);
																}
															})
													.setPositiveButton(
															R.string.refresh_apps_list_view,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	// Forces the loader to read the database again, so
																	// the apps that are no longer hidden come back into
																	// the grid.
																	updateDbData = true;
																	initDb();
																}
															})
													.setNegativeButton(
															R.string.back,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	dialog.cancel();
																}
															});

											AlertDialog dgHide = builderHide
													.create();
											dgHide.show();
										} else {
											Toast.makeText(
													main_apps_fill.this,
													getString(R.string.nothing_to_show),
													Toast.LENGTH_SHORT).show();
										}
										break;
								} // end switch
							}
						});
				builderManage.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				AlertDialog dgManage = builderManage.create();
				dgManage.show();
				break;
			case MENU_RANDOM_APP:
				launchRandomApp();
				// After the launch, a notification is posted whose tap asks for another random
				// launch.
				launchNotification();
				break;
			case MENU_BACKGROUND:
				// The task lists the local background files behind spinner dialog 2, then opens
				// chooser dialog 3.
				new loadBackgroundTask().execute(new String[] { "" });
				break;
			case MENU_RELOAD:
				if (!mDbHelper.isOpen()) {
					mDbHelper.open();
				}
				// A reload empties the icon cache first, because saveIcon skips files that already
				// exist. createApps then writes the icons and rows again from the package manager,
				// and initDb reloads the grid.
				if (fdirLdpi.exists()) {
					for (File icon : fdirLdpi.listFiles()) { // the folder is deleted only once empty
						icon.delete();
					}
					fdirLdpi.delete();
				} 
				createApps();
				initDb();
				break;
		}
		return true;
	}

	private static Button btnStepGridMinus;

	private static Button btnStepGridPlus;

	/**
	 * Posted by showAds five seconds after a launch from the grid. It shows and loads one ad, and
	 * then hides it again after 5 × 60 × 1000 = 300,000 ms, which is five minutes.
	 */
	private final Runnable runnableAdLayout = new Runnable() {
		public void run() {

			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
			ad_displayed = true;

			/* timer to hide the Ad view */
			adView.postDelayed(new Runnable() {
				public void run() {
					adView.setEnabled(false);
					adView.setVisibility(View.GONE);
					ad_displayed = false;
				}
			}, 5 * 60 * 1000);

		}
	};

	/**
	 * Cached in each grid cell's tag so that a recycled cell does not call findViewById again. The
	 * bookmark adapter fills only layout and imgTitre.
	 */
	private class ViewHolderAppInfo {
		View layout;
		View layoutStats;
		ImageView imgTitre;
		ImageView imgTitreStar;
		TextView txtLabel;
	}

	/**
	 * Holder for the cells of the background grid, which need an image and a label.
	 */
	private class ViewHolder {
		View layout;
		ImageView imgTitre;
		TextView txtLabel;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				int iconSizeFav = 0;
				boolean showListFav = initDataFav();
				if (showListFav) {
					/* grid view fav */
					iconSizeFav = appPrefs.getInt("iconSizeFav", imgWidth);
					gridViewFav.setColumnWidth(getDip(iconSizeFav));
					gridViewFav.setAdapter(imgAdapterFav);
					imgAdapterFav.notifyDataSetChanged();

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setView(layoutFav);
					builder.setInverseBackgroundForced(true);

					builder.setNegativeButton(R.string.back,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});

					dialog = builder.create();

				} else {
					Toast.makeText(this, getString(R.string.nothing_to_show),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				String[] items = new String[] { 
						getString(R.string.shortcut_bookmarked_app),
						getString(R.string.shortcut_random_app),
						getString(R.string.shortcut_random_app_bookmarked),
						getString(R.string.shortcut_random_market), };

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.choose_shortcut));
				builder.setIcon(R.drawable.icon_tiny);
				builder.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch (item) {
									case 0:
										// Each choice calls saveShortcut, which returns the
										// shortcut to the launcher and finishes the activity.
										saveShortcut("launch_bookmarked_app");
										break;
									case 1:
										saveShortcut("launch_random_app");
										break;
									case 2:
										saveShortcut("launch_random_app_bookmarked");
										break;
									case 3:
										saveShortcut("launch_random_market");
										break;
								}
							}
						});

				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// This instance was started only to create a shortcut, so
								// cancelling or dismissing the chooser finishes it without ever
								// showing the grid.
								dialog.cancel();
								finish();
							}
						});
				dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				break;
			case 2:
				progressDialog = new ProgressDialog(main_apps_fill.this);
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.loading_list_bg_msg)
						+ "....");
				dialog = progressDialog;
				break;
			case 3:
				// The grid adapter reads list_background_name each time it is bound, so
				// loadBackgroundTask must fill that list before dialog 3 is shown.
				layoutBg = getLayoutInflater().inflate(R.layout.layout_grid_bg,
						(ViewGroup) findViewById(R.id.layoutBg));
				gridViewBg = (GridView) layoutBg.findViewById(R.id.gridViewBg);
				ImageAdapterBg imgAdapterBg = new ImageAdapterBg(this);
				gridViewBg.setAdapter(imgAdapterBg);
				imgAdapterBg.notifyDataSetInvalidated();

				AlertDialog.Builder builderBg = new AlertDialog.Builder(this);

				builderBg.setCancelable(true);
				builderBg.setView(layoutBg);
				builderBg.setInverseBackgroundForced(true);

				builderBg.setPositiveButton(R.string.download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The download replaces the archive contents under fdirAppsBeam
								// and then lists the backgrounds again.
								new dlBgTask().execute(new String[] { "" });
							}
						});

				builderBg.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				builderBg.setNeutralButton(R.string.no_background,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SharedPreferences.Editor prefsEditor = appPrefs
										.edit();
								// An empty name means no background. onCreate skips
								// setImgBackground for it, so the change takes effect on the next
								// start, as the toast says.
								prefsEditor.putString("appsbeam_background", "");
								prefsEditor.commit();
								Toast.makeText(main_apps_fill.this,
										getString(R.string.restart_app),
										Toast.LENGTH_SHORT).show();
							}
						});

				dialog = builderBg.create();
				break;
			case 4:
				progressDialogData = new ProgressDialog(
						main_apps_fill.this);
				progressDialogData.setCancelable(true);
				progressDialogData.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialogData.setMessage(getString(R.string.loading_list_bg_msg)
						+ "....");
				dialog = progressDialogData;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			startService();
		} else {
			
			/* Fullscreen option */
			boolean setFullscreen = appPrefs.getBoolean("mainFullscreen", true);
			if (setFullscreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // disable
																					// status
																					// bar
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // enable
																				// status
																				// bar
			} else {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // enable
																				// status
																				// bar
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN); // disable
																		// status
																		// bar
			}
			setContentView(R.layout.main);
			
			gridView = (GridView) findViewById(R.id.gridviewIntrus);
			
			progressDialogBar = (ProgressBar) findViewById(R.id.progressbarLoad);
			
			/* ui */
			layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
			btnBookmarks = (ImageButton) findViewById(R.id.btnBookmarks);
			btnSelection = (ImageButton) findViewById(R.id.btnSelection);
			btnRandom = (ImageButton) findViewById(R.id.btnRandom);
			btnRandMarket = (ImageButton) findViewById(R.id.btnRandMarket);
			btnSettings = (ImageButton) findViewById(R.id.btnSettings);
			slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer); // Slide
																				// drawer
																				// user
																				// interface
			slideHandleButton = (Button) findViewById(R.id.slideHandleButton);

			inflaterFav = getLayoutInflater();
			layoutFav = inflaterFav.inflate(R.layout.layout_grid_fav,
					(ViewGroup) findViewById(R.id.layoutFav));
			gridViewFav = (GridView) layoutFav.findViewById(R.id.gridViewFav);

			/* AppsBeam key */
			boolean targetAppFound = false;
			boolean appExists = true;

			// The key counts only if that package is installed and signed with the same
			// certificate as this one. Either way the result is written to appsbeam_key, which the
			// ad code reads later.
			try {
				getPackageManager().getPackageInfo("com.velvoria.gridapps_key", PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				appExists = false;
			}

			if (appExists) {
				PackageManager manager = getPackageManager();
				if (manager.checkSignatures(pnAppsBeam,"com.velvoria.gridapps_key") == PackageManager.SIGNATURE_MATCH) {
					
					SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();
					prefsEditor_1.putBoolean("appsbeam_key", true); 
					prefsEditor_1.commit();
					
					targetAppFound = true;
				}
			} 
			
			if (!targetAppFound) {
				
				SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();
				prefsEditor_1.putBoolean("appsbeam_key", false); 
				prefsEditor_1.commit();
			} 
			
			boolean appBeamKey =appPrefs.getBoolean("appsbeam_key", true);
			// The preference was written just above, so its default is never used here. adView is
			// looked up only when there is no key, and every other ad call is made under the same
			// check.
			if (!appBeamKey) {
				adView = (AdView) findViewById(R.id.adView);

			}
			
			imgWidth_backup = 40;
			loadAdapterFinished = false;
			
			// -1 means no saved width, and then the grid keeps the column width from the layout.
			int width_col = appPrefs.getInt("imgWidth", -1);
			if (width_col != -1) {
				imgWidth = width_col;
				gridView.setColumnWidth(getDip(imgWidth));
			}
			boolean changeColor = appPrefs.getBoolean("changeColor", false);
			if (changeColor) {
				int color = appPrefs.getInt("bgColor", Color.WHITE);
				layoutMain.setBackgroundColor(color);
			}
			
			/* notifications infrastructure */
			notificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			/* vars */
			random_app_activated = false;
			multipleSelectionActivated = false;
			/* apps data */
			mDbHelper = new appsListDbAdapter(this);
			mDbHelper.open();

			/* retrieve shortcut id */
			String APPSBEAM_SHORTCUT_ID = null;			
			// The shortcut id comes from the saved state first and otherwise from the intent
			// extras. Each id sets the flags that the handler or launchRandomApp reads after the
			// lists load, except the market id, which opens a store search and finishes at once.
			if (savedInstanceState != null) {
				APPSBEAM_SHORTCUT_ID = (String) savedInstanceState.get("appsbeam_shortcut_id");
			}
			if (APPSBEAM_SHORTCUT_ID == null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					APPSBEAM_SHORTCUT_ID = (String) extras.get("appsbeam_shortcut_id");
				} else {
					APPSBEAM_SHORTCUT_ID = null;
				}
				if (APPSBEAM_SHORTCUT_ID != null) {
					if (APPSBEAM_SHORTCUT_ID.equals("launch_random_app")) {
						appsBeamShortcutLaunched = true;
						appsBeamShortcutRandom = true;
						random_app_activated = true;
					} else if (APPSBEAM_SHORTCUT_ID
							.equals("launch_random_app_bookmarked")) {
						appsBeamShortcutLaunched = true;
						appsBeamShortcutRandomBookmarked = true;
						random_app_activated = true;
					} else if (APPSBEAM_SHORTCUT_ID
							.equals("launch_bookmarked_app")) {
						appsBeamShortcutLaunched = true;
						launch_bookmarked_app_activated = true;
					} else if (APPSBEAM_SHORTCUT_ID
							.equals("launch_random_market")) {
						initLaunchRandomMarket();
						finish();
					}
				}
			}
			
			// Time of the start, truncated to an int like every other use of tempsStart.
			tempsStart = (int) System.currentTimeMillis();
 
			// initSDDir must run before setImgBackground because it sets fdirBackground. The image
			// loader must exist before the adapter binds cells, since getView calls mImageLoader.
			initSDDir();
			initImageLoader(getApplicationContext());
			
			String nom_img = appPrefs.getString("appsbeam_background", "");
			if (!nom_img.equals("")) {
				setImgBackground(nom_img);				
			}

			packageManager = getPackageManager();
			// The adapter is attached before the load, and getCount returns 0 while
			// list_activityname is still null.
			imgAdapter = new ImageAdapter(this);
			gridView.setAdapter(imgAdapter);
			
			initDb();
		}

	}

	public void initImageLoader(Context context) {		
		// Icons decode as RGB_565, which uses 2 bytes per pixel instead of 4, with power-of-two
		// downsampling. They are cached in memory and on disk, and the loader shows stub, empty
		// and failure drawables.
		uil_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_refresh)
				.showImageOnFail(R.drawable.icon_unavailable)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// UIL initialization
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).build();
		// ImageLoader is a singleton, so init configures the shared instance: 5 threads at
		// priority NORM_PRIORITY−2 (3), an LRU memory cache of 2 × 1024 × 1024 = 2 MiB, MD5 disk
		// file names, and LIFO order so that the cells requested last, the visible ones after a
		// scroll, load first.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	private static DisplayImageOptions uil_options;
	
	@Override
	public void onStart() {
		super.onStart();

		/* stats options */
		if (appPrefs.getBoolean("sendStats", true)) {
			EasyTracker.getInstance(this).activityStart(this); 
			tracker = EasyTracker.getInstance(this); 
		} else {
			tracker = null;
		}
		appPrefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
			
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					String TRACKING_PREF_KEY_SEND_STATS = "sendStats";
					if (key.equals(TRACKING_PREF_KEY_SEND_STATS)) {
						try {
							boolean val = sharedPreferences.getBoolean(TRACKING_PREF_KEY_SEND_STATS, true);
							// Turning sendStats off opts the whole app out of analytics. Turning
							// it on opts back in and restarts tracking for this activity.
							GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!val);
							if (val) {
								EasyTracker.getInstance(getApplicationContext()).activityStart(main_apps_fill.this);
								tracker = EasyTracker.getInstance(getApplicationContext());
							}
						} catch (Exception e) {
							Log.i(TAG,"#### error preferences 8665");
						}
					}
				}
			});
		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			return; // the shortcut chooser has no grid nor buttons
		}

		// A long press opens the per-app quick action for that grid position.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View v, int position, long id) {
							sendTrackerEvent("click", "input", "grid_long_click", 1);
							launchQuickAction(v, position);

							return true;
						}
					});

		gridView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View v,int position, long arg3) {
								// In normal mode a tap launches the app at that position. In
								// selection mode it toggles that position's flag. Both paths check
								// the index against the current list, since the lists can be
								// swapped during a load.
								if (!multipleSelectionActivated) {
									if (position < list_packageName.size()) {
										String pn = list_packageName.get(position);
										launchApp(pn, position);

										// Ads are scheduled only without the key, which is also
										// the only case in which onCreate looked up adView.
										if (!appPrefs.getBoolean("appsbeam_key",true)) {
											showAds(true);
										}
									}

								} else {
									if (position < list_selected_apps.length) {
										boolean t = list_selected_apps[position];
										list_selected_apps[position] = !t;
										imgAdapter.notifyDataSetChanged();
									}
								}
								sendTrackerEvent("click", "input", "grid_click_"+String.valueOf(multipleSelectionActivated), 1);
							}
						});

		btnBookmarks.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {	
								sendTrackerEvent("click", "input", "btn_bookmarks", 1);
											String list_apps_bookmarked = appPrefs.getString("list_bookmarked","");
											if (!list_apps_bookmarked.equals("")) {
												showDialog(0);
											} else {
												Toast.makeText(main_apps_fill.this,getString(R.string.nothing_to_show),Toast.LENGTH_SHORT).show();
											}
					
						}
		});

		btnRandom.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {
								sendTrackerEvent("click", "input", "btn_random", 1);
										launchRandomApp();
										launchNotification();
							
							}
		});

		btnSettings.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {	
								sendTrackerEvent("click", "input", "btn_settings", 1);
								// Counting stops at two, because the selection options need at
								// least two selected apps.
								int count = 0;
									for (boolean selected : list_selected_apps) {
										if (selected) {
												count++;
												if (count > 1) {
													break;
												}
										}
									}
									
		
									if (count > 1) {
										launchQuickActionSelectedOptions(v); 										
									} else {
										Toast.makeText(main_apps_fill.this,getString(R.string.select_two_min),Toast.LENGTH_LONG).show();
									}
							}
		});

		btnSelection.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {
								sendTrackerEvent("click", "input", "btn_selection", 1);
												
										// Leaving selection mode clears every flag and hides the
										// options button, so no stale selection survives into the
										// next session.
										multipleSelectionActivated = !multipleSelectionActivated;

										if (!multipleSelectionActivated) {
											Arrays.fill(list_selected_apps, false);
											imgAdapter.notifyDataSetChanged();
											btnSelection.setBackgroundResource(R.drawable.checkbox_off_background);
											btnSettings.setVisibility(View.GONE);
										} else {
											Toast.makeText(main_apps_fill.this,getString(R.string.multiple_selection_activated),Toast.LENGTH_SHORT).show();
											btnSelection.setBackgroundResource(R.drawable.checkbox_on_background);
											btnSettings.setVisibility(View.VISIBLE);
										}
							}
		});

		btnRandMarket.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {	
								sendTrackerEvent("click", "input", "btn_random_market", 1);
											initLaunchRandomMarket(); 
							}
		});

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		/* retrieve action from notification click */
		String actionValue = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			actionValue = (String) extras.get("action_id");
		}

		if (actionValue != null) {
			if (actionValue.equals("random_app")) {
				random_app_activated = true;
				
			}
		}

		packageManager = getPackageManager();
		imgAdapter = new ImageAdapter(this);
		gridView.setAdapter(imgAdapter);
		
		initDb();
	}

	/**
	 * The action is prefixed with "main_". Nothing is sent while stats are off, because tracker is
	 * null then. Send errors are only logged.
	 */
	private void sendTrackerEvent(String cat, String action, String label, long value) {
			try {
						if (tracker != null) {
								tracker.send(MapBuilder.createEvent(cat,"main_"+action, label, value).build());
						}
			} catch (Exception e) {
				Log.i(TAG, "###### error");
			}
	}
	
	@Override
	public void onStop() {
		if (!appPrefs.getBoolean("appsbeam_key", true)) {
			if (adView != null) {
				adView.destroy();
			}
		}
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {
		}

		super.onStop(); 
	}

	@Override
	public void onDestroy() {
		// The database closes with the activity. An error while closing is only logged, so
		// onDestroy always completes.
		try {
			mDbHelper.close();
		} catch (Exception e) {
			Log.i(TAG, "############# onDestroy error" + e.toString());
		}
		super.onDestroy();
	}

	/**
	 * Reads the display settings used by the adapters and copies the current values into *_backup
	 * keys. onActivityResult compares the settings to this snapshot after the preferences screen,
	 * so getPrefs must run again after each comparison.
	 */
	private void getPrefs() {
		boolean orderedList = appPrefs.getBoolean("orderedList", true);
		boolean changeColor = appPrefs.getBoolean("changeColor", false);
		boolean mainFullscreen = appPrefs.getBoolean(
				"mainFullscreen", true);
		int bgColor = appPrefs.getInt("bgColor", Color.parseColor("#FFFFFF"));
		boolean addViewBookmarked = appPrefs.getBoolean("addViewBookmarked",true);
		showAppsLabel = appPrefs.getBoolean("showAppsLabel", false);
		changeSelectionColor = appPrefs.getBoolean("changeSelectionColor",false);
		colorSelection = appPrefs.getInt("bgSelectionColor", Color.BLUE);

		SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();
		prefsEditor_1.putBoolean("mainFullscreen_backup", mainFullscreen); 
		prefsEditor_1.putBoolean("changeColor_backup", changeColor); 
		prefsEditor_1.putBoolean("orderedList_backup", orderedList); 
		prefsEditor_1.putBoolean("addViewBookmarked_backup", addViewBookmarked); 
		prefsEditor_1.putBoolean("showAppsLabel_backup", showAppsLabel); 
		prefsEditor_1.putInt("bgColor_backup", bgColor); 

		prefsEditor_1.commit();
	}

	/**
	 * Mounted means readable and writable, mounted read-only means readable only, and any other
	 * state means neither. Both statics and the shared array are updated.
	 */
	private boolean[] checkSD() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		sdAvailable[0] = mExternalStorageAvailable;
		sdAvailable[1] = mExternalStorageWriteable;
		return sdAvailable;
	}

	private boolean initSDDir() {
		// Derives all the app directories from fdirAppsBeam after setDefaultPath may have replaced
		// it, so a custom path moves every subdirectory while fdirVelvoria stays under the storage
		// root. Directories are created only when storage is writable, and only then does the
		// method return true.
		boolean created = false;
		/* SD directory structure */
		checkSD();

		SDCardRoot = Environment.getExternalStorageDirectory();
		fdirVelvoria = new File(SDCardRoot, "/velvoria");
		fdirAppsBeam = new File(fdirVelvoria, "/appsbeam");
		setDefaultPath("");
		
		fdirBackground = new File(fdirAppsBeam, "/background");
		fdirHdpi = new File(fdirAppsBeam, "/hdpi");
		fdirMdpi = new File(fdirAppsBeam, "/mdpi");
		fdirLdpi = new File(fdirAppsBeam, "/ldpi");
		fdirDB = new File(fdirAppsBeam, "/databases");
		fDB = new File(fdirDB, "/appsbeam");

		fdirLdpi_str = fdirLdpi.toString();

		try {
			if (mExternalStorageWriteable) {
				if (!fdirVelvoria.exists()) {
					fdirVelvoria.mkdirs();
				}
				if (!fdirAppsBeam.exists()) {
					fdirAppsBeam.mkdirs();
				}
				if (!fdirBackground.exists()) {
					fdirBackground.mkdirs();
				}
				if (!fdirHdpi.exists()) {
					fdirHdpi.mkdirs();
				}
				if (!fdirMdpi.exists()) {
					fdirMdpi.mkdirs();
				}
				if (!fdirLdpi.exists()) {
					fdirLdpi.mkdirs();
				}
				if (!fdirDB.exists()) {
					fdirDB.mkdirs();
				}
				created = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "########## error in creating storage dir");
		}
		return created;
	}

	private void setDefaultPath(String myPath) {
		// An empty argument applies a saved custom path if one is enabled. Any other argument
		// saves and enables that path, but fdirAppsBeam changes only on the next call with "".
		gridappsPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean customPathEnabled = gridappsPrefs.getBoolean("customPathEnabled", false);
		if (myPath.equals("")) {
			if (customPathEnabled) {
					String customPath = gridappsPrefs.getString("customPath", "");
					if (!customPath.equals("")) {
						fdirAppsBeam = new File(customPath);
					}
			}
		} else {
			SharedPreferences.Editor prefsEditor = gridappsPrefs.edit();
			prefsEditor.putString("customPath", myPath);
			prefsEditor.putBoolean("customPathEnabled", true);
			prefsEditor.commit();
		}

	}

	/**
	 * Decodes the saved background at full size as RGB_565 and tiles it in both directions over
	 * the main layout. A missing file is ignored, and a read error only logs and shows a toast.
	 */
	private void setImgBackground(String nom_img) {
		File f = new File(fdirBackground, "/" + nom_img);
		try {
			if (f.exists()) {
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inPreferredConfig = Bitmap.Config.RGB_565;
					o2.inSampleSize = 1;
					o2.inTempStorage = new byte[8092]; 
					FileInputStream in = new FileInputStream(f);
					Bitmap bm = BitmapFactory.decodeStream(in, null, o2);
					in.close();

					if (bm != null) {
						BitmapDrawable tiledBm = new BitmapDrawable(bm);
						tiledBm.setTileModeX(Shader.TileMode.REPEAT);
						tiledBm.setTileModeY(Shader.TileMode.REPEAT);
						layoutMain.setBackgroundColor(Color.TRANSPARENT); 
						layoutMain.setBackgroundDrawable(tiledBm);
					}
			}
		} catch (IOException e) {
			Log.i(TAG, "#####bg img error:" + e.toString());
			Toast.makeText(main_apps_fill.this,getString(R.string.msg_wallpaper_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void launchDialogFav() {
		showDialog(0);
	}

	/**
	 * Reloads the three bookmark lists from the rows with state_bookmarked=1, ordered by name, and
	 * attaches a fresh bookmark adapter. It returns false when there is no bookmark, and then the
	 * lists are left empty and the old adapter stays.
	 */
	private boolean initDataFav() {
		if (!mDbHelper.isOpen()) {
			mDbHelper.open();
		}
		int nb;
		boolean showListFav = false;
		list_bookmarked = new ArrayList<String>();
		list_bookmarked_activityname = new ArrayList<String>();
		list_bookmarked_packagename = new ArrayList<String>();

		Cursor cFav = mDbHelper.fetchAppsList("state_bookmarked=1", "name");
		if (cFav != null) {
			nb = cFav.getCount();
			if (nb == 0) {
				return false;
			}

			int idName = cFav.getColumnIndexOrThrow("name");
			int idPn = cFav.getColumnIndexOrThrow("packagename");
			int idActivityName = cFav.getColumnIndexOrThrow("activityname");

			if (cFav.moveToFirst()) {
				do {
					list_bookmarked.add(cFav.getString(idName));
					list_bookmarked_packagename.add(cFav.getString(idPn));
					list_bookmarked_activityname.add(cFav.getString(idActivityName));
				} while (cFav.moveToNext());
				showListFav = true;
			}
			cFav.close();
		}
		imgAdapterFav = new ImageAdapterFav(this);
		gridViewFav.setAdapter(imgAdapterFav);
		imgAdapterFav.notifyDataSetInvalidated();
		return showListFav;
	}
	
	/**
	 * The order matters. The directories and the settings snapshot come first, then the shared
	 * decode options are reset, and the selection is emptied so that no stale index is read while
	 * the worker thread replaces the lists.
	 */
	private void initDb() {		
		initSDDir();
		getPrefs(); 		
		tempsStart = (int) System.currentTimeMillis();

		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inTempStorage = new byte[16384]; 
		opts.inSampleSize = 1;
		
		list_selected_apps = new boolean[0];
		/* retrieve app list */
		launchInitAppsTask();

	}
	
	private void createApps() {
		// Rebuilds the database from the package manager. It counts the launcher activities,
		// clears the saved joined lists, and for each activity caches its icon and creates a row
		// whose flags come from the ';'-joined hidden and bookmarked preferences, matched by
		// substring.
		initSDDir();
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packs_temp = getPackageManager().queryIntentActivities(mainIntent, 0);

		if (!mDbHelper.isOpen()) {
			mDbHelper.open();
		}
		mDbHelper.upgradeDb(1, 2);

		int nbApps = packs_temp.size();
		
		SharedPreferences.Editor prefsEditor = appPrefs.edit();
		// The number of launcher activities found when the database was rebuilt.
		prefsEditor.putInt("nbApps", nbApps);
		prefsEditor.putString("list_packagename", "");
		prefsEditor.putString("list_name", "");
		prefsEditor.putString("list_activityname", "");
		prefsEditor.putString("list_activityname_test", "");
		prefsEditor.commit();
		
		String list_hidden_str = appPrefs.getString("list_hidden", "");		
		String list_bookmarked_str = appPrefs.getString("list_bookmarked", "");

		for (ResolveInfo info : packs_temp) {
			info.loadIcon(packageManager);
			String pn = info.activityInfo.packageName;
			String name = info.loadLabel(packageManager).toString();
			String activityname = info.activityInfo.name;

			// The icon file name is packageName_activityName.png. ImageAdapter and getVignette
			// build the same name to find it.
			saveIcon(info, pn + "_" + activityname); 
			
			int state_hidden = 0;
			int state_bookmarked = 0;
			if (list_hidden_str.contains(activityname)) {
				state_hidden = 1;
			}
			if (list_bookmarked_str.contains(activityname)) {
				state_bookmarked = 1;
			}
			mDbHelper.createApp(pn, activityname, name, state_hidden,state_bookmarked);
		}
	}

	/**
	 * Writes an icon only when its file does not exist yet, so a changed icon appears only after
	 * the cache is cleared. Icons that are not a BitmapDrawable make the cast throw; the exception
	 * is caught and the partly written file is removed. PNG is lossless, so the quality value of
	 * 100 has no effect.
	 */
	private void saveIcon(ResolveInfo info, String filename) {
		File f = new File(fdirLdpi, "/" + filename + ".png");
		FileOutputStream out = null;
		if (!f.exists()) {
			try {
				out = new FileOutputStream(f.toString());
				Drawable icon = info.loadIcon(packageManager);
				Bitmap bmp = ((BitmapDrawable) icon).getBitmap();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				Log.i(TAG, "############ error icon for:" + filename + ":"
						+ e.toString());
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e1) {
				}
				f.delete(); // else the empty file would stand for the icon from now on
			}
		}
	}

	private Bitmap getThumbsBackground(String nomImg) {
		checkSD();
		File f;
		Bitmap bmVignette = null;
		if (!mExternalStorageAvailable) {
			Log.i(TAG, "unavailable memory card");
		} else {
			f = new File(fdirBackground, "/" + nomImg);
			if (f.exists()) {
				try {
					opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inSampleSize = 1;
					opts.inTempStorage = new byte[16384]; 
					bmVignette = BitmapFactory.decodeFile(f.getPath(), opts);
				} catch (Exception e) {
					Log.i("Error reading file", e.toString());
				}
			}
		}
		return bmVignette; 
	}

	/**
	 * Decodes a cached icon, downsampled for small cells. The sample size is the largest power of
	 * two not above floor(90 / imgWidth). For imgWidth 40: floor(2.25) = 2, k = 1, sample 2. For
	 * 20: floor(4.5) = 4, k = 2, sample 4. For 50 the ratio is 1, so opts keeps its current sample
	 * size. opts must already be set by initDb.
	 */
	private Bitmap getVignette(String nomImg) {
		f_str_bd.setLength(0);
		f_str_bd.append(fdirLdpi_str);
		f_str_bd.append("/");
		f_str_bd.append(nomImg);
		f_str_bd.append(".png");

		Bitmap bitmap = null;

		try {
			double heightRatio = Math.floor(90f / imgWidth);
			if (heightRatio > 1) {
				int k = (int) (Math.log(heightRatio) / Math.log(2));
				opts.inSampleSize = (int) Math.pow(2, k);
			}

			bitmap = BitmapFactory.decodeFile(f_str_bd.toString(), opts);

		} catch (Exception e) {
			Log.i("Error reading file", e.toString());
		}
		return bitmap; 
	}
	
	/**
	 * Built on the main thread, so the worker thread's messages run on the UI thread. Message 0
	 * means a load started, 2 carries a partial snapshot, and 1 means the load finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // loading finished
				// Publishes the lists of the finished load. Each load allocates new temporary
				// lists, so the adapter never reads a list that the worker thread is still
				// filling.
				list_packageName = arrayList_pn_temp;
				list_activityname = arrayList_activityname_temp;
				list_name = arrayList_name_temp;
				list_name_img = list_activityname;

				if (random_app_activated && !list_packageName.isEmpty()) { // a first start loads an empty table before filling it
					random_app_activated = false;
					launchRandomApp();
					launchNotification();
				}
				// A pending bookmark launch from a shortcut is done once, after the lists are
				// ready.
				if (launch_bookmarked_app_activated) {
					launch_bookmarked_app_activated = false;
					launchBookmarked();
				}
				progressDialogBar.setVisibility(View.GONE);

				// Each finished load hands over to loadIconsTask. That task compares the installed
				// count with the database count and then builds the selection array.
				new loadIconsTask().execute(new String[] { "" });
			}else if (msg.what == 0) { // loading started
				progressDialogBar.setVisibility(View.VISIBLE);

			} else  if (msg.what == 2) { // partial refresh
				ArrayList<String>[] lists = (ArrayList<String>[]) msg.obj; // copies of the lists the loading thread still fills
				list_packageName = lists[0];
				list_activityname = lists[1];
				list_name = lists[2];
				list_name_img = list_activityname; 

				imgAdapter.notifyDataSetChanged();
			}
		}
	};

	/* read applications database info and fill the apps lists */
	private void launchInitAppsTask() {

		// Reads the database on a worker thread. Bookmarked rows go first, hidden rows are
		// skipped, and the grid gets a partial snapshot after each third of the rows. The method
		// then saves the joined lists to the preferences and always ends with message 1, even if
		// the table is empty.
		Thread t = new Thread(new Runnable() {
			public void run() {			
				handler.sendEmptyMessage(0);

				// 8096 is only the starting capacity, and the builders grow past it as needed.
				StringBuilder strBuilder_packagename_bookmarked = new StringBuilder(8096);
				StringBuilder strBuilder_activityname_bookmarked = new StringBuilder(8096);
				StringBuilder strBuilder_name_bookmarked = new StringBuilder(8096);
				StringBuilder strBuilder_packagename = new StringBuilder(8096);
				StringBuilder strBuilder_activityname = new StringBuilder(8096);
				StringBuilder strBuilder_name = new StringBuilder(8096);
				list_hidden_str = new StringBuilder(8096);
				list_bookmarked_str = new StringBuilder(8096);

				appPrefs.getString("list_activityname", "");
				String listActivityname = "";
				if (listActivityname.equals("") || updateDbData) { 
					updateDbData = false;
					boolean launchPopulate = false; 
					if (!mDbHelper.isOpen()) {
						mDbHelper.open();
					}

					try {
						if (appPrefs.getBoolean("orderedList", true)) {
							// The order comes from the orderedList setting: by name, or in the
							// order the database returns the rows.
							appsListCursor = mDbHelper.fetchAppsList(null, "name");
						} else {
							appsListCursor = mDbHelper.fetchAppsList(null, null);
						}
						launchPopulate = true;
					} catch (Exception e) {
						Log.i(TAG,"################## error initDb:" + e.toString());
					}

					// If the query failed, the database is filled from the package manager and
					// queried again, always ordered by name.
					if (!launchPopulate) {
						createApps();
						appsListCursor = mDbHelper.fetchAppsList(null,"name");
					}

					boolean addViewBookmarked = appPrefs.getBoolean("addViewBookmarked", true);
					// Bookmarked rows are inserted at index iterFav, so they stay ahead of the
					// regular apps and keep the cursor order. For rows A (regular), B (bookmarked)
					// and C (bookmarked), the lists end as B, C, A.
					int iterFav = 0;

					arrayList_activityname_temp = new ArrayList<String>();
					arrayList_name_temp = new ArrayList<String>();
					arrayList_pn_temp = new ArrayList<String>();
					arrayList_name_img_temp = new ArrayList<String>();

					if (appsListCursor.moveToFirst()) {				

						int idPn = appsListCursor.getColumnIndexOrThrow("packagename");
						int idName = appsListCursor.getColumnIndexOrThrow("name");
						int idActivityName = appsListCursor.getColumnIndexOrThrow("activityname");
						int idStateHidden = appsListCursor.getColumnIndexOrThrow("state_hidden");
						int idStateBookmarked = appsListCursor.getColumnIndexOrThrow("state_bookmarked");

						int nbApps = appsListCursor.getCount();
						
						SharedPreferences.Editor prefsEditor = appPrefs.edit();
						// Stores the row count, hidden rows included. loadIconsTask compares it
						// with the number of launcher activities to see whether apps were added or
						// removed.
						prefsEditor.putInt("nbApps_bu", nbApps);
						prefsEditor.commit();
						int iterApps = 0;

						do {
							int state_hidden = appsListCursor.getInt(idStateHidden);
							int state_bookmarked = appsListCursor.getInt(idStateBookmarked);
							String activityname = appsListCursor.getString(idActivityName);
							if (state_hidden == 1) {
								// The indexOf check keeps an activity name from being added twice
								// when the same name appears in more than one row.
								if (list_hidden_str.indexOf(activityname) == -1) {
									list_hidden_str.append(activityname);
									list_hidden_str.append(";");
								}
							} else {								
									String pn = appsListCursor.getString(idPn);
									String name = appsListCursor.getString(idName);
									// '#' separates the entries of the joined lists, so it is
									// replaced inside names to keep the number of entries equal to
									// the number of apps.
									if (name.contains("#")) {
										name = name.replaceAll("#", "-");
									}									
									if (state_bookmarked == 1) {
										if (list_bookmarked_str.indexOf(activityname) == -1) {
											list_bookmarked_str.append(activityname);
											list_bookmarked_str.append(";");
										}
										if (addViewBookmarked) {
											strBuilder_packagename_bookmarked.append(pn);
											strBuilder_packagename_bookmarked.append("#");
											strBuilder_name_bookmarked.append(name);
											strBuilder_name_bookmarked.append("#");

											strBuilder_activityname_bookmarked.append(activityname);
											strBuilder_activityname_bookmarked.append("#");

											arrayList_activityname_temp.add(iterFav,activityname);
											arrayList_name_temp.add(iterFav, name);
											arrayList_pn_temp.add(iterFav, pn);
											iterFav++;
											continue; // bookmarked apps are not added again as regular apps
										}
									}

									// regular apps
									strBuilder_packagename.append(pn);
									strBuilder_packagename.append("#");
									strBuilder_name.append(name);
									strBuilder_name.append("#");
									strBuilder_activityname.append(activityname);
									strBuilder_activityname.append("#");

									arrayList_activityname_temp.add(activityname);
									arrayList_name_temp.add(name);
									arrayList_pn_temp.add(pn); 
									iterApps++;
									// With 30 rows n is 10, so snapshots are sent after the 10th,
									// 20th and 30th regular app. With fewer than 3 rows n is 0 and
									// only the final message updates the grid. Each snapshot holds
									// copies, because the worker thread keeps adding to the
									// originals.
									int n = nbApps / 3; // refresh adapter every nbApps/3 
									if (n>0) {
										if ((iterApps % n) == 0) {
											handler.obtainMessage(2, new ArrayList[] { new ArrayList<String>(arrayList_pn_temp),
													new ArrayList<String>(arrayList_activityname_temp), new ArrayList<String>(arrayList_name_temp) }).sendToTarget();
										}
									}
								
							} 
						} while (appsListCursor.moveToNext());

						
						SharedPreferences.Editor prefsEditor1 = appPrefs.edit();
						prefsEditor1.putString("list_hidden", list_hidden_str.toString());
						prefsEditor1.putString("list_bookmarked", list_bookmarked_str.toString());

						// The saved joined lists put the bookmarked apps first, in the same order
						// as the grid. When addViewBookmarked is off, bookmarked apps are already
						// inside the regular builders.
						strBuilder_packagename_bookmarked.append(strBuilder_packagename.toString());
						strBuilder_name_bookmarked.append(strBuilder_name.toString());
						strBuilder_activityname_bookmarked.append(strBuilder_activityname.toString());

						prefsEditor1.putString("list_packagename",strBuilder_packagename_bookmarked.toString());
						prefsEditor1.putString("list_name", strBuilder_name_bookmarked.toString());
						prefsEditor1.putString("list_activityname",strBuilder_activityname_bookmarked.toString());
						prefsEditor1.commit();
						
					}

					appsListCursor.close();
					
				} 
				handler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	private void launchBookmarked() {
		showDialog(0);
	}

	private void launchShareGridApps() {
		String myText = getString(R.string.share_gridapps_msg)
				+ "on " + marketStr + pnAppsBeam;
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/*");
		iShare.putExtra(Intent.EXTRA_TEXT, myText);
		iShare.putExtra("sms_body", myText);
		iShare.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_gridapps_subject));
		startActivity(Intent.createChooser(iShare,getString(R.string.share_gridapps)));
	}

	/**
	 * Opens the app's store page in a new task. It always returns true.
	 */
	private boolean launchMarket(String pn) {
		String nom = marketStr + pn;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(nom));
		startActivity(intent);
		return true;
	}

	// ///////////// random market
	private static utils_data listData;

	/**
	 * Loads the English word list, the letters with their weights, and the vowels from utils_data
	 * for getWord.
	 */
	private boolean initListData() {
		listData = new utils_data();
		listeWord_en = listData.getList("en");
		listeLettre_en = listData.getListLettre("en");
		listeLettre_en_val = listData.getListLettreVal("en");
		somme_en = 120;
		listeLettreVoyelle = listData.getListLettreVoyelle();
		return true;
	}

	/**
	 * Without a network it shows a toast and returns false. Otherwise the word length is
	 * nextInt(1000) % 20 + 1, from 1 to 20; a draw of 457 gives 17 + 1 = 18. The generated word is
	 * opened as a store search.
	 */
	private boolean launchRandomMarket() {
		boolean launched;
		if (!isOnline()) {
			Log.i(TAG, "#### not online !");
			printToast(getString(R.string.error_not_online));
			launched = false;
		} else {
			int randomInt = (new Random()).nextInt(1000);
			int nbLettreMot = randomInt % 20 + 1; // min: 1 letter; max: 20 letters

			String mot = getWord(nbLettreMot);
			// spaces are replaced with "%20" in the url
			mot = mot.replaceAll(" ", "%20"); 

			String nom = marketSearch + mot;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(nom));
			startActivity(intent);
			launched = true;
		}
		return launched;
	}

	private void initLaunchRandomMarket() {
		boolean initOk = initListData();
		if (initOk) {
			launchRandomMarket();
		} else {
			printToast(getString(R.string.error));
		}
	}

	/**
	 * Builds a search term. For lengths above 3 it takes a list word, which is used as is or cut,
	 * or gets a random letter inserted. For 1 to 3 it builds that many letters drawn by weight.
	 */
	private String getWord(int nbLettreMot) {
		Random generator = new Random();
		String lettre = "-1";
		String mot = "";
		String mot_temp;
		int indL1, len, pos;
		String l1;

		int nbMots = 0;

		for (int k = 1; k <= nbLettreMot; k++) {
			nbMots += k;
		}

		String[] lettres = new String[nbLettreMot];
		String[] ss = new String[nbMots];

		double[] listeLettre_val;
		String[] listeLettre;
		int somme = 120;
		if (code_FR) {
			somme = main_apps_fill.somme_fr;
			listeLettre_val = listeLettre_fr_val;
			listeLettre = listeLettre_fr;
		} else {
			somme = this.somme_en;
			listeLettre_val = listeLettre_en_val;
			listeLettre = listeLettre_en;
		}
		int r_t = 0;
		if (nbLettreMot > 3) {
			int nb = listeWord_en.length;
			if (code_FR) {
				nb = listeWord_fr.length;
			}
			// nextInt(nb × 100) % nb gives each index exactly 100 of the nb × 100 possible draws,
			// so every word is equally likely.
			int randomInt_temp = (generator).nextInt(nb * 100);
			int randomInt_word = randomInt_temp % (nb);

			if (code_FR) {
				mot_temp = listeWord_fr[randomInt_word];
			} else {
				mot_temp = listeWord_en[randomInt_word];
			}

			mot = mot_temp;

			r_t = (generator).nextInt(100);

			// An odd draw keeps a word of 4 or more letters or cuts it with a 3-letter minimum.
			// For "planet" with r_temp1 = 1, the results are: whole "planet"; prefix of r_temp1 +
			// 3 letters "plan"; suffix from index 1 "lanet"; or three letters "lan". Words of 3
			// letters or fewer are left unchanged.
			if (r_t % 2 == 1) {
				if (mot_temp.length() > 3) {
	
					int r_temp1 = (generator).nextInt(mot_temp.length() - 3);
					int r_choose1 = generator.nextInt(100);

					if (r_choose1 % 4 == 1) {
						mot = mot_temp;
					} else if (r_choose1 % 4 == 2) {
						mot = mot_temp.substring(0, r_temp1 + 3);
					} else if (r_choose1 % 4 == 3) {
						mot = mot_temp.substring(r_temp1, mot_temp.length());
					} else {
						mot = mot_temp.substring(r_temp1, r_temp1 + 3);
					}
				}
			} else {
				// An even draw works only on words of 5 or more letters, with r_temp from 0 to
				// length − 5. When r_choose % 18 == 1 a letter is inserted, for example r_choose =
				// 19. Otherwise r_choose % 4 == 2 keeps the suffix from r_temp, 3 keeps the first
				// r_temp + 4 letters, and 0 or 1 keeps four letters starting at r_temp.
				if (mot_temp.length() > 4) {
					int r_temp = (generator).nextInt(mot_temp.length() - 4);
					int r_choose = generator.nextInt(100);

					if (r_choose % 4 == 1) {
					}

					if (r_choose % 18 == 1) { // insert a random letter into the word
						int nbL = listeLettre.length;
						int r_chooseLettre = generator.nextInt(100); // letter
																		// position
																		// in
																		// word

						indL1 = r_chooseLettre % nbL;
						l1 = listeLettre[indL1];
						len = mot_temp.length();

						// For "planet" (length 6) and r_chooseLettre = 37, pos = 37 % 6 = 1, so
						// the letter goes between "p" and "lanet". A position of 0 prepends the
						// letter and length − 1 appends it.
						pos = r_chooseLettre % len; // position du caractère à mettre
												// (il faut faire la différence avec
												// le résultat précédent)

						if (pos == 0) {
							mot = l1 + mot_temp;
						} else if (pos == (len - 1)) {
							mot = mot_temp + l1;
						} else {
							mot = mot_temp.substring(0, pos) + l1+ mot_temp.substring(pos, len);
						}
					} else if (r_choose % 4 == 2) { // end of the word
													// (at least four letters)
						mot = mot_temp.substring(r_temp, mot_temp.length());
					} else if (r_choose % 4 == 3) { // start of the word
						mot = mot_temp.substring(0, (r_temp + 4));
					} else { // four letters from a random position
						mot = mot_temp.substring(r_temp, r_temp + 4);
					}

				}
			}
			
		} else { // mots de 1 à 3 lettres
			for (int i = 0; i < nbLettreMot; i++) {
				
				int r1_temp = (generator).nextInt(10000);
				// r1 falls from 0 to 119. The letter picked is the first whose running weight
				// total reaches r1, or the last letter if the total never does. With weights 50,
				// 30, 40 and r1 = 70, the running total becomes 50 and then 80, so the second
				// letter is picked.
				int r1 = r1_temp % main_apps_fill.somme_fr;
				double temp = 0;
				int trouve = 0;
				int indice = listeLettre_val.length - 1;
				for (int j = 0; j < listeLettre_val.length; j++) {
					temp += listeLettre_val[j];
					if (temp >= r1) {
						trouve = 1;
						indice = j;
						break;
					}
				}

				if (trouve == 1) {
					lettre = listeLettre[indice];
				} else {
					lettre = listeLettre[listeLettre.length - 1];
				}
				mot+=lettre;
				lettres[i] = lettre;
			}
		}
		return mot;
	}

	/***
	 * Launch bookmarked app from db
	 * 
	 * @param packageName
	 */
	private void launchAppFav(String packageName, String activityname) {
		// Launches the given activity explicitly in a new task after confirming that its package
		// is still installed. A missing package or a failed start is only logged.
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA); // test
																						// if
																						// package
																						// exists

			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClassName(packageName, activityname);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (i == null) {
				return;
			} else {
				try {
					startActivity(i);
				} catch (Exception e) {
					Log.i(TAG, "############### app not found");
				}
			}

		} catch (NameNotFoundException e) {
			Log.i(TAG, "############# app not found !");
		}
	}

	/**
	 * Takes the activity name at the same grid position, so packageName and position must both
	 * come from the current list snapshot.
	 */
	private void launchApp(String packageName, int position) {
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA); // test
																						// if
																						// package
																						// exists

			Intent i = new Intent(Intent.ACTION_RUN);
			String cn = list_activityname.get(position);
			i.setClassName(packageName, cn);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (i == null) {
				return;
			} else {
				try {
					startActivity(i);
				} catch (Exception e) {
					Log.i(TAG, "############### app not found");
				}
			}

		} catch (NameNotFoundException e) {
			Log.i(TAG, "############# app not found !");
		}

	} 

	private void printToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	private void printTime(String str) {
		int temps = (int) System.currentTimeMillis();
		float elaps = Math.abs(temps - tempsStart) / 1000f;
		Log.i(TAG, "#############" + str + ":" + String.valueOf(elaps));
	}

	private String getAppPackageName(int position) {
		return listAppsInfoAll.get(position).activityInfo.applicationInfo.packageName;
	}

	public class CustomComparator implements Comparator<ResolveInfo> {
		@Override
		public int compare(ResolveInfo o1, ResolveInfo o2) {
			String str1 = o1.loadLabel(packageManager).toString().toLowerCase();
			String str2 = o2.loadLabel(packageManager).toString().toLowerCase();
			return str1.compareTo(str2);
		}

	}

	/**
	 * Picks from the bookmarks when randBookmarked is set or a random-bookmark shortcut started
	 * the activity, and from the grid otherwise. The index is a draw from 0 to 9999 modulo the
	 * list size; a draw of 4321 with 12 apps gives 4321 − 12 × 360 = 1. A successful launch from a
	 * shortcut finishes this activity.
	 */
	private void launchRandomApp() {
		boolean launchOk = true;
		int randomInt = (new Random()).nextInt(10000);
		String pn = "";
		boolean launchBookmarked = false;
		boolean randBookmarked = appPrefs.getBoolean("randBookmarked", false);
		if (randBookmarked) {
			launchBookmarked = true;
		}

		if (appsBeamShortcutLaunched) {
			if (appsBeamShortcutRandomBookmarked) {
				appsBeamShortcutRandomBookmarked = false;
				launchBookmarked = true;
			}
		}

		if (!launchBookmarked) {
			
			int nb;
			int nbTot = list_packageName.size();
			if (nbTot > 0) {				
					nb = randomInt % nbTot;
					pn = list_packageName.get(nb);
					launchApp(pn, nb);
			}
		} else {
			// Bookmarks are read again from the database, so the launch reflects changes made
			// after the last load.
			boolean favOk = initDataFav();
			if (favOk) {
				String activityname = "";
				int nb;
				int nbTot = list_bookmarked_activityname.size();
				if (nbTot > 0) {					
					nb = randomInt % nbTot;
					pn = list_bookmarked_packagename.get(nb);
					activityname = list_bookmarked_activityname.get(nb);
					launchAppFav(pn, activityname);
				} else {
					launchOk = false;
				}
			} else {
				launchOk = false;
			}
		}

		if (!launchOk) {
			Toast.makeText(this, getString(R.string.nothing_check_bookmarks),Toast.LENGTH_SHORT).show();
		}

		if (launchOk) {
			if (appsBeamShortcutLaunched) {
				appsBeamShortcutLaunched = false;
				allowNotification = true;
				finish();
			}
		}
	}

	/**
	 * Uses the old Notification constructor and setLatestEventInfo. Request code 0 with
	 * FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its extras. Of the shown
	 * code, only onNewIntent reads action_id.
	 */
	private void launchNotification() {
		/* notification_bar sections */
		notification_bar = new Notification(R.drawable.icon,getString(R.string.notification_random_app),System.currentTimeMillis());
		Intent intent = new Intent(this, main_apps_fill.class);
		intent.putExtra("action_id", "random_app");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String notificationTitle = getString(R.string.app_name)
				+ ": " + getResources().getString(R.string.notification_random_app);
		String notificationDesc = getResources().getString(R.string.notification_random_app_descr);
		notification_bar.setLatestEventInfo(this, notificationTitle,notificationDesc, pendingIntent);
		notificationManager.notify(NOTIFICATION_RANDOM_APP,notification_bar);
	}

	/**
	 * Starts the uninstall with a result code, so onActivityResult can move on to the next package
	 * in the batch.
	 */
	private void launchUninstall(String pn) {
		Uri packageURI = Uri.parse("package:" + pn);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivityForResult(uninstallIntent, CODE_BATCH_UNINSTALL);
	}

	/**
	 * Converts dp to pixels for the screen density. At density 1.5, 40 dp becomes 60 px.
	 */
	private int getDip(int val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,val, getResources().getDisplayMetrics());
	}

	/**
	 * Popup for one cell of the bookmark grid: launch, unbookmark, unbookmark all, or share all.
	 * position indexes the bookmark lists, and nbFav is fixed when the popup opens.
	 */
	public void launchQuickActionFav(View v, final int position) {
		final QuickAction mQuickAction;
		String itemsOptions[];
		itemsOptions = new String[] { getString(R.string.launch),
				getString(R.string.unbookmark),
				getString(R.string.unbookmark_all),
				getString(R.string.share_all) };

		ActionItem addAction0 = new ActionItem(0, itemsOptions[0]);
		ActionItem addAction1 = new ActionItem(1, itemsOptions[1]);
		ActionItem addAction2 = new ActionItem(2, itemsOptions[2]);
		ActionItem addAction3 = new ActionItem(3, itemsOptions[3]);
		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(addAction0);
		mQuickAction.addActionItem(addAction1);
		mQuickAction.addActionItem(addAction2);
		mQuickAction.addActionItem(addAction3);

		final int nbFav = list_bookmarked.size();

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,int actionId) {
						switch (pos) {
							case 0:
								launchAppFav(list_bookmarked_packagename.get(position),list_bookmarked_activityname.get(position));
								break;
							case 1:
								String req1 = "activityname='"+ list_bookmarked_activityname.get(position) + "'";
								if (!req1.equals("")) {
									ContentValues args = new ContentValues();
									args.put("state_bookmarked",Integer.valueOf(0));
									if (!mDbHelper.isOpen()) {
										mDbHelper.open();
									}
									// After one bookmark is removed, both the grid and the
									// bookmark lists are reloaded. showDialog(0) runs
									// onPrepareDialog, which rebuilds the bookmark grid.
									mDbHelper.updateApps(req1, args);
									updateDbData = true;
									initDb();
									initDataFav();
									showDialog(0);
								}
								break;
							case 2:
								int touche = 0;
								String req = "";
								// Joins one condition per bookmark with OR. For two bookmarks a
								// and b this gives activityname='a' OR activityname='b', which
								// clears both rows in one update.
								for (int i = 0; i < nbFav; i++) {
									if (touche == 0) {
										req = "activityname='"+ list_bookmarked_activityname.get(i) + "'";
									} else {
										req += " OR activityname='"+ list_bookmarked_activityname.get(i) + "'";
									}
									touche = 1;
								}
	
								if (!req.equals("")) {
									ContentValues args = new ContentValues();
									args.put("state_bookmarked",Integer.valueOf(0));
									if (!mDbHelper.isOpen()) {
										mDbHelper.open();
									}
									mDbHelper.updateApps(req, args);
									dismissDialog(0);
									updateDbData = true;
									initDb();
									initDataFav();
								}
								break;
							case 3: // share all bookmarked apps
									String appsStr = "\n";
								// Each line has the form "(i):name ~ store page", with i counting
								// from 0.
								for (int i = 0; i < nbFav; i++) {
									appsStr += "("+ String.valueOf(i) + "):"+ list_bookmarked.get(i)+ " ~ "+ marketStr+ list_bookmarked_packagename.get(i)+ "\n";
								}
								launchShareApps(appsStr);
								break;
						}
					}
				});

		mQuickAction.show(v);
		mQuickAction.setAnimStyle(5);
	}

	/**
	 * Actions on the selected grid positions: unselect all, share, bookmark, hide, or uninstall in
	 * sequence. The caller has already checked that more than one app is selected.
	 */
	public void launchQuickActionSelectedOptions(View v) {
		final QuickAction mQuickAction;
		String itemsOptions[];

		itemsOptions = new String[] { getString(R.string.unselect_all),/* 0 */
				getString(R.string.share_all),/* 1 */
				getString(R.string.bookmark_all),/* 2 */
				getString(R.string.hide),/* 3 */
				getString(R.string.uninstall) };/* 4 */

		ActionItem addAction0 = new ActionItem(0, itemsOptions[0]);
		ActionItem addAction1 = new ActionItem(1, itemsOptions[1]);
		ActionItem addAction2 = new ActionItem(2, itemsOptions[2]);
		ActionItem addAction3 = new ActionItem(3, itemsOptions[3]);
		ActionItem addAction4 = new ActionItem(4, itemsOptions[4]);

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(addAction0);
		mQuickAction.addActionItem(addAction1);
		mQuickAction.addActionItem(addAction2);
		mQuickAction.addActionItem(addAction3);
		mQuickAction.addActionItem(addAction4);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,int actionId) {
						switch (pos) {
							case 0: // unselect all
								Arrays.fill(list_selected_apps, false);
								imgAdapter.notifyDataSetChanged();
								break;
							case 1:// share selected apps
								String appsStr = "\n";
								int nbApps = list_selected_apps.length;
								int iter = 0;
								// iter counts only the selected apps, so the shared lines are
								// numbered 0, 1, 2 without gaps.
								for (int i = 0; i < nbApps; i++) {
									boolean selected = list_selected_apps[i];
									if (selected) {
										appsStr += "("+ String.valueOf(iter)+ "):"+ list_name.get(i)+ " ~ "+ marketStr+ list_packageName.get(i) + "\n";
										iter++;
									}
								}
								launchShareApps(appsStr);
	
								break;
							case 2: // bookmark selected apps
								int touche = 0;
								String req = "";
	
								// Loops over the list size while it indexes the selection flags,
								// so it relies on loadIconsTask having made one flag per grid row.
								int nbAppsF = list_activityname.size();
								for (int i = 0; i < nbAppsF; i++) {
									boolean selected = list_selected_apps[i];
	
									if (selected) {
										if (touche == 0) {
											req = "activityname='"+ list_activityname.get(i)+ "'";
										} else {
											req += " OR activityname='"+ list_activityname.get(i)+ "'";
										}
										touche = 1;
									}
								}
	
								if (!req.equals("")) {
									ContentValues args = new ContentValues();
									args.put("state_bookmarked",Integer.valueOf(1));
									if (!mDbHelper.isOpen()) {
										mDbHelper.open();
									}
									mDbHelper.updateApps(req, args);
	
									updateDbData = true;
									initDb();
								}
								break;
							case 3: // hide selected apps
								touche = 0;
								req = "";
								int nbApps1 = list_selected_apps.length;
								for (int i = 0; i < nbApps1; i++) {
									boolean selected = list_selected_apps[i];

									if (selected) {
										if (touche == 0) {
											req = "activityname='"+ list_activityname.get(i)+ "'";
										} else {
											req += " OR activityname='"+ list_activityname.get(i)+ "'";
										}
										touche = 1;
									}
								}
	
								if (!req.equals("")) {
									ContentValues args = new ContentValues();
									args.put("state_hidden",Integer.valueOf(1));
									if (!mDbHelper.isOpen()) {
										mDbHelper.open();
									}
									mDbHelper.updateApps(req, args);
									updateDbData = true;
									initDb();
								}
								break;
							case 4: // uninstall selected apps
								// Queues the selected package names in grid order and stores the
								// batch size. Only the first uninstall starts here; each result
								// starts the next one.
								list_to_uninstall = new ArrayList<String>();
								int nbApps2 = list_selected_apps.length;
	
								for (int i = 0; i < nbApps2; i++) {
									boolean selected = list_selected_apps[i];
									if (selected) {
										list_to_uninstall.add(list_packageName.get(i));
									}
								}
	
								SharedPreferences.Editor prefsEditor = appPrefs.edit();
								prefsEditor.putInt("list_to_uninstall",list_to_uninstall.size());
								prefsEditor.commit();
								launchUninstall(list_to_uninstall.get(0));
	
								break;
						}
					}
				});

		mQuickAction.show(v);
		mQuickAction.setAnimStyle(5);
	}

	/**
	 * Popup with share, rate and the publisher's other apps, opened from the menu item labelled
	 * about.
	 */
	public void launchQuickActionAbout(View v) {
		final QuickAction mQuickAction;
		String itemsOptions[];

		itemsOptions = new String[] { getString(R.string.share_app),// 0
				getString(R.string.rate_app),// 1
				getString(R.string.other_apps)//2
		};
		
		ActionItem addAction0 = new ActionItem(0, itemsOptions[0],getResources().getDrawable(android.R.drawable.ic_menu_share));
		ActionItem addAction1 = new ActionItem(1, itemsOptions[1],getResources().getDrawable(R.drawable.star_big_on));
		ActionItem addAction2 = new ActionItem(2, itemsOptions[2],getResources().getDrawable(R.drawable.icon_market_menu_tiny));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(addAction0);
		mQuickAction.addActionItem(addAction1);
		mQuickAction.addActionItem(addAction2);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (pos) {
					case 0:
						launchShareGridApps();
						break;
					case 1:
						launchMarket(pnAppsBeam);
						break;
					case 2:
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(publisherStr));
						startActivity(intent);
						break;
				}

			}
		});

		mQuickAction.show(v);
		mQuickAction.setAnimStyle(5);
	}

	private boolean launchShareApps(String myText) {
		Intent iMail = new Intent(Intent.ACTION_SEND);
		iMail.setType("text/*");
		iMail.putExtra(Intent.EXTRA_TEXT, myText);
		iMail.putExtra("sms_body", myText);
		iMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_msg_mail));
		startActivity(Intent.createChooser(iMail, getString(R.string.share)));
		return true;

	} 

	/**
	 * Per-app popup. It returns silently if the package is no longer installed, and it shows
	 * nothing while the selection array is empty during a load. The menu shows the first 5
	 * characters of the label ("Calculator" becomes "Calcu"). When more than one app is selected,
	 * a tenth sticky item opens the selection options.
	 */
	public void launchQuickAction(final View v, final int position) {
		final String pn = list_packageName.get(position);
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(pn,PackageManager.GET_META_DATA); // test
																							// if
																							// package
																							// exists
		} catch (NameNotFoundException e1) {
			Log.i(TAG, "############# app not found !");
			return;
		}
		final String nom = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		String nom_t = nom;
		if (nom.length() > 5) {
			nom_t = nom.substring(0, 5);
		}
		int count = 0;
		String bookmark;
		String selectApp = getString(R.string.select);

		if (position < list_selected_apps.length) {
			final boolean appSelected = list_selected_apps[position];

			if (appSelected) {
				selectApp = getString(R.string.unselect);
			}
			bookmark = getString(R.string.bookmark);
			boolean appBookmarked_temp = false;
			// The bookmark state comes from the preference string of the last load, so the item
			// reads Unbookmark and shows a filled star for bookmarked apps.
			String list_bookmarked_str = appPrefs.getString("list_bookmarked", "");
			if (list_bookmarked_str.contains(list_activityname.get(position))) {
				appBookmarked_temp = true;
				bookmark = getString(R.string.unbookmark);
			}
			final boolean appBookmarked = appBookmarked_temp;
			final QuickAction mQuickAction;
			String items[];

			items = new String[] { getString(R.string.launch) + " \"" + nom_t+ "..\"",
					getString(R.string.share),
					getString(R.string.rate),
					bookmark,
					getString(R.string.search_web),
					getString(R.string.info),
					getString(R.string.uninstall),
					getString(R.string.hide),
					selectApp
			};
			for (boolean selected : list_selected_apps) {// nb apps selected
				if (selected) {
					count++;
				}
			}
			if (count > 1) {
				items = new String[items.length + 1];
				items[0] = getString(R.string.launch) + " \"" + nom_t+ "..\"";
				items[1] = getString(R.string.share);
				items[2] = getString(R.string.rate);
				items[3] = bookmark;
				items[4] = getString(R.string.search_web);
				items[5] = getString(R.string.info); // infos about app
				items[6] = getString(R.string.uninstall);
				items[7] = getString(R.string.hide);
				items[8] = selectApp;
				items[9] = getString(R.string.options_selected);
			}

			ActionItem addAction0 = new ActionItem(0, items[0],getResources().getDrawable(android.R.drawable.ic_media_play));
			ActionItem addAction1 = new ActionItem(1, items[1],getResources().getDrawable(android.R.drawable.ic_menu_share));
			ActionItem addAction2 = new ActionItem(2, items[2],getResources().getDrawable(R.drawable.icon_market_menu_pressed));
			ActionItem addAction3 = new ActionItem(3, items[3],getResources().getDrawable(android.R.drawable.star_big_off));
			ActionItem addAction4 = new ActionItem(4, items[4],getResources().getDrawable(android.R.drawable.ic_menu_mapmode));
			ActionItem addAction5 = new ActionItem(5, items[5],getResources().getDrawable(android.R.drawable.ic_menu_info_details));
			ActionItem addAction6 = new ActionItem(6, items[6],getResources().getDrawable(android.R.drawable.ic_menu_delete));
			ActionItem addAction7 = new ActionItem(7, items[7],getResources().getDrawable(R.drawable.icon_hidden));

			ActionItem addAction8 = new ActionItem(8, items[8],getResources().getDrawable(R.drawable.checkbox_off_background));

			if (appSelected) {
				addAction8.setIcon(getResources().getDrawable(R.drawable.checkbox_on_background));
			}
			if (appBookmarked) {
				addAction3.setIcon(getResources().getDrawable(android.R.drawable.star_big_on));
			}

			mQuickAction = new QuickAction(this);
			mQuickAction.addActionItem(addAction0);
			mQuickAction.addActionItem(addAction1);
			mQuickAction.addActionItem(addAction2);
			mQuickAction.addActionItem(addAction3);
			mQuickAction.addActionItem(addAction4);
			mQuickAction.addActionItem(addAction5);
			mQuickAction.addActionItem(addAction6);
			mQuickAction.addActionItem(addAction7);
			mQuickAction.addActionItem(addAction8);
			if (count > 1) {// nb apps selected
				ActionItem addAction9 = new ActionItem(9, items[9],getResources().getDrawable(android.R.drawable.ic_menu_preferences));
				addAction9.setSticky(true);
				mQuickAction.addActionItem(addAction9);
			}

			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {
							// Kept so that the select item can change its own checkbox icon while
							// the popup stays on screen.
							final ActionItem actionItem = mQuickAction.getActionItem(pos);

							switch (pos) {
								case 0:// launch app
									launchApp(pn, position);
									break;
								case 1: // share
									String myText = "\n" + nom+ ": " + marketStr + pn;
	
									launchShareApps(myText);
									break;
								case 2: // rate app
									launchMarket(pn); 
									break;
								case 3:
									/* bookmark/unbookmark app */
									String req1 = "activityname='"+ list_activityname.get(position) + "'";
	
									if (!req1.equals("")) {
										ContentValues args = new ContentValues();
										// Writes the opposite of the bookmark state captured when
										// the popup was built, then reloads so the star and the
										// grid order change.
										if (appBookmarked) {
											args.put("state_bookmarked",Integer.valueOf(0));
										} else {
											args.put("state_bookmarked",Integer.valueOf(1));
										}
										if (!mDbHelper.isOpen()) {
											mDbHelper.open();
										}
										mDbHelper.updateApps(req1, args);
										updateDbData = true;
										initDb();
									}
									break;
								case 4:// search app
									Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
									search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									search.putExtra(SearchManager.QUERY, "android, \"" + nom+ "\"");
									startActivity(search);
									break;
								case 5:// app info
									Intent intent = new Intent();
									int apiLevel = Build.VERSION.SDK_INT;
									// From API 9 the app details screen opens through the settings
									// action with a package URI. Before that, the installed-app
									// details activity opens directly, with the package under
									// "pkg" on API 8 and under the older extra key otherwise.
									if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // above 2.3
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", pn, null);
										intent.setData(uri);
									} else { // below 2.3
										final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
	
										intent.setAction(Intent.ACTION_VIEW);
										intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
										intent.putExtra(appPkgName, pn);
									}
									startActivity(intent);
									break;
								case 6: // uninstall
									Uri packageURI = Uri.parse("package:" + pn);
									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
									// A single uninstall is started without a result code, so it
									// does not touch the batch queue or trigger a reload.
									startActivity(uninstallIntent);
									break;
								case 7: // hide app
									/* hidden apps */
									String req = "activityname='"+ list_activityname.get(position) + "'";
									ContentValues args = new ContentValues();
									args.put("state_hidden",Integer.valueOf(1));
									if (!mDbHelper.isOpen()) {
										mDbHelper.open();
									}
									mDbHelper.updateApps(req, args);
									updateDbData = true;
									initDb();
	
									break;
								case 8:// select app
									// The selection state captured when the popup opened decides
									// the direction of the toggle. The counter is clamped so that
									// it stays between 0 and the number of cells.
									if (!appSelected) {
										list_selected_apps[position] = true;
										nbAppsSelected++;
										int nbApps = list_selected_apps.length;
										if (nbAppsSelected > nbApps) {
											nbAppsSelected = nbApps;
										}
	
										actionItem.setIcon(getResources().getDrawable(R.drawable.checkbox_on_background));
									} else {
										list_selected_apps[position] = false;
										nbAppsSelected--;
										if (nbAppsSelected < 0) {
											nbAppsSelected = 0;
										}
										actionItem.setIcon(getResources().getDrawable(R.drawable.checkbox_off_background));
									}
									imgAdapter.notifyDataSetChanged();
									break;
								case 9:
									launchQuickActionSelectedOptions(v);
									break;
							}
						}
					});

			mQuickAction.show(v);
			mQuickAction.setAnimStyle(4);
		}

	}

	/**
	 * getActiveNetworkInfo returns null when no network is active. The exception that follows is
	 * caught, and the method reports offline.
	 */
	public boolean isOnline() {
		boolean connected;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			connected = cm.getActiveNetworkInfo().isConnected();
		} catch (Exception e) {
			Log.i(TAG,"Online check error ########################################:");
			connected = false;
		}
		return connected;
	}

	/**
	 * Returns the body stream only for an HTTP 200 reply. It returns null when offline, on any
	 * other status or on a connection error, and throws only when the URL is not HTTP. The connect
	 * timeout is 2000 ms, and the content length, −1 when unknown, is kept for the progress
	 * dialog.
	 */
	private InputStream OpenHttpConnection(String urlString)
			throws IOException {
		InputStream in = null;

		if (!isOnline()) {
			Log.i(TAG, "not online !");
		} else {
			int response = -1;
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			if (!(conn instanceof HttpURLConnection)) {
				throw new IOException("Not an HTTP connection");
			}
			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setConnectTimeout(2000);

				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.connect();

				totalSizeTemp = conn.getContentLength();
				response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
				}

			} catch (Exception ex) {
				Log.i(TAG, "connection error ....");
			}
		}
		return in;
	}

	/**
	 * For a shortcut-creation intent, it asks mHandler, which belongs to the main thread, to show
	 * the chooser, because dialogs must be shown from the UI thread. For an intent that carries a
	 * shortcut id, it restarts the activity with that id and finishes this one.
	 */
	public void startService() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Intent receivedIntent = getIntent();
				String receivedAction = receivedIntent.getAction();
				String receivedId = null;
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					receivedId = extras.getString("appsbeam_shortcut_id");
				}
				// see which of the two start cases happened
				if (receivedAction != null
						&& receivedAction
								.equals(Intent.ACTION_CREATE_SHORTCUT)) {
					// creating the app shortcut
					mHandler.sendEmptyMessage(1);

				} else if (receivedId != null) {
					// launching from a shortcut
					Intent relaunchIntent = new Intent(main_apps_fill.this,main_apps_fill.class);
					relaunchIntent.putExtra("appsbeam_shortcut_id", receivedId);
					startActivity(relaunchIntent);
					finish();
				}
			}
		});
		t.start();
	}

	/**
	 * Shows the shortcut chooser dialog
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showDialog(1);
					break;
			}
		}
	};

	/**
	 * Returns the shortcut to the launcher. The inner intent reopens this activity with the id
	 * that onCreate reads back. Each known id gets its own name and icon, and the activity
	 * finishes right after setting the result.
	 */
	void saveShortcut(String id) {
		Intent shortcutIntent = new Intent(main_apps_fill.this,main_apps_fill.class);
		shortcutIntent.putExtra("appsbeam_shortcut_id", id);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		if (id.equals("launch_random_app")) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.launch_random_app));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(main_apps_fill.this,R.drawable.icon_shortcut_random_app));
		} else if (id.equals("launch_random_app_bookmarked")) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.launch_random_app_bookmarked));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(main_apps_fill.this,R.drawable.icon_shortcut_random_app_bookmarked));
		} else if (id.equals("launch_bookmarked_app")) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.shortcut_bookmarked_app));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(main_apps_fill.this,R.drawable.icon_shortcut_bookmarked_app));
		} else if (id.equals("launch_random_market")) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.launch_random_market));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(main_apps_fill.this,R.drawable.icon_shortcut_random_market));
		}

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Removing the pending runnable before posting again means repeated taps within 5 s restart
	 * the delay instead of queuing more ads. While an ad is displayed, further taps do nothing.
	 * Passing false hides it at once. adView must not be null, so this is only called when there
	 * is no key.
	 */
	private boolean showAds(boolean choix) {
		if (choix) {
			if (!ad_displayed) {
				adView.removeCallbacks(runnableAdLayout);
				adView.postDelayed(runnableAdLayout, 5000);

			}
		} else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
			ad_displayed = false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (quitApp) {
				finish();
			} else {
				quitApp = true;
				Toast.makeText(this, getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int iconSizeFav = 0;
		switch (id) {
			case 0:
				boolean showListFav = initDataFav();
				if (showListFav) {
					/* grid view fav */
					iconSizeFav = appPrefs.getInt("iconSizeFav", imgWidth);
					gridViewFav.setColumnWidth(getDip(iconSizeFav));
					gridViewFav.setAdapter(imgAdapterFav);
					imgAdapterFav.notifyDataSetChanged();

					builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setView(layoutFav);
					builder.create();
				}
				break;
		}
	}

	/**
	 * Binds the grid by position from the static lists. The icon is loaded asynchronously from the
	 * icon cache and sized to imgWidth dp, with an optional label, the selection colour and a star
	 * for bookmarked apps.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context context;

		public ImageAdapter(Context c) {
			this.context = c;
		}

		@Override
		public int getCount() {
			int nb = 0;
			if (list_activityname != null) {
				nb = list_activityname.size();
			}
			return nb;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View cv = convertView;
			ViewHolderAppInfo holder;

			if (cv == null) {
				cv = getLayoutInflater().inflate(R.layout.layout_data_image,parent, false);
				holder = new ViewHolderAppInfo();
				holder.layout = cv.findViewById(R.id.relativeLayoutImage);
				holder.layoutStats = cv.findViewById(R.id.layoutStats);

				holder.imgTitre = (ImageView) cv.findViewById(R.id.imgTitreRes);
				holder.imgTitreStar = (ImageView) cv.findViewById(R.id.imgTitreStar);
				holder.txtLabel = (TextView) cv.findViewById(R.id.txtLabel);

				cv.setTag(holder);
			} else {
				holder = (ViewHolderAppInfo) cv.getTag();
			}

			// These lists are swapped only on the UI thread, and getCount reads the same list, so
			// position stays in range during binding.
			String activityname_icon = list_activityname.get(position);
			String pn_icon = list_packageName.get(position);
			boolean appSelected = false;
			if (position < list_selected_apps.length) {
				appSelected = list_selected_apps[position];
			}

			RelativeLayout.LayoutParams paramsImgTitre = new RelativeLayout.LayoutParams(
					getDip(imgWidth), getDip(imgWidth)); // h,w
			paramsImgTitre.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsImgTitre.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			holder.imgTitre.setLayoutParams(paramsImgTitre); // h,w

			boolean showStatsPanel = false;

			String name_img = pn_icon + "_" + activityname_icon;

			/* image loading */
			File f = new File(fdirLdpi, "/" + name_img + ".png");
			// The file URI goes through the image loader, which decodes the icon off the UI thread
			// and caches it. A missing file shows the failure drawable.
			mImageLoader.displayImage("file://"+f.toString(), holder.imgTitre,uil_options);

			if (showAppsLabel) {
				RelativeLayout.LayoutParams paramsImgTextLabel = new RelativeLayout.LayoutParams(
						getDip(imgWidth), RelativeLayout.LayoutParams.WRAP_CONTENT); // h,w
				paramsImgTextLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsImgTextLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.txtLabel.setVisibility(View.VISIBLE);

				holder.txtLabel.setLayoutParams(paramsImgTextLabel); // h,w
				// The text size scales with the icon: a 40 dp icon gets 10 sp text. Labels are cut
				// to 5 characters.
				holder.txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,imgWidth / 4);
				holder.txtLabel.setGravity(Gravity.CENTER);
				String label = list_name.get(position);
				if (label.length() > 5) {
					label = label.substring(0, 5);
				}
				holder.txtLabel.setText(label);
			} else {
				holder.txtLabel.setVisibility(View.GONE);
			}

			if (appSelected) {
				holder.layout.setBackgroundColor(colorSelection);
			} else {
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			}

			/* bookmarked panel */
			String list_bookmarked_str = appPrefs.getString("list_bookmarked","");
			// The substring match against the saved bookmark names decides the star, which is
			// drawn at half the icon size: 20 dp for a 40 dp icon. The stats panel is shown only
			// together with the star.
			if (list_bookmarked_str.contains(activityname_icon)) {
				showStatsPanel = true;
				RelativeLayout.LayoutParams paramsImgTitreStar = new RelativeLayout.LayoutParams(getDip(imgWidth / 2),getDip(imgWidth / 2)); // h,w
				paramsImgTitreStar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				paramsImgTitreStar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.imgTitreStar.setLayoutParams(paramsImgTitreStar); // h,w
				holder.imgTitreStar.setVisibility(View.VISIBLE);
			} else {
				holder.imgTitreStar.setVisibility(View.GONE);
			}

			RelativeLayout.LayoutParams paramsImgLayoutStats = new RelativeLayout.LayoutParams(getDip(imgWidth), RelativeLayout.LayoutParams.WRAP_CONTENT); // h,w
			paramsImgLayoutStats.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsImgLayoutStats.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.layoutStats.setLayoutParams(paramsImgLayoutStats); // h,w

			if (showStatsPanel) {
				holder.layoutStats.setVisibility(View.VISIBLE);
			} else {
				holder.layoutStats.setVisibility(View.GONE);
			}
			return cv;
		}
	}

	// fav
	public class ImageAdapterFav extends BaseAdapter {
		private Context context;
		private Rect mOldBounds = new Rect();
		private int px;

		public ImageAdapterFav(Context c) {
			this.context = c;
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,imgWidth, getResources().getDisplayMetrics());
		}

		@Override
		public int getCount() {
			int nb = 0;
			if (list_bookmarked != null) {
				nb = list_bookmarked.size();
			}
			return nb;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View cv = convertView;
			ViewHolderAppInfo holder;
			if (cv == null) {
				cv = getLayoutInflater().inflate(R.layout.layout_data_image,
						parent, false);
				holder = new ViewHolderAppInfo();

				holder.layout = cv.findViewById(R.id.relativeLayoutImage);
				holder.imgTitre = (ImageView) cv.findViewById(R.id.imgTitreRes);
				holder.imgTitre.setLayoutParams(new RelativeLayout.LayoutParams(
						px, px));
				cv.setTag(holder);
			} else {
				holder = (ViewHolderAppInfo) cv.getTag();
			}

			// The size is read again on every bind, so it overrides the size px that was set when
			// the cell was created.
			int iconSizeFav = appPrefs.getInt("iconSizeFav", imgWidth);

			holder.imgTitre.setLayoutParams(new RelativeLayout.LayoutParams(
					getDip(iconSizeFav), getDip(iconSizeFav)));

			String activityname_icon = list_bookmarked_activityname.get(position);
			String pn_icon = list_bookmarked_packagename.get(position);
			Bitmap bmVignette = null;

			boolean loadedOk = false;

			if (!loadedOk) {
				/* icon from the icons directory */
				bmVignette = getVignette(pn_icon + "_" + activityname_icon);
			}
			if (bmVignette != null) {
				holder.imgTitre.setImageBitmap(bmVignette);
			} else {
					holder.imgTitre.setImageResource(getResources().getIdentifier("icon_unavailable","drawable", "com.velvoria.gridapps"));
			}

			/* handling onClick & onLongClick events */
			holder.imgTitre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchAppFav(list_bookmarked_packagename.get(position),list_bookmarked_activityname.get(position));
				}
			});

			holder.imgTitre.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					launchQuickActionFav(v, position);
					return true;
				}
			});
			return cv;
		}

	}

	/**
	 * Adapter for the background chooser, with 60 dp cells and labels cut to 7 characters. A tap
	 * decodes the file, tiles it over the main layout and saves its name as the background that
	 * onCreate restores.
	 */
	public class ImageAdapterBg extends BaseAdapter {
		private Context context;
		private int px;

		public ImageAdapterBg(Context c) {
			this.context = c;

			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					60, getResources().getDisplayMetrics());
		}

		@Override
		public int getCount() {
			int nb = 0;
			if (list_background_name != null) {
				nb = list_background_name.size();

			}
			return nb;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View cv = convertView;
			ViewHolder holder;
			if (cv == null) {
				cv = getLayoutInflater().inflate(R.layout.layout_data_image, parent, false);
				holder = new ViewHolder();
				holder.layout = cv.findViewById(R.id.relativeLayoutImage);
				holder.imgTitre = (ImageView) cv.findViewById(R.id.imgTitreRes);
				holder.txtLabel = (TextView) cv.findViewById(R.id.txtLabel);

				/* init */
				RelativeLayout.LayoutParams paramsImgTextLabel = new RelativeLayout.LayoutParams(px,RelativeLayout.LayoutParams.WRAP_CONTENT); // h,w
				paramsImgTextLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsImgTextLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.txtLabel.setVisibility(View.VISIBLE);

				holder.txtLabel.setLayoutParams(paramsImgTextLabel); // h,w
				holder.txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.txtLabel.setGravity(Gravity.CENTER);

				holder.imgTitre.setLayoutParams(new RelativeLayout.LayoutParams(
						px, px));
				cv.setTag(holder);
			} else {
				holder = (ViewHolder) cv.getTag();
			}

			String name_img = list_background_name.get(position);
			File f = new File(fdirBackground, "/" + name_img);
			mImageLoader.displayImage("file://" + f.toString(), holder.imgTitre,uil_options);

			String nom = name_img;
			if (name_img.length() > 7) {
				nom = name_img.substring(0, 7);
			}
			holder.txtLabel.setText(nom);
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputStream in = null;
					BitmapDrawable tiledBm;

					Bitmap bm = null;
					String nom_img;
					File f = new File(fdirBackground, "/" + list_background_name.get(position));

					try {
						if (!f.exists()) {
							Toast.makeText(main_apps_fill.this,getString(R.string.msg_wallpaper_error),Toast.LENGTH_SHORT).show();
						} else {
								BitmapFactory.Options o2 = new BitmapFactory.Options();
								o2.inPreferredConfig = Bitmap.Config.RGB_565;
								o2.inSampleSize = 1;
								o2.inTempStorage = new byte[8092]; 

								in = new FileInputStream(f);
								bm = BitmapFactory.decodeStream(in, null, o2);
								in.close();

								if (bm != null) {

									tiledBm = new BitmapDrawable(bm);
									tiledBm.setTileModeX(Shader.TileMode.REPEAT);
									tiledBm.setTileModeY(Shader.TileMode.REPEAT);

									/* set image as background */
									WallpaperManager
											.getInstance(main_apps_fill.this);
									layoutMain.setBackgroundColor(Color.TRANSPARENT);
									layoutMain.setBackgroundDrawable(tiledBm);
									nom_img = list_background_name.get(position);

									SharedPreferences.Editor prefsEditor = appPrefs
											.edit();
									prefsEditor.putString(
											"appsbeam_background", nom_img);
									prefsEditor.commit();
								}

								Toast.makeText(main_apps_fill.this,
										getString(R.string.msg_wallpaper_ok),
										Toast.LENGTH_SHORT).show();
							
						}
					} catch (IOException e) {
						Log.i(TAG, "##### image error...:" + e.toString());
						Toast.makeText(main_apps_fill.this,
								getString(R.string.msg_wallpaper_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			cv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			return cv;
		}

	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String pn;
		switch (requestCode) {
			case CODE_PREFS :
				boolean orderedList = appPrefs.getBoolean("orderedList", true);
				boolean changeColor = appPrefs.getBoolean("changeColor", false);

				int bgColor = appPrefs.getInt("bgColor",Color.parseColor("#FFFFFF"));

				boolean mainFullscreen = appPrefs.getBoolean("mainFullscreen",true);
				boolean addViewBookmarked = appPrefs.getBoolean("addViewBookmarked",true);
				boolean showAppsLabel = appPrefs.getBoolean("showAppsLabel",false);

				boolean showAppsLabel_backup = appPrefs.getBoolean("showAppsLabel_backup", false);
				boolean addViewBookmarked_backup = appPrefs.getBoolean("addViewBookmarked_backup", true);
				boolean mainFullscreen_backup = appPrefs.getBoolean("mainFullscreen_backup", true);
				boolean orderedList_backup = appPrefs.getBoolean("orderedList_backup", true);
				boolean changeColor_backup = appPrefs.getBoolean("changeColor_backup", false);
				int bgColor_backup = appPrefs.getInt("bgColor_backup",Color.parseColor("#FFFFFF"));

				boolean launchInit = false;
				if (showAppsLabel != showAppsLabel_backup) {
					launchInit = true;
				}
				if (addViewBookmarked != addViewBookmarked_backup) {
					launchInit = true;
				}
				if (orderedList != orderedList_backup) {
					launchInit = true;
				}

				/* fullscreen option */
				if (mainFullscreen) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // disable
																						// status
																						// bar
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // enable
																					// status
																					// bar
				} else {
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // enable
																					// status
																					// bar
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN); // disable
																			// status
																			// bar
				}

				// Toggling changeColor applies the chosen colour or falls back to white. If the
				// toggle is unchanged, a new colour alone is applied.
				if (changeColor != changeColor_backup) {
					if (changeColor) {
						layoutMain.setBackgroundColor(bgColor);
					} else {
						layoutMain.setBackgroundColor(Color.WHITE);
					}
				} else if (bgColor != bgColor_backup) {
					layoutMain.setBackgroundColor(bgColor);
				}
				getPrefs();
				if (launchInit) {
					initDb();
				}
				break;
			case CODE_BATCH_UNINSTALL:
				// Each result removes the head of the queue, whatever the user chose, and starts
				// the next uninstall. With a, b and c queued, the first result starts b, the
				// second starts c, and the third reloads the grid from the database.
				int nbUninstall = list_to_uninstall.size();
				if (nbUninstall > 0) {
					list_to_uninstall.remove(0);
					nbUninstall = list_to_uninstall.size();
				}
				if (nbUninstall > 0) {
					pn = list_to_uninstall.get(0);
					launchUninstall(pn);
				} else {
					updateDbData = true;
					initDb();
				}
				break;
		}
	}

	/**
	 * Lists the .jpg and .png files of the background directory in sorted order. It returns −1
	 * when storage is not available or the directory cannot be listed. onPostExecute then closes
	 * the spinner and opens the chooser or shows an error toast.
	 */
	private class loadBackgroundTask extends AsyncTask<String, Integer, Long> {
		Long result;

		@Override
		protected Long doInBackground(String... strAsync) {
			result = 0L;
			String[] fileNames;
			if (!mExternalStorageAvailable) {
				result = -1L;
			} else {
				fileNames = fdirBackground.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jpg") || name.endsWith(".png");
					}
				});
				int size = 0;
				if (fileNames != null) {
					size = fileNames.length;
					list_background_name = new ArrayList<String>();

					Arrays.sort(fileNames);
					// Arrays.asList gives a fixed-size list backed by the sorted array, which the
					// background adapter only reads.
					list_background_name = Arrays.asList(fileNames);

				} else {
					Log.i(TAG, "############## list file null ...");
					result = -1L;
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			dismissDialog(2);
			if (result == -1L) {
				Toast.makeText(main_apps_fill.this,
						getString(R.string.error), Toast.LENGTH_SHORT)
						.show();
			} else {
				showDialog(3);
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog(2);
		}

	}

	/**
	 * Runs after each load. If the number of launcher activities differs from the row count saved
	 * by the loader, it rebuilds the database and starts a new load. Otherwise it prepares one
	 * false flag per grid row.
	 */
	private class loadIconsTask extends AsyncTask<String, Integer, Long> {
		Long result;
		private boolean[] list_selected_apps_temp = new boolean[0];

		@Override
		protected Long doInBackground(String... strAsync) {
			result = 0L;

			int n = list_name_img.size();
			try {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> packs_temp = getPackageManager().queryIntentActivities(mainIntent, 0);
				int nb = packs_temp.size();

				int nb2 = appPrefs.getInt("nbApps_bu", 0);
				if (nb != nb2) { // installed apps changed: rebuild the list
					publishProgress(0);
					createApps();
					initDb();
				} else {
					list_selected_apps_temp = new boolean[list_activityname.size()];
					Arrays.fill(list_selected_apps_temp, false); 
				}

			} catch (Exception e) {
				result = 0L;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Toast.makeText(main_apps_fill.this, getString(R.string.update_appslist), Toast.LENGTH_SHORT).show(); 
			progressDialogBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Long result) { 
			progressDialogBar.setVisibility(View.GONE);
			if (result != -1l) {
				// After a rebuild the temporary array stays zero-length, so the grid has no
				// selection until the next load's task runs.
				list_selected_apps = list_selected_apps_temp;
				
				imgAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}
	
	/**
	 * Downloads the background archive into a temp folder, shows its progress in kilobytes, and
	 * unpacks it under fdirAppsBeam. It removes the archive in onPostExecute and lists the
	 * backgrounds again after a success.
	 */
	private class dlBgTask extends AsyncTask<String, Integer, Long> {
		Long result;
		private File fzipBg = null;

		@Override
		protected Long doInBackground(String... strAsync) {
			result = 0L;
			if (isOnline()) {
				InputStream is = null;
				File fdirTemp = null;

				fdirTemp = new File(fdirAppsBeam, "/temp");

				if (!fdirTemp.exists()) {
					fdirTemp.mkdirs();
				}
				FileOutputStream out = null;
				String urlToDownload = "";
				fzipBg = null;
				byte[] buffer = null;

				try {
					long downloadedSize = 0;

					fzipBg = new File(fdirTemp, "/background.zip");
					urlToDownload = urlArchives + "/background.zip";
					is = OpenHttpConnection(urlToDownload);
					if (is == null) {
						return -1L;
					}

					out = new FileOutputStream(fzipBg);

					int totalSize = is.available();
					// The maximum is set in kilobytes: a 2,097,152-byte archive gives 2048. An
					// unknown length of −1 gives 0.
					progressDialogData.setMax((int) (totalSizeTemp / 1024.0f));

					int percent = 0;
					buffer = new byte[4096];
					int bufferLength = 0;

					while ((bufferLength = is.read(buffer)) > 0) {
						out.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						percent = (int) ((downloadedSize / (double) totalSize) * 100);
						// Progress is reported in whole kilobytes, so 10,240 bytes read shows as
						// 10.
						publishProgress((int) (downloadedSize / 1024f));
					}
					////////////////// unzip
					try {
						out.flush(); 
						out.close();
						is.close();
						is = null;
						out = null;
					} catch (Exception e) {
						Log.i(TAG,"############## asynctask error arch");
					}
					String src = fzipBg.toString();
					String dest = fdirAppsBeam.toString();

					try {
						ZipInputStream zipinputstream = null;
						ZipEntry zipentry;
						FileInputStream fileInputStream = new FileInputStream(
								src);
						zipinputstream = new ZipInputStream(
								new BufferedInputStream(fileInputStream));

						int totalSize1 = fileInputStream.available();
						downloadedSize = 0;
						progressDialogData
								.setMax((int) (totalSize1 / 1024.0f));
						// An entry is written only if its canonical path lies strictly inside the
						// destination. For example, "../x.png" resolves beside the destination and
						// is skipped, and so is an entry that resolves to the destination itself.
						String destCanonical = new File(dest).getCanonicalPath();
						while ((zipentry = zipinputstream.getNextEntry()) != null) {
							String zipEntryName = zipentry.getName();

							File file = new File(dest + "/" + zipEntryName);
							boolean launchUnzipFile = file.getCanonicalPath()
									.startsWith(destCanonical + File.separator);
							if (!launchUnzipFile) {
								continue;
							}

							if (file.exists() && !file.isDirectory()) {
								downloadedSize += file.length();
							}
							if (launchUnzipFile) {
								if (zipentry.isDirectory()) {
									file.mkdirs();
								} else {
									int size;
									byte[] buffer1 = new byte[4096];

									FileOutputStream fileoutputstream = new FileOutputStream(
											file);
									BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
											fileoutputstream, buffer1.length);
									while ((size = zipinputstream.read(
											buffer1, 0, buffer1.length)) != -1) {
										bufferedoutputstream.write(buffer1,
												0, size);
										downloadedSize += size;
										publishProgress((int) (downloadedSize / 1024f));
									}

									bufferedoutputstream.flush();
									bufferedoutputstream.close();
								}
							}
						}

						zipinputstream.close();
						zipinputstream = null;
						fileInputStream = null;
					} catch (FileNotFoundException e) {
						Log.i(TAG,"############### errr filenotfound init thumbnails files 8765");
					}

				} catch (Exception e) {
					Log.i(TAG, "####################### Error dl archive 879:" + e.toString());
					result = -1L;
				}

			} else {
				result = -1L;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialogData.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Long arg0) {
			// Both progress dialogs are closed, and the archive is deleted after a success or a
			// failure.
			progressDialog.dismiss();
			progressDialogData.dismiss();
			if (fzipBg != null && fzipBg.exists()) {
				fzipBg.delete();
			}
			if (arg0 != -1l) {
				new loadBackgroundTask().execute(new String[] { "" });
			}
		}

		@Override
		protected void onPreExecute() {
			// Dialog 4 is shown after dialog 2, so the progress bar sits on top of the spinner.
			showDialog(2);
			showDialog(4); // progress
		}

	}

}
