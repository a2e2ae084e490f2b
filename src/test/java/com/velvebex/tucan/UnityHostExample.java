/*
 * Plays Unity's side from the command line: the screenshot path and the choice come from system
 * properties, and Robolectric supplies the activity. After the dialog is answered, every visible
 * outcome is printed to standard output: the Unity log lines, the toast, the scan broadcasts and
 * the chooser.
 */
package com.velvebex.tucan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Unity's part: hands the plug-in the screenshot at -Dshot, picks the item at -Dpick (0 saves,
 * 1 shares; without it the dialog is cancelled), as a player's tap would, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		// Echoes Log output, including the UnityPlayer message lines, to standard output.
		ShadowLog.stream = System.out;
		new ShareScreenshot().showDialog(System.getProperty("shot"));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("Dialog: " + dialog.getTitle() + " " + Arrays.toString(dialog.getItems()));
		String pick = System.getProperty("pick");
		if (pick == null) {
			ShadowAlertDialog.getLatestAlertDialog().cancel();
		} else {
			// pick must parse as an integer, so a non-numeric value throws here.
			dialog.clickOnItem(Integer.parseInt(pick));
		}
		// Lets queued main-looper work, such as messages to Unity, finish before the results are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Each broadcast is taken as a media-scan request, and its file path is printed.
		for (Intent scan : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			System.out.println("Saved: " + scan.getData().getPath());
		}
		// Robolectric returns null when no activity was started, so the share line is then
		// skipped.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		if (chooser != null) {
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("Shared: " + send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}
}
