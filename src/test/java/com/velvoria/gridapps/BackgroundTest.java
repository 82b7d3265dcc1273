/*
 * Covers the backgrounds dialog opened by menu entry 10. It lists the images in
 * velvoria/appsbeam/background on external storage; choosing one stores its name in
 * appsbeam_background and tiles it on layoutMain, and the positive button downloads a zip and
 * unpacks it there. Each download test points the JVM's HTTP proxy properties at a local address:
 * ArchivesServer serving a folder of images, a server answering with a hand-built zip, or a closed
 * port. Whatever server a test started is held in the field, and stopServer stops it after that
 * test.
 */
package com.velvoria.gridapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import downloads.ArchivesServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Choosing a background, and downloading them from the archives stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.Wallpapers.class)
public class BackgroundTest {

	/** Robolectric's own WallpaperManager shadow needs a class that SDK 35 lacks: the device's wallpapers stand here. */
	@Implements(WallpaperManager.class)
	public static class Wallpapers {
		@Implementation
		protected static WallpaperManager getInstance(Context context) {
			return null;
		}
	}

	/**
	 * Only the tests that start a server set this, so it stays null in the others and stopServer
	 * skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for exchanges still open.
			server.stop(0);
		}
	}

	/**
	 * The folder on external storage where the app keeps its backgrounds.
	 */
	private static File appsbeam(String path) {
		return new File(Environment.getExternalStorageDirectory(), "velvoria/appsbeam/" + path);
	}

	private static void writeImage(File file) throws IOException {
		// Parent folders are made first so the write does not fail on a missing directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 PNG is small but still a real image for the grid to list.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Sends the app's fixed archives address to a server on this machine, as a proxy does. */
	private void proxyTo(int port) {
		// These are the standard java.net proxy properties, set for the whole JVM, so plain HTTP
		// requests go to the local port whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The grid of the backgrounds dialog while it shows, else null. */
	private static GridView backgroundsGrid() {
		// Checking isShowing first makes a dismissed dialog read as null instead of as a stale
		// grid.
		return User.dialog().isShowing() ? (GridView) User.dialog().findViewById(R.id.gridViewBg) : null;
	}

	private static GridView backgroundsShown(main_apps_fill activity, int count) {
		User.menu(activity, 10);
		// The grid is awaited until its adapter holds count entries, because the dialog and its
		// list can appear a few looper passes after the click.
		Device.waitFor(() -> backgroundsGrid() != null && backgroundsGrid().getAdapter().getCount() == count);
		return backgroundsGrid();
	}

	/** Download, then wait for the backgrounds to be listed again. */
	private static void download() {
		// The positive button starts the download; afterwards the dialog's grid showing again
		// marks the end.
		User.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> backgroundsGrid() != null);
	}

	@Test
	public void chosenBackgroundTilesTheScreenUntilNoBackgroundIsChosen() throws Exception {
		main_apps_fill activity = Device.startWithApps().get();
		writeImage(appsbeam("background/blue.png"));
		// A non-image file in the same folder must not be listed, so the grid below holds 1.
		Files.write(appsbeam("background/notes.txt").toPath(), new byte[] { 1 });
		backgroundsShown(activity, 1).getChildAt(0).performClick();
		assertEquals("blue.png", Device.prefs().getString("appsbeam_background", ""));
		assertTrue(activity.findViewById(R.id.layoutMain).getBackground() instanceof BitmapDrawable);

		// A new launch reads the stored name and tiles the background again.
		main_apps_fill next = Device.launch(Device.launcherIntent(), 1).get();
		assertTrue(next.findViewById(R.id.layoutMain).getBackground() instanceof BitmapDrawable);
		backgroundsShown(next, 1);
		// The neutral button clears the choice. The default of x in the check proves the key now
		// holds an empty string rather than being missing.
		User.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		User.idle();
		assertEquals("", Device.prefs().getString("appsbeam_background", "x"));
		assertFalse(Device.launch(Device.launcherIntent(), 1).get().findViewById(R.id.layoutMain).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void backgroundsWithoutStorageGiveTheErrorToast() {
		// Launched without mountStorage, so the storage is not mounted and opening the backgrounds
		// gives the error toast.
		main_apps_fill activity = Device.launch(Device.launcherIntent(), 1).get();
		User.menu(activity, 10);
		Device.waitFor(() -> activity.getString(R.string.error).equals(User.toast()));
	}

	@Test
	public void downloadUnzipsTheArchiveIntoTheBackgroundsAndListsThem() throws Exception {
		File images = Files.createTempDirectory("archives").toFile();
		writeImage(new File(images, "red.png"));
		writeImage(new File(images, "green.png"));
		// Port 0 lets the server take any free port, which the proxy is then pointed at.
		server = ArchivesServer.start(images, 0);
		proxyTo(server.getAddress().getPort());
		main_apps_fill activity = Device.startWithApps().get();
		// No images exist yet, so the dialog lists none and offers the download.
		backgroundsShown(activity, 0);
		download();
		assertArrayEquals(new String[] { "green.png", "red.png" }, appsbeam("background").list((dir, name) -> name.endsWith(".png")));
		assertEquals(2, backgroundsGrid().getAdapter().getCount());
	}

	@Test
	public void downloadWithTheServerDownEndsWithoutImages() throws Exception {
		// Binding and then closing a socket yields a free loopback port with nothing listening on
		// it.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		proxyTo(closed.getLocalPort()); // nothing listens there
		main_apps_fill activity = Device.startWithApps().get();
		backgroundsShown(activity, 0);
		User.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// On a failed download the dialog closes, no image is written, and the activity keeps
		// running.
		Device.waitFor(() -> !User.dialog().isShowing());
		assertEquals(0, appsbeam("background").list().length);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unzipSkipsEntriesThatWouldLandOutsideTheAppsFolder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// One entry climbs out of the target folder with ../ and one stays inside it.
		for (String name : new String[] { "../outside.png", "background/inside.png" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(new byte[] { 1, 2, 3 });
			zip.closeEntry();
		}
		zip.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path is answered with the same zip, its length sent as the content length.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, bytes.size());
			bytes.writeTo(exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		proxyTo(server.getAddress().getPort());
		main_apps_fill activity = Device.startWithApps().get();
		backgroundsShown(activity, 0);
		download();
		assertTrue(appsbeam("background/inside.png").isFile());
		// The escaping entry would have landed at velvoria/appsbeam/../outside.png, beside the
		// apps folder rather than in it.
		assertFalse(appsbeam("../outside.png").exists());
	}
}
