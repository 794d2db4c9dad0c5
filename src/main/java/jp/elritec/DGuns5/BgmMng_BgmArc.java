package jp.elritec.DGuns5;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wraps one archive file of BGM tracks and PLAY_MAX MediaPlayer slots that play entries from it by
 * index.
 */
class BgmMng_BgmArc{
	protected Activity m_Activity;
	protected ArcInf m_Arc;
	protected BgmPlayer []m_BgmPlayer;
	protected String m_FilePath;

	/**
	 * With PLAY_MAX at 1, only player number 0 exists, so any other playerNo passed to the indexed
	 * methods throws ArrayIndexOutOfBoundsException.
	 */
	final int PLAY_MAX =1;

	BgmMng_BgmArc(){
		m_Arc=new ArcInf();
		init();
	}
	void init(){
		m_BgmPlayer =new BgmPlayer[PLAY_MAX];

		for(int i=0;i<PLAY_MAX;i++){
			m_BgmPlayer[i]=new BgmPlayer();
		}
	}

	void term(){
		m_Arc.term();
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].term();
			}
		}
	}

	//!< アーカイブ情報の初期化
	/*!
	@param st  インスタンス
	@param sarc_path  アーカイブファイルのパス
	@param type  アーカイブファイルの種別。0:アセットフォルダ　1:内部ストレージ
	@retval なし
	*/
	void initArc(Activity st,String sarc_path,int type){
		// The activity and path are kept because every BgmPlay call reopens the archive file by
		// this path.
		m_Activity=st;
		m_FilePath=sarc_path;
		// Any type other than 1 is treated as an asset, not only 0.
		if(type==ArcInf.DATA){
			m_Arc.ReadData(st, sarc_path);
		}else{
			m_Arc.ReadAsset(st, sarc_path);
		}
	}

	//!< BGM再生
	/*!
	@param playerNo  プレーヤー番号
	@param fidx  アーカイブファイル内のインデックス
	@param loop  ループフラグ true:ループ　false:ループなし
	@retval なし
	*/
	void BgmPlay(int playerNo,int fidx,boolean loop){
		m_BgmPlayer[playerNo].BgmPlay(fidx, loop);
	}
	void BgmPlay(int fidx,boolean loop){
		m_BgmPlayer[0].BgmPlay(fidx, loop);
	}

	//!< BGM停止
	/*!
	@param playerNo  プレーヤー番号
	@retval なし
	*/
	void BgmStop(int playerNo){
		m_BgmPlayer[playerNo].BgmStop();
	}
	void BgmStop(){
		m_BgmPlayer[0].BgmStop();
	}

	//!< BGM一時停止
	/*!
	@param playerNo  プレーヤー番号
	@retval なし
	*/
	void BgmPause(int playerNo){
		m_BgmPlayer[playerNo].BgmPause();
	}
	void BgmPause(){
		m_BgmPlayer[0].BgmPause();
	}

	//!< BGM再開
	/*!
	@param playerNo  プレーヤー番号
	@retval なし
	*/
	void BgmResume(int playerNo){
		m_BgmPlayer[playerNo].BgmResume();
	}
	void BgmResume(){
		m_BgmPlayer[0].BgmResume();
	}

	//!< BGMのフェード開始
	/*!
	@param playerNo  プレーヤー番号
	@param tgtVolL  フェードで目標とするボリューム Lch 範囲は0.0~1.0
	@param tgtVolR  フェードで目標とするボリューム Rch 範囲は0.0~1.0
	@param FadeFlag	2:フェードアウト＆停止
	@retval なし
	*/
	void BgmFade(int playerNo,float tgtVolL,float tgtVolR,int FadeFlag){
		m_BgmPlayer[playerNo].BgmFade(tgtVolL,tgtVolR,FadeFlag);
	}
	void BgmFade(float tgtVolL,float tgtVolR,int FadeFlag){
		m_BgmPlayer[0].BgmFade(tgtVolL,tgtVolR,FadeFlag);
	}

	//!< BGMのフェード開始
	/*!
	@param fadeTime フェード時間
	@param playerNo  プレーヤー番号
	@param tgtVolL  フェードで目標とするボリューム Lch 範囲は0.0~1.0
	@param tgtVolR  フェードで目標とするボリューム Rch 範囲は0.0~1.0
	@param FadeFlag	2:フェードアウト＆停止
	@retval なし
	*/
	void BgmFadeT(int fadeTime,int playerNo,float tgtVolL,float tgtVolR,int FadeFlag){
		m_BgmPlayer[playerNo].BgmFade(fadeTime,tgtVolL,tgtVolR,FadeFlag);
	}
	void BgmFadeT(int fadeTime,float tgtVolL,float tgtVolR,int FadeFlag){
		m_BgmPlayer[0].BgmFade(fadeTime,tgtVolL,tgtVolR,FadeFlag);
	}

	//!< マスターボリューム
	/*!
	@param vol マスターボリューム値 範囲は0~100
	@retval なし
	*/
	// マスターボリューム
	void MasterVolp(int vol){
		// Maps 0..100 onto 0.0..1.0, e.g. 50 gives 0.5; players that are not playing keep their
		// old volume until their next setVolume call.
		JavaSndMng.s_master_vol=vol/100.0f;

		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].setVolumeChg();
			}
		}
	}

	//!< BGM全停止
	/*!
	@retval なし
	*/
	void BgmAllStop(){
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].BgmStop();
			}
		}
	}

	//!< BGM全一時停止
	/*!
	@retval なし
	*/
	void BgmAllPause(){
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].BgmPause();
			}
		}
	}

	//!< BGM全再開
	/*!
	@retval なし
	*/
	void BgmAllResume(){
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].BgmResume();
			}
		}
	}

	//!< システムから停止指示を受け取る
	/*!
	@retval なし
	*/
	void SysStop(){
		BgmAllStop();
	}

	//!< システムから一時停止指示を受け取る(ゲームループは停止)
	/*!
	@retval なし
	*/
	void SysPause(){
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].BgmSysPause();
			}
		}
	}

	//!< システムから再開指示を受け取る(ゲームループは再開)
	/*!
	@retval なし
	*/
	void SysResume(){
		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				m_BgmPlayer[i].BgmSysResume();
			}
		}
	}

	//!< 登録されているプレーヤーの更新
	/*!
	@param elapsed_time 経過時間
	@retval フェード処理中のプレーヤーの数
	*/
	int UpDate(long elapsed_time){
		// Counts players whose UpDate reports an active fade, not players that are merely playing.
		int play_num=0;

		for(int i=0;i<PLAY_MAX;i++){
			if(m_BgmPlayer[i]!=null){
				if(m_BgmPlayer[i].UpDate(elapsed_time)){
					play_num++;
				}
			}
		}

		return play_num;
	}

	/**
	 * One MediaPlayer slot with left and right fade state; m_SysPause marks a pause made by
	 * SysPause, so SysResume restarts only what it paused, and m_Pause one made by BgmPause.
	 */
	class BgmPlayer{
		final int DEF_FADETIME=250;
		protected MediaPlayer m_Bgm;
		protected float m_TgtVolL,m_IniVolL,m_CurVolL;
		protected float m_TgtVolR,m_IniVolR,m_CurVolR;
		int m_FadeFlag;
		protected int m_FadeTime,m_CurFadeTime;

		int m_SysPause;
		int m_Pause;

		BgmPlayer(){
			m_Bgm=new MediaPlayer();
			m_SysPause=0;
		}
		void term(){
			m_Bgm.release();
		}

		//!< BGM再生
		/*!
		@param fidx  アーカイブファイル内のインデックス
		@param loop  ループフラグ true:ループ　false:ループなし
		@retval なし
		*/
		void BgmPlay(int fidx,boolean loop){
			// An index the archive rejects leaves the current track and fade state untouched.
			if(m_Arc.ChkFidx(fidx)==0){
				return;
			}
			m_SysPause=0;
			m_Pause=0;
			m_FadeFlag=0;
			m_FadeTime=0;
			m_CurFadeTime=0;
			m_TgtVolL=m_CurVolL=m_IniVolL=1.0f;
			m_TgtVolR=m_CurVolR=m_IniVolR=1.0f;
			// reset returns the player to the idle state so setDataSource can be called again on a
			// player that already played.
			m_Bgm.reset();

			long  ofs =m_Arc.GetOfs(fidx);
			long  size=m_Arc.GetSize(fidx);

			try{
				if(m_Arc.m_Type==ArcInf.DATA){
					FileInputStream fis=m_Activity.openFileInput(m_FilePath);
					FileDescriptor fd=fis.getFD();
					// The descriptor is used only during setDataSource, so the stream is closed
					// before prepare.
					m_Bgm.setDataSource(fd,ofs,size);
					fis.close();
				}else{
					AssetFileDescriptor afd=m_Activity.getAssets().openFd(m_FilePath);
					// An asset entry sits inside the APK at getStartOffset, so the archive offset
					// is added to it.
					m_Bgm.setDataSource(afd.getFileDescriptor(),afd.getStartOffset()+ofs,size);
					afd.close();
				}
				m_Bgm.prepare();
				m_Bgm.setLooping(loop);
				float vol=JavaSndMng.s_master_vol;
				m_Bgm.setVolume(vol*m_IniVolL, vol*m_IniVolR);
				m_Bgm.start();
			}catch(IOException e){
				// On an I/O failure nothing is started, and the fade and volume fields have
				// already been reset to 1.0.
				Log.d("TEST ERR:",e.getMessage());
				e.printStackTrace();
			}
		}

		void setVolumeChg(){
			if(m_Bgm.isPlaying()){
				float vol=JavaSndMng.s_master_vol;
				m_Bgm.setVolume(vol*m_CurVolL, vol*m_CurVolR);
			}
		}

		//!< BGM停止
		/*!
		@retval なし
		*/
		void BgmStop(){
			if(m_Bgm.isPlaying()){
				m_Bgm.stop();
			}
		}

		//!< BGM一時停止
		/*!
		@retval なし
		*/
		void BgmPause(){
			if(m_Bgm.isPlaying()){
				m_Pause=1;
				m_Bgm.pause();
			}
		}

		//!< BGM再開
		/*!
		@retval なし
		*/
		void BgmResume(){
			// Only a track that BgmPause paused is started again.
			if(m_Pause==1){
				m_Pause=0;
				m_Bgm.start();
			}
		}

		void BgmSysPause(){
			if(m_Bgm.isPlaying()){
				m_SysPause=1;
				m_Bgm.pause();
			}
		}

		void BgmSysResume(){
			if(m_SysPause==1){
				m_SysPause=0;
				m_Bgm.start();
			}
		}

		//!< BGMのフェード開始
		/*!
		@param tgtVolL  フェードで目標とするボリューム Lch 範囲は0.0~1.0
		@param tgtVolR  フェードで目標とするボリューム Rch 範囲は0.0~1.0
		@param FadeFlag	2:フェードアウト＆停止
		@retval なし
		*/
		void BgmFade(float tgtVolL,float tgtVolR,int FadeFlag){
			BgmFade(DEF_FADETIME,tgtVolL,tgtVolR,FadeFlag);
		}
		void BgmFade(int fadeTime,float tgtVolL,float tgtVolR,int FadeFlag){
			// A fade requested while nothing is playing is dropped.
			if(m_Bgm.isPlaying()){
				m_FadeFlag=FadeFlag;
				m_FadeTime=fadeTime;
				m_CurFadeTime=fadeTime;
				m_TgtVolL=tgtVolL;
				m_TgtVolR=tgtVolR;
				m_IniVolL=m_CurVolL;
				m_IniVolR=m_CurVolR;
			}
		}

		//!< アップデート
		/*!
		@param elapsed_time 経過時間
		@retval フェード中ならtrue
		*/
		boolean UpDate(long elapsed_time){
			if(m_FadeFlag!=0){

				if(m_Bgm.isPlaying()){
					// Fade time counts down by the elapsed time in the same units as fadeTime, 250
					// by default.
					m_CurFadeTime-=elapsed_time;
					if(m_CurFadeTime>0){
						// Eases from the fade's start volume to the target; for example 100 of 250
						// left gives pg 0.36.
						float pg=1.0f-((float)m_CurFadeTime/m_FadeTime);
						pg*=pg;
						m_CurVolL=m_IniVolL+pg*(m_TgtVolL-m_IniVolL);
						m_CurVolR=m_IniVolR+pg*(m_TgtVolR-m_IniVolR);
					}else{
						m_CurFadeTime=0;
						m_CurVolL=m_TgtVolL;
						m_CurVolR=m_TgtVolR;
					}

					// Mode 2 stops playback only once both channels have reached exactly 0.0,
					// which the else branch guarantees when the timer runs out.
					if(m_FadeFlag==2){
						if(m_CurVolL==0.0f&&m_CurVolR==0.0f){
							m_Bgm.stop();
							m_FadeFlag=0;
							return true;
						}
					}
					float vol=JavaSndMng.s_master_vol;
					m_Bgm.setVolume(vol*m_CurVolL, vol*m_CurVolR);

				}else{
					// A player that stopped by other means ends its fade here.
					m_FadeFlag=0;
				}
				return true;
			}
			return false;
		}



	};



}
