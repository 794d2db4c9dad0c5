/*
 * Follows a cold start of DGuns5 from the storage-permission dialogs through unpacking to the
 * failing key check, plus the denial branches that ask again or quit. The first test runs
 * AsyncTask work inline and grants permission. It then checks the stamp file and unpacked sound
 * archives before the key-check error dialog finishes the activity. A relaunch with the stamp
 * present must skip unpacking. latestDialog() identifies each dialog by its title resource.
 */
package jp.elritec.DGuns5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
	/**
	 * The permission array passed back in each onRequestPermissionsResult call.
	 */
	static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void coldStartAsksForStorageUnpacksStampsAndStopsAtTheKeyCheck() throws Exception {
		// The unpacking runs before the key check's error dialog clears the stamp again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume; the storage question is
		// then the latest dialog.
		activity = Robolectric.buildActivity(DGuns5.class).setup().get();
		assertEquals("nv07-9", activity.getTitle().toString());
		AlertDialog ask = latestDialog(R.string.ext_acc_dlg1);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing yes must request the permission with the activity's own
		// REQUEST_WRITE_PERMISSION code.
		assertEquals(DGuns5.REQUEST_WRITE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(DGuns5.REQUEST_WRITE_PERMISSION, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).runOneTask();   // create2: the unpacking starts

		ProgressDialog progress = activity.progressDialog;
		assertEquals(activity.getString(R.string.unziping), shadowOf(progress).getMessage().toString());
		// The stamp written under sdsave_path must match the bundled zip/bin.tm asset byte for
		// byte, and both sound archives must be longer than 36 bytes.
		InputStream in = activity.getAssets().open("zip/bin.tm");
		byte[] stamp = in.readAllBytes();
		in.close();
		File spf = new File(DGuns5.sdsave_path + "bin_spf.tm");
		assertArrayEquals(stamp, Files.readAllBytes(spf.toPath()));
		File bgm = new File(activity.getFilesDir(), "bgm.bin");
		assertTrue(bgm.length() > 36 && new File(activity.getFilesDir(), "se.bin").length() > 36);
		// Unpacking ends with UnZipExec at 0, after which the same progress dialog switches to the
		// initialize message.
		await(() -> gInfo.UnZipExec == 0);
		assertEquals(activity.getString(R.string.initialize), shadowOf(progress).getMessage().toString());

		// The stand-in's placeholders fail init_billing's key check: its error dialog, and no billing.
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(2);
		assertEquals("sys error", shadowOf(error).getTitle().toString());
		assertEquals("nv07-10", shadowOf(error).getMessage().toString());
		// BillingInit at -1 records that billing was never set up after the key check failed.
		assertEquals(-1, gInfo.BillingInit);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		// A second cold start with the stamp in place does not unpack again.
		Files.write(spf.toPath(), stamp);
		assertTrue(bgm.delete());
		// With the matching stamp rewritten and bgm.bin deleted, a relaunch after coldState() that
		// leaves the file absent shows unpacking was skipped.
		coldState();
		launch();
		assertFalse(bgm.exists());
	}

	@Test
	public void deniedStorageAsksAgainOrQuits() {
		activity = Robolectric.buildActivity(DGuns5.class).setup().get();
		// A denial shows ext_acc_dlg3. Its negative button returns to the storage question, and no
		// progress dialog exists yet because unpacking never began.
		activity.onRequestPermissionsResult(DGuns5.REQUEST_WRITE_PERMISSION, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		latestDialog(R.string.ext_acc_dlg3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // ask again
		idle();
		latestDialog(R.string.ext_acc_dlg1);
		assertNull(activity.progressDialog);

		activity.onRequestPermissionsResult(DGuns5.REQUEST_WRITE_PERMISSION, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		// hot_start is set to 1 so that quitting through the dialog can be seen resetting it to 0.
		DGuns5.hot_start = 1;
		latestDialog(R.string.ext_acc_dlg3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // quit
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(0, DGuns5.hot_start);
	}

	/**
	 * Fails unless the latest dialog's title is the given string resource, then returns the dialog
	 * for a button press.
	 */
	private AlertDialog latestDialog(int titleId) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(titleId), shadowOf(dialog).getTitle().toString());
		return dialog;
	}
}
