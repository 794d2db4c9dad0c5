/*
 * Tests ads and cloud save. Core commands 21 and 20 show and hide the banner. Setting apcm makes
 * the renderer queue commands in CtoJavaCmdList. Cloud save and load go through the sign-in screen
 * for success, missing data, a cancelled sign-in, sign-out and a FirebaseAuth that fails.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

public class AdsCloudTest extends AppTestBase {

	@Test
	public void bannerShowsOnceLoadedAndRewardedVideoEventsReachTheCore() {
		launch();
		surface(800, 480);
		// The banner starts hidden and changes only on the core's commands, 21 to show it and 20
		// to hide it.
		assertEquals(View.GONE, DGuns5.m_AdView.getVisibility());
		core(21, 0);
		assertEquals(View.VISIBLE, DGuns5.m_AdView.getVisibility());
		core(20, 0);
		assertEquals(View.GONE, DGuns5.m_AdView.getVisibility());

		setField(renderer, "apcm", 2);   // show the video loaded at the start
		frames(2);
		// The queued list starts with its count, so these ten values are the count 10 followed by
		// the commands in order.
		assertCommands(1, 6, 1, 7, 1, 8, 1, 1, 1, 3);
		setField(renderer, "apcm", 2);   // no longer loaded: loads again
		frames(2);
		assertCommands(1, 5);
		setField(renderer, "apcm", 1);   // already loaded: nothing
		frames(2);
		// A count of zero means no command was queued.
		assertEquals(0, ((int[]) getField(renderer, "CtoJavaCmdList"))[0]);
	}

	@Test
	public void cloudSaveThenLoadThenSignOut() throws Exception {
		launch();
		behindKeyCheck();
		byte[] save = {1, 2, 3, 4, 5};
		// Saves under the pair 123, 45; the load below uses the same pair, while the pair 999, 1
		// finds nothing.
		shdGLRenderer.nvSetSupCode(123, 45);
		shdGLRenderer.nvSaveToCloud(save, save.length);
		idle();
		// Before sign-in the exec call answers -1; after a successful sign-in it answers the saved
		// byte count, 5.
		assertEquals(-1, shdGLRenderer.nvExecToCloud());
		signIn(new GoogleSignInAccount("g-1", "token-1", "player@example.com"));
		assertEquals(5, shdGLRenderer.nvExecToCloud());
		assertEquals("g-1", FirebaseAuth.getInstance().getCurrentUser().getUid());

		byte[] loaded = new byte[8];
		shdGLRenderer.nvLoadFromCloud(123, 45, 8);
		idle();
		assertEquals(-1, shdGLRenderer.nvExecFromCloud(loaded, 8));
		signIn(new GoogleSignInAccount("g-1", "token-1", "player@example.com"));
		assertEquals(5, shdGLRenderer.nvExecFromCloud(loaded, 8));
		// Five saved bytes fill the front of the 8-byte buffer, and the last three stay 0.
		assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 0, 0, 0}, loaded);

		shdGLRenderer.nvLoadFromCloud(999, 1, 8);   // never saved
		idle();
		signIn(new GoogleSignInAccount("g-1", "token-1", "player@example.com"));
		// Data never saved gives -999, the same answer as a cancelled sign-in or a failing auth
		// below.
		assertEquals(-999, shdGLRenderer.nvExecFromCloud(loaded, 8));

		shdGLRenderer.nvSaveToCloud(save, save.length);
		idle();
		signIn(null);   // cancelled
		assertEquals(-999, shdGLRenderer.nvExecToCloud());
		// After a cancel the progress dialog still exists but is no longer showing.
		assertTrue(activity.progressDialog != null && !activity.progressDialog.isShowing());

		shdGLRenderer.nvSignOut();
		idle();
		assertNull(FirebaseAuth.getInstance().getCurrentUser());

		// Replaces mAuth with a FirebaseAuth whose sign-in task completes with an IOException.
		setField(activity, "mAuth", new FirebaseAuth() {
			@Override
			public Task<AuthResult> signInWithCredential(AuthCredential credential) {
				Task<AuthResult> task = new Task<>();
				task.complete(null, new IOException("network error"));
				return task;
			}
		});
		shdGLRenderer.nvSaveToCloud(save, save.length);
		idle();
		signIn(new GoogleSignInAccount("g-1", "token-1", "player@example.com"));   // Firebase unreachable
		assertEquals(-999, shdGLRenderer.nvExecToCloud());
		assertFalse(activity.progressDialog.isShowing());
	}

	/** The sign-in screen answers with the account, or is cancelled when there is none. */
	private void signIn(GoogleSignInAccount account) {
		// Expects the activity to have started the sign-in screen with request code 9001;
		// RESULT_OK carries the account in the googleSignInAccount extra, and a cancel carries no
		// data.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				account == null ? null : new Intent().putExtra("googleSignInAccount", account));
		idle();
	}

	private void assertCommands(int... commands) {
		// Compares the count in list[0], then each expected command with list[i + 1].
		int[] list = (int[]) getField(renderer, "CtoJavaCmdList");
		assertEquals(commands.length, list[0]);
		for (int i = 0; i < commands.length; i++) assertEquals(commands[i], list[i + 1]);
	}
}
