/*
 * Drives the DGuns5 activity through its numeric core requests, link and account-chooser requests,
 * lifecycle and AndroidUty helpers, checking each through Robolectric shadows and private fields
 * read by reflection. Every test starts with the base class's launch(). The request tests set a
 * surface size first, and the link and lifecycle tests call behindKeyCheck() before anything else.
 * Much of the checked state (DGuns5.m_AdView, gInfo, shdGLRenderer) is static, so assertions read
 * it directly rather than through the activity.
 */
package jp.elritec.DGuns5;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class CoreRequestTest extends AppTestBase {

	/**
	 * Each core(code, arg) call is followed by the state it should change: 21 and 20 show and hide
	 * the banner, 100 sets score_val1 and the keep-screen-on flag from its argument, 101 picks the
	 * effect slot count, and 32 stores its argument in nn02.
	 */
	@Test
	public void coreRequestsDoWhatTheirBranchesSay() {
		launch();
		surface(800, 480);
		core(21, 0);
		assertEquals(View.VISIBLE, DGuns5.m_AdView.getVisibility());
		core(20, 0);
		assertEquals(View.GONE, DGuns5.m_AdView.getVisibility());
		core(100, 1);
		assertEquals(1, activity.score_val1);
		assertTrue(keepScreenOn());
		core(100, 0);
		assertFalse(keepScreenOn());
		core(101, 1);
		assertEquals(gInfo.SE_WORK_MAX_GS2, gInfo.SE_GEN_MAX);
		core(101, 0);
		assertEquals(gInfo.SE_WORK_MAX, gInfo.SE_GEN_MAX);
		core(32, 7);
		assertEquals(7, shdGLRenderer.nn02);
		// Only the end state of 22 followed by 23 is checked: the renderer's opf_cmd_f is left at
		// 0.
		core(22, 0);
		core(23, 0);
		assertEquals(0, (int) getField(renderer, "opf_cmd_f"));
		core(102, 0);
		assertEquals("https://www.studio.example/privacypolicy/", shadowOf(activity).getNextStartedActivity().getDataString());

		core(200, 0);   // quit dialog: no, then yes
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.quit_dlg_msg), shadowOf(quit).getMessage().toString());
		// The negative button only dismisses, so the activity keeps running and the same request
		// can open the dialog again.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		core(200, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// resetIsFinishing clears the flag left by the confirmed quit, so the next assertion
		// proves that request 201 finishes on its own, without a dialog.
		shadowOf(activity).resetIsFinishing();
		core(201, 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksAndTheAccountChooser() throws Exception {
		launch();
		behindKeyCheck();
		ShadowActivity shadow = shadowOf(activity);
		// Each vn06 link request is checked through the next started intent: its data string for
		// 11 and 12, its action for 24.
		shdGLRenderer.vn06(11, 0, 0);
		idle();
		assertEquals("nv07-3", shadow.getNextStartedActivity().getDataString());
		shdGLRenderer.vn06(12, 0, 0);
		idle();
		assertEquals("nv07-4", shadow.getNextStartedActivity().getDataString());
		shdGLRenderer.vn06(24, 0, 0);
		idle();
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

		// Request 8 opens the account chooser for a result with request code 10401, and an OK
		// result carrying KEY_ACCOUNT_NAME must come back as a toast showing that name.
		shdGLRenderer.vn06(8, 0, 0);
		idle();
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(10401, chooser.requestCode);
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		assertEquals("player@example.com", ShadowToast.getTextOfLatestToast());
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent());   // anyone else's result, without extras
	}

	@Test
	public void lifecycleReachesRendererSoundAdsAndBilling() throws Exception {
		launch();
		behindKeyCheck();
		surface(800, 480);
		// Pause and resume move the renderer's focus_f and the sound's m_Run together; stop and
		// restart then set and clear stop_f.
		activity.onWindowFocusChanged(true);
		controller.pause();
		assertEquals(0, renderer.focus_f);
		assertEquals(0, (int) getField(activity.m_Snd, "m_Run"));   // sound paused
		controller.resume();
		assertEquals(1, renderer.focus_f);
		assertEquals(1, (int) getField(activity.m_Snd, "m_Run"));
		controller.pause().stop();
		assertEquals(1, renderer.stop_f);
		controller.restart();
		assertEquals(0, renderer.stop_f);
		// After destroy, the rewarded ad is no longer loaded, sndMngExist is 0, exactly one
		// service connection has been unbound and the renderer's init_f is back to 0.
		controller.stop().destroy();
		assertFalse(((RewardedVideoAd) getField(activity, "mRewardedVideoAd")).isLoaded());
		assertEquals(0, gInfo.sndMngExist);
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertEquals(0, (int) getField(renderer, "init_f"));
	}

	@Test
	public void androidUty() {
		launch();
		// Registering a package with the shadow package manager lets ExistsAppli be checked for a
		// present and an absent name.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.installed";
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(AndroidUty.ExistsAppli("com.example.installed"));
		assertFalse(AndroidUty.ExistsAppli("com.example.missing"));

		// GetTimeDiff answers 0 in Asia/Tokyo and -32400 in UTC, which is -9 × 3600 seconds. The
		// default zone is restored in finally so that later tests keep theirs.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals(-32400, AndroidUty.GetTimeDiff());
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			assertEquals(0, AndroidUty.GetTimeDiff());
		} finally {
			TimeZone.setDefault(zone);
		}

		// The first assertion shows the shadow starts with a connected active network; replacing
		// it with a disconnected Wi-Fi NetworkInfo turns the answer false.
		assertTrue(AndroidUty.IsNetworkConnection());
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(AndroidUty.IsNetworkConnection());
	}

	/**
	 * Tests the FLAG_KEEP_SCREEN_ON bit in the window's layout flags, which request 100 sets with
	 * argument 1 and clears with 0.
	 */
	private boolean keepScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
