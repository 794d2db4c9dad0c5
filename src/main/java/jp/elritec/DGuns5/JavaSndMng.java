/*
 * Owns one BGM manager and one SE manager, both set up on archives in internal storage. Each
 * tick's elapsed time goes to both, and both are paused or resumed when window focus changes.
 * SetUp must run before UpDate or focus events, because those dereference the managers; term
 * releases them and nulls the fields.
 */
package jp.elritec.DGuns5;

import android.app.Activity;

public class JavaSndMng{
	/**
	 * A shared master gain from 0.0 to 1.0 that the BGM players multiply into every setVolume
	 * call.
	 */
	static float s_master_vol=1.0f;

	Activity m_Activity;
	SndNvIf m_SndNvIf;
	SeMng_SeArc m_SeMng;
	BgmMng_BgmArc m_BgmMng;

	int m_SndCmdNum;
	int m_SePlayNum;
	int m_BgmPlayNum;
	long m_Time;
	
	private int m_Run=-1;

	private int  m_BgmTime=5000;
	private int  m_CurBgmNo=0;

	void SetUp(Activity st,String pathBgm,String pathSe){

		SndNvIf.InitList();

		m_Time=-1;

		m_Run=1;
		m_BgmMng=new BgmMng_BgmArc();
		m_SeMng=new SeMng_SeArc();
		m_SndNvIf=new SndNvIf();

		m_Activity =st;

		m_BgmMng.initArc(m_Activity,pathBgm,ArcInf.DATA);
		m_SeMng.initArc(m_Activity,pathSe,ArcInf.DATA);

		SndCmd.SetSoundMng(m_BgmMng,m_SeMng);

	}

	void term(){

		if(m_BgmMng!=null){
			m_BgmMng.term();
			m_BgmMng=null;
		}
		if(m_SeMng!=null){
			m_SeMng.term();
			m_SeMng=null;
		}
		if(m_SndNvIf!=null){
			m_SndNvIf.term();
			m_SndNvIf=null;
		}
	}

	void UpDate(long elapsed_time){

		long time=elapsed_time;
		// A value of -1 asks for wall-clock timing. The first such call only records the time, so
		// time stays -1 and nothing updates.
		if(elapsed_time==-1){
			long cur_time= System.currentTimeMillis();
			if(m_Time>=0){
				time=cur_time-m_Time;
			}
			m_Time=cur_time;
		}

		if(time>0){
			m_SndCmdNum=SndNvIf.Analyze();

			m_SePlayNum=m_SeMng.UpDate(time);
			m_BgmPlayNum=m_BgmMng.UpDate(time);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus){
			if(m_Run==0){
				m_Run=1;
				m_BgmMng.SysResume();
				m_SeMng.SysResume();
			}
		}else{
			if(m_Run==1){
				m_Run=0;
				m_BgmMng.SysPause();
				m_SeMng.SysPause();
			}

		}
	}

	void Test(long elapsed_time){
		// Alternates between tracks 0 and 1: after 5000 ms it fades the current track out and
		// stops it, and once no fade is running it plays the other track.
		if(m_BgmPlayNum==0 && m_BgmTime==0){
			m_CurBgmNo=(m_CurBgmNo+1)&1;
			m_BgmTime=5000;
			m_BgmMng.BgmPlay(m_CurBgmNo, true);
		}else if(m_BgmTime>0){
			m_BgmTime-=elapsed_time;
			if(m_BgmTime<=0){
				m_BgmTime=0;
				m_BgmMng.BgmFade(0.0f,0.0f,2);
				m_SeMng.StopSeAll();
			}
		}
	}

}
