/*
 * Loads sound effects from one archive, either an app data file or an asset, into a shared sound
 * pool, and forwards play, stop, pause and volume requests to a slot-based playback controller.
 * The constructor creates the pool and both controllers. initArc must then read the archive index
 * before LoadSeAll opens the file and loads entries 1 through the entry count by offset and size.
 * LoadSeAll raises the static s_loadEndf flag, which command handlers check before any effect
 * call, and term tears everything down and releases the pool.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

class SeMng_SeArc {

	/**
	 * Static and shared across instances: it is reset to 0 by the constructor and by term, and set
	 * to 1 once LoadSeAll finishes, even when nothing was loaded or an IOException occurred.
	 */
	static int s_loadEndf;
	protected Activity		m_Activity;
	protected String		m_FilePath;
	protected ArcInf		m_Arc = null;
	protected boolean		m_stopAsyncTask = false;

	LoadSeCtl	m_LoadSeCtl = null;
	SePlayCtl	m_SePlayCtl = null;

	SeMng_SeArc()
	{
		s_loadEndf = 0;

		m_Arc = new ArcInf();	// アーカイブ管理クラス
		SeBase.CreateSoundPool();
		m_LoadSeCtl = new LoadSeCtl();
		m_SePlayCtl = new SePlayCtl(gInfo.SE_WORK_MAX);
	}

	void initArc(Activity activity, String filePath, int flash)
	{
		m_Activity = activity;
		m_FilePath = filePath;
		if (flash == ArcInf.DATA) {
			m_Arc.ReadData(m_Activity, m_FilePath);
		} else {
			m_Arc.ReadAsset(m_Activity, m_FilePath);
		}
	}

	void	term()
	{
		s_loadEndf = 0;
		if (m_Arc != null)
		{
			m_Arc.term();
			m_Arc = null;
		}
		if(m_SePlayCtl != null)
		{
			m_SePlayCtl.term();
			m_SePlayCtl = null;
		}
		if(m_LoadSeCtl != null)
		{
			m_LoadSeCtl.term();
			m_LoadSeCtl = null;
		}
		SeBase.ReleaseSoundPool();
	}

	int	LoadSeAll()
	{
		// Loading runs only if the entry count plus one is below the loader's pool limit;
		// otherwise no effect is loaded, but the done flag is still set.
		if (m_Arc.m_FileNum + 1 < m_LoadSeCtl.GetSOUNDPOOL_MAX()) {
			try {
				if (m_Arc.m_Type == ArcInf.DATA) {
					FileInputStream	fis = m_Activity.openFileInput(m_FilePath);
					FileDescriptor	fd = fis.getFD();
					for (int i = 1; i < m_Arc.m_FileNum + 1; i++)
					{
						long ofs = m_Arc.GetOfs(i);
						long size = m_Arc.GetSize(i);
						m_LoadSeCtl.LoadData(i, fd, ofs, size);
						if (m_stopAsyncTask)
						{
							break;
						}
						if (gInfo.sndMngExist == 0)
						{
							break;
						}
					}
					fis.close();
				} else {
					AssetFileDescriptor fd = m_Arc.m_Activity.getAssets().openFd(m_FilePath);
					for (int i = 1; i < m_Arc.m_FileNum + 1; i++)
					{
						long ofs = m_Arc.GetOfs(i);
						long size = m_Arc.GetSize(i);
						m_LoadSeCtl.LoadAsset(i, fd, ofs, size);
						if (m_stopAsyncTask)
						{
							break;
						}
						if (gInfo.sndMngExist == 0)
						{
							break;
						}
					}
					fd.close();
				}
			} catch (IOException e) {
				Log.d("TEST ERR:", e.getMessage());
				e.printStackTrace();
			}
		}

	//  ロード完了通知
		s_loadEndf = 1;

		if(gInfo.sndMngExist==0)
		{
			term();
		}

		return(0);
	}

	int	PlaySe(int appId, int	seNo , float lVol , float rVol , int roop)
	{
		int	 soundId = m_LoadSeCtl.GetSoundId(seNo);
		return m_SePlayCtl.PlaySe(soundId,appId,seNo,lVol,rVol,roop);
	}

	void	StopSe(int	appId)
	{
		m_SePlayCtl.StopSe_AppId(appId);
	}

	void		PauseSe(int appId)
	{
		m_SePlayCtl.PauseSe_AppId(appId);
	}

	void		ResumeSe(int appId)
	{
		m_SePlayCtl.ResumeSe_AppId(appId);
	}

	void		StopSeAll()
	{
		m_SePlayCtl.StopSeALL();
	}

	void		PauseSeAll()
	{
		m_SePlayCtl.PauseSeALL();
	}

	void		ResumeSeAll()
	{
		m_SePlayCtl.ResumeSeALL();
	}

	void		SysPause()
	{
		m_SePlayCtl.SysPause();
	}

	void		SysResume()
	{
		m_SePlayCtl.SysResume();
	}
	void		SysStop()
	{
		m_SePlayCtl.SysStop();
	}

	void		ChgMasterVol()
	{
		m_SePlayCtl.ChgMasterVol();
	}

	int UpDate(long elapsedTime)
	{
		return m_SePlayCtl.UpDate(elapsedTime);
	}

}
