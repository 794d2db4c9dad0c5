/*
 * Loads sound data on a background task and advances playback from the render loop. InitSnd sets
 * up the sound files and starts the load, UpData steps playback by the elapsed milliseconds, and
 * onDestroy waits for a running load before it tears down. While the load runs,
 * shdGLRenderer.se_loadings is 1.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.os.AsyncTask;

class shdSndMng extends JavaSndMng {

	private	boolean		focus_f = false;

	private boolean		m_init_f = false;
	/**
	 * volatile because the load task clears it on its own thread while onDestroy polls it.
	 */
	private volatile boolean	m_AsyncTaskRun_f = false;

	private long		m_Time = 0;

	shdSndMng() {

		focus_f = false;
		gInfo.sndMngExist = 1;
	}

	public void InitSnd(Activity act) {
		SetUp(act, "bgm.bin", "se.bin");
		// Raised before the task is queued, so an onDestroy that comes before it starts waits too.
		m_AsyncTaskRun_f = true;
		new AsyncLoadTask().execute();
		// With m_Time at -1, the first UpData sees a huge dt, which is clamped to 1000.
		m_Time = -1;
	}

	public void onDestroy() {
		if(m_AsyncTaskRun_f){
			// AsyncTask終了待ち
			m_SeMng.m_stopAsyncTask = true;
			// After asking the loader to stop, this polls every 50 ms until the task clears the
			// flag; interrupts are ignored.
			do{
				try{
					Thread.sleep(50);
				}catch(InterruptedException e){
				}
			}while(m_AsyncTaskRun_f);
		}

		if(m_init_f){
			// 終了処理
			m_init_f = false;
		}
		term();
		gInfo.sndMngExist = 0;
	}


	@Override
	public void onWindowFocusChanged(boolean have_focus){

		if(have_focus){
			// Only changes of focus are forwarded; a repeated call with the same state does
			// nothing.
			if(!focus_f){
				focus_f = true;
				// フォーカスありでの処理
				super.onWindowFocusChanged(true);
			}
		}
		else{
			if(focus_f){
				focus_f = false;
				// フォーカスなしでの処理
				super.onWindowFocusChanged(false);
			}
		}
	}

	public void UpData() {
		long time = System.currentTimeMillis();
		long dt = time - m_Time;

		// Example: 16 ms since the last update gives UpDate(16); a 5 ms gap is skipped and m_Time
		// is kept, so the time carries over to the next call.
		if(dt > 7){		// 7ms 以下の間隔では更新しない
			if(dt > 1000)	dt = 1000;	// 1秒以上遅れているっぽかったら1秒

			UpDate(dt);
			m_Time = time;
		}
	}

	//非同期処理
	class AsyncLoadTask extends AsyncTask<Void, Void, String> {

		//非同期処理
		@Override
		protected String doInBackground(Void... params) {

			m_SeMng.m_stopAsyncTask = false;
			shdGLRenderer.se_loadings = 1;

			m_SeMng.LoadSeAll();

			// m_init_f is set before the run flag clears, so onDestroy sees a finished load once
			// its wait ends.
			m_init_f = true;
			m_AsyncTaskRun_f = false;
			shdGLRenderer.se_loadings = 0;

			return " ";
		}
	}


}
