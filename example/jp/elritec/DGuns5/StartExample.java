package jp.elritec.DGuns5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches DGuns5 under Robolectric and plays the host's part (the user grants the
 * storage permission, the main looper and background tasks run, the GL thread calls the renderer),
 * printing what the screen shows. Run by `mvn -q -Pstart test`; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Counts the dialogs already printed from getShownDialogs, so each dialog is printed once, in
	 * the order it was shown.
	 */
	private int shown = 0;
	/**
	 * The last message printed for each progress dialog; a progress line is printed only when that
	 * message changes.
	 */
	private final Map<Dialog, CharSequence> progressShown = new HashMap<>();

	/** Runs the main looper's messages one by one, printing each dialog as it opens or changes. */
	private void runMainLooper() {
		// Runs one task at a time, so a dialog that is shown and dismissed again between two tasks
		// is still printed.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			printDialogs();
		}
	}

	@Test
	public void start() throws Exception {
		DGuns5 activity = Robolectric.buildActivity(DGuns5.class).setup().get();
		System.out.println("title: " + activity.getTitle());
		printDialogs();

		// The user answers the permission dialog, and grants the permission.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(DGuns5.REQUEST_WRITE_PERMISSION,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		runMainLooper();

		// The unpacking runs in the background; the main looper runs until it has finished.
		for (int i = 0; i < 1000 && gInfo.UnZipExec != 0; i++) {
			Thread.sleep(10);
			runMainLooper();
		}

		// The GL thread: the surface comes, then frames.
		shdGLRenderer renderer = activity.m_Renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int i = 0; i < 8; i++) {
			renderer.onDrawFrame(null);
			runMainLooper();
		}
		System.out.println("screen: " + gInfo.screen_width + "x" + gInfo.screen_height);

		String[] files = activity.getFilesDir().list();
		// File.list gives no defined order; sorting keeps the printed list the same from run to
		// run.
		Arrays.sort(files);
		for (String name : files) {
			System.out.println("unpacked: " + name + " (" + new File(activity.getFilesDir(), name).length() + " bytes)");
		}
	}

	private void printDialogs() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog d : dialogs) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				CharSequence message = shadowOf((ProgressDialog) d).getMessage();
				// put returns the previous message, null the first time, so the first message and
				// every change are printed.
				if (!message.equals(progressShown.put(d, message))) System.out.println("progress: " + message);
			}
		}
		for (; shown < dialogs.size(); shown++) {
			Dialog d = dialogs.get(shown);
			if (!(d instanceof ProgressDialog)) {
				// Every dialog that is not a progress dialog is cast to AlertDialog; any other
				// kind throws ClassCastException here.
				System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
			}
		}
	}
}
