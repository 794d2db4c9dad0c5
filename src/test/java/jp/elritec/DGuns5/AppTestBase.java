package jp.elritec.DGuns5;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.function.BooleanSupplier;

import jp.elritec.DGuns5.util.IabHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the host would, cold, and plays the user's, the GL thread's and the core's parts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * One key pair for the whole run. The helper gets the public half and sign uses the private
	 * half, so only data signed by sign passes verification.
	 */
	static final KeyPair KEYS = keys();
	ActivityController<DGuns5> controller;
	DGuns5 activity;
	shdGLRenderer renderer;
	BillingServiceStandIn billing;

	/**
	 * These statics outlive any one activity; resetting them makes every test start cold, whatever
	 * ran before.
	 */
	@Before
	public void coldState() {
		DGuns5.hot_start = 0;
		DGuns5.java_err_string = null;
		DGuns5.mFirebaseProgress = DGuns5.FirebaseProgress.Nop;
		gInfo.UnZipExec = 0;
		gInfo.ProgressDispf = 0;
		gInfo.BillingInit = 0;
		gInfo.SE_GEN_MAX = gInfo.SE_WORK_MAX;
		gItemId.Buy_Wait = 0;
		gItemId.Buy_Result = 0;
		gItemId.Buy_Result_itemId = -1;
		JavaSndMng.s_master_vol = 1.0f;
	}

	@After
	public void destroy() {
		// Only when a test launched the activity and it is not already destroyed.
		if (controller != null && !activity.isDestroyed()) controller.destroy();
	}

	/** Launches DGuns5 with the storage permission granted and waits for the unpacking. */
	DGuns5 launch() {
		// Granted before the activity is built, so no answer to the permission request is needed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller = Robolectric.buildActivity(DGuns5.class).setup();
		activity = controller.get();
		renderer = activity.m_Renderer;
		// The unpacking runs off the main thread; await idles the main looper between polls.
		await(() -> gInfo.UnZipExec == 0);
		return activity;
	}

	/**
	 * Gives the activity its billing helper, bound to the stand-in service, as init_billing would once
	 * its key check passes; owned holds purchase data and signature pairs that the user owns.
	 */
	void behindKeyCheck(String... owned) throws Exception {
		billing = new BillingServiceStandIn(activity);
		// owned alternates data and signature; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < owned.length; i += 2) billing.own(owned[i], owned[i + 1]);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), billing);
		final IabHelper helper = new IabHelper(activity, Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP));
		ReflectionHelpers.setField(activity, "mHelper", helper);
		// The inventory is queried whatever the setup result; the wait ends once BillingInit is 1.
		helper.startSetup(result -> helper.queryInventoryAsync(activity.mGotInventoryListener));
		await(() -> gInfo.BillingInit == 1);
	}

	/** The GL thread: the surface comes and the first frames run the core's initialization. */
	void surface(int width, int height) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		frames(5);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			idle();
		}
	}

	/** The core's request through opf_cmd_f, taken on the next frame. */
	void core(int cmd, int v1) {
		// The renderer reads these fields on the next frame, so core takes effect only after
		// frames(1).
		ReflectionHelpers.setField(renderer, "opf_cmd_f", cmd);
		ReflectionHelpers.setField(renderer, "opf_cmd_v1", v1);
		frames(1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier condition) {
		// At most 2000 polls, 5 ms apart, which is about 10 s; after that the test fails with
		// "timed out".
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Uses "purchaseToken", so Purchase falls back to it. With token "t1", the orderId is
	 * "GPA.0-t1".
	 */
	static String purchaseJson(String sku, String token, int payload) {
		return "{\"orderId\":\"GPA.0-" + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
				+ "\",\"developerPayload\":\"" + payload + "\"}";
	}

	/**
	 * Same algorithm and UTF-8 bytes as verifyPurchase; NO_WRAP gives the signature on a single
	 * line.
	 */
	static String sign(String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(KEYS.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	private static KeyPair keys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
