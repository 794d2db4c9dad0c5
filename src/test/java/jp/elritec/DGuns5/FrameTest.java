/*
 * Steps the renderer's frames, key dispatch and touch events by hand, reading its private fields
 * by reflection to see what each one changes. The first test follows startup: surface creation,
 * the first frame, the resize and the frame that closes the progress dialog. The second follows
 * the sys_err_f counter to an error dialog or a finish. The touch helpers build multi-pointer
 * MotionEvents with chosen pointer ids, so that the renderer's two tap slots can be checked per
 * finger.
 */
package jp.elritec.DGuns5;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

public class FrameTest extends AppTestBase {

	@Test
	public void firstFramesStartSoundAndCoreThenResizeAndCloseTheProgressDialog() {
		launch();
		// Drawing stays disabled until a size arrives. The first frame after onSurfaceCreated
		// opens the sound archives, the BGM one holding two files, and sets hot_start.
		assertEquals(1, gInfo.DrawDisable);
		renderer.onSurfaceCreated(null, null);
		renderer.onDrawFrame(null);
		assertNotNull(SndCmd.m_BgmMng);   // InitSnd opened the archives
		assertEquals(2, SndCmd.m_BgmMng.m_Arc.m_FileNum);
		assertEquals(1, DGuns5.hot_start);
		// Only the frame after onSurfaceChanged applies 800×480 and enables drawing; the progress
		// dialog stays up for one more frame.
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(800, gInfo.screen_width);
		assertEquals(480, gInfo.screen_height);
		assertEquals(0, gInfo.DrawDisable);
		assertTrue(activity.progressDialog.isShowing());
		frames(1);
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(0, gInfo.ProgressDispf);
	}

	@Test
	public void errorCountdownOpensTheErrorDialogOrFinishes() {
		launch();
		surface(800, 480);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Once set, sys_err_f counts up one per frame: 1 becomes 3 after two frames with no new
		// dialog, and the third frame shows the error dialog without finishing the activity.
		setField(renderer, "sys_err_f", 1);
		frames(2);
		assertEquals(3, (int) getField(renderer, "sys_err_f"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		frames(1);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("nv08-0", shadowOf(error).getMessage().toString());
		assertFalse(activity.isFinishing());

		// With the counter at 10, a single frame finishes the activity instead and clears
		// hot_start.
		setField(renderer, "sys_err_f", 10);
		frames(1);
		assertTrue(activity.isFinishing());
		assertEquals(0, DGuns5.hot_start);
	}

	@Test
	public void keysAndTouchesReachTheRenderer() {
		launch();
		// BACK down is consumed, MENU down records keyD 5, CAMERA down records 3, and VOLUME_UP
		// leaves keyD as it was.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(5, (int) getField(renderer, "keyD"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(3, (int) getField(renderer, "keyD"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(3, (int) getField(renderer, "keyD"));

		shdGLSurfaceView view = activity.m_View;
		// Slot 0 follows the first finger and slot 1 the second. The pointer index in the action's
		// high bits says which finger went down or up, while the other slot keeps its coordinates.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		assertTap(1, 10, 20, 0, 0, 0);
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 30, 40));
		assertTap(1, 10, 20, 1, 30, 40);
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 33, 44));
		assertTap(1, 12, 22, 1, 33, 44);
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 22, 35, 45));
		assertTap(1, 12, 22, 0, 35, 45);
		// CANCEL clears slot 0's type but leaves slot 1's last position in place.
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 23));
		assertTap(0, 13, 23, 0, 35, 45);

		// three fingers, the first lifts: the others keep their pointer ids at lower indexes
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40, 90, 90));
		// POINTER_UP with no index bits lifts index 0, which is pointer id 0.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 10, 20, 30, 40, 90, 90));
		assertTap(0, 10, 20, 1, 30, 40);
		// touchFrom(1, …) puts id 1 at index 0, yet its move still lands in slot 1, so slots
		// follow pointer ids rather than indexes.
		view.onTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 50, 60, 70, 80));
		assertTap(0, 10, 20, 1, 50, 60);
		view.onTouchEvent(touchFrom(1, MotionEvent.ACTION_POINTER_UP, 51, 61, 70, 80));
		assertTap(0, 10, 20, 0, 51, 61);
	}

	/**
	 * Checks all six tap fields in one call, naming the field in any failure message.
	 */
	private void assertTap(int typ0, int x0, int y0, int typ1, int x1, int y1) {
		String[] names = {"tap_typ0", "tappos_x0", "tappos_y0", "tap_typ1", "tappos_x1", "tappos_y1"};
		int[] expected = {typ0, x0, y0, typ1, x1, y1};
		for (int i = 0; i < names.length; i++) assertEquals(names[i], expected[i], (int) getField(renderer, names[i]));
	}

	/**
	 * Pointer ids here equal the indexes: 0, 1, 2.
	 */
	private static MotionEvent touch(int action, float... xy) {
		return touchFrom(0, action, xy);
	}

	/** A touch whose pointers have the ids firstId, firstId + 1, … at the indexes 0, 1, … */
	private static MotionEvent touchFrom(int firstId, int action, float... xy) {
		// xy holds x, y pairs, so n is the pointer count; an odd trailing value is dropped by the
		// integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0 and both
		// precisions are 1, so only the action, ids and coordinates vary between tests.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
