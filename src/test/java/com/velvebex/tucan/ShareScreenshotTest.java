/*
 * Drives ShareScreenshot inside a Robolectric activity. Each test opens the dialog on a new
 * temporary PNG and acts on it as a player would. It then checks what Android and Unity end up
 * seeing: for saving, the album file, the media-scan broadcast and the toast; for sharing, the
 * chooser; and in both cases, plus cancelling, the two Unity return messages.
 */
package com.velvebex.tucan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own freshly set-up activity
	 * and its own shot file.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private File shot;

	// Joins the plug-in as Unity does and opens the dialog on a fresh file.
	private ShadowAlertDialog open() throws Exception {
		shot = File.createTempFile("shot", ".png");
		// The activity is published where a Unity host would put it, before showDialog is called.
		UnityPlayer.currentActivity = activity;
		new ShareScreenshot().showDialog(shot.getPath());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void assertUnityTold() {
		// Running the main looper's queued work first lets messages posted there reach the log
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each entry is UnityPlayer's log line gameObject.methodName(message), and both order and
		// count must match exactly, so an extra or reordered message fails.
		assertEquals(Arrays.asList("ARCameraConfigurator.shareReturn()", "CatalogManager.shareReturn()"),
				ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).toList());
	}

	@Test
	public void dialogOffersSaveAndShareAndCancelReturns() throws Exception {
		ShadowAlertDialog dialog = open();
		assertEquals("Your screenshot", dialog.getTitle().toString());
		assertEquals("[Save to gallery, Share]", Arrays.toString(dialog.getItems()));
		// Cancelling the dialog itself, rather than clicking an item, must still send both return
		// messages.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertUnityTold();
	}

	@Test
	public void saveMovesFileIntoAlbum() throws Exception {
		open().clickOnItem(0);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tucan").listFiles();
		assertEquals(1, saved.length);
		// Expects IMG, eight digits, an underscore, six digits, an underscore and then the temp
		// file's own name, e.g. IMG12345678_123456_shot42.png.
		assertTrue(saved[0].getName().matches("IMG\\d{8}_\\d{6}_" + shot.getName()));
		assertFalse(shot.exists());
		// The first broadcast must be the media-scanner request for the moved file.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
		assertUnityTold();
	}

	@Test
	public void saveOfMissingFileFails() throws Exception {
		ShadowAlertDialog dialog = open();
		// Deleting after the dialog opens but before the click makes the save step meet a missing
		// file.
		shot.delete();
		dialog.clickOnItem(0);
		assertEquals("Screenshot could not be saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersFileToOtherApps() throws Exception {
		open().clickOnItem(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent inside EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertUnityTold();
	}
}
