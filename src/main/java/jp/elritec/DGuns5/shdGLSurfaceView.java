/*
 * Hosts the renderer in an OpenGL ES 2.0 surface that redraws continuously, and turns touch events
 * into set_tap_pos calls keyed by pointer id. A press sends 1, a release or cancel sends 0, and a
 * move sends -1 for every pointer with its own position.
 */
package jp.elritec.DGuns5;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class shdGLSurfaceView extends GLSurfaceView {
	shdGLRenderer		mRenderer;

	public shdGLSurfaceView(Context context) {
		super(context);

		// OpenGL ES 2.0 を利用できるようにする
		setEGLContextClientVersion(2);

		// レンダラーの登録
		mRenderer = new shdGLRenderer();
		// Published before setRenderer so the static callbacks in the renderer can reach the
		// instance.
		gInfo.m_Renderer = mRenderer;
		setRenderer(mRenderer);

		// 常に描画する
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

	}

	//
	// タッチイベント処理
	//
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		int action = event.getAction();			//ACTION
		int pointerCount = event.getPointerCount();	//指の数

		// default = 最初の指の pointerId
		int pointerId = event.getPointerId(0);
		// Defaults to the first pointer, which fits single-touch events.
		float tap_x = event.getX();
		float tap_y = event.getY();

		// For multi-touch events the index in the action bits picks the finger that went down or
		// up; for example, a second finger going down uses pointer index 1 and its id.
		if (pointerCount > 1) {
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (pointerIndex < pointerCount) {
				pointerId = event.getPointerId(pointerIndex);
				tap_x = event.getX(pointerIndex);
				tap_y = event.getY(pointerIndex);
			}
		}

        switch (action & MotionEvent.ACTION_MASK) 
        {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
			// 押した
            mRenderer.set_tap_pos(pointerId, 1, tap_x, tap_y);
			break;

        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
			// はなした
            mRenderer.set_tap_pos(pointerId, 0, tap_x, tap_y);
			break;

        case MotionEvent.ACTION_MOVE:
			// 飛んできたら全部やっちゃう
			for (int ipp = 0; ipp < pointerCount; ipp++) {
            	// A move event carries the positions of all pointers, so each one is passed on.
            	mRenderer.set_tap_pos(event.getPointerId(ipp), -1, event.getX(ipp), event.getY(ipp));
			}
			break;

        case MotionEvent.ACTION_CANCEL:
			// キャンセル（はなした扱い）
            mRenderer.set_tap_pos(pointerId, 0, tap_x, tap_y);
			break;
        }
        return true; 
    } 
}
