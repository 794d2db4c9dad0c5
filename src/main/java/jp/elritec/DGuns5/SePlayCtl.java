/*
 * Tracks sound effect playback in a fixed array of slots, each holding a pool stream id, the
 * caller's id, volumes and a status of blank, playing, fading out or paused. PlaySe claims a slot
 * and starts a stream, while the stop calls only mark a slot for fade-out. UpDate is called with
 * the elapsed time; it counts down play and fade timers, lowers volume while fading, stops and
 * frees slots, and returns how many remain busy. Caller pause and resume change a slot's status,
 * while SysPause and SysResume act on streams alone and are guarded by m_SysPause so that repeated
 * calls do nothing.
 */
package jp.elritec.DGuns5;

class SePlayCtl extends SeBase
{
	int			m_PlayNum;
	int			m_CtlMax;
	int			m_SysPause;
	int           m_PlayMax;
	SePlayInf[] m_SePlayInf;

	SePlayCtl(int max)
	{
		init(max);
		m_SysPause = 0;
	}

	void init(int max)
	{
		m_PlayMax = max;
		m_CtlMax = max;
		m_SePlayInf = new SePlayInf[m_CtlMax];

		for(int i=0;i<m_CtlMax;i++)
		{
			m_SePlayInf[i] = new SePlayInf();
			m_SePlayInf[i].m_Sts	= SePlayInf.STS_BLANK;
			m_SePlayInf[i].m_StreamID = 0;
			m_SePlayInf[i].m_PlayTime = 0;
		}
		m_PlayNum = 0;
	}

	void term()
	{

	}

// 返り値=再生ID (失敗 =-1)
	int			PlaySe(int		soundid,				// soundId
		                      int		appId,	  	// アプリからのsoundId
		                      int        seNo,
		                      float	   lVol , 			// 左ボリューム
		                      float      rVol , 			// 右ボリューム
		                      int        loop)				// ループ
	{
		int i;
		int	 id = -1;
		// Only the first SE_GEN_MAX slots are searched for a free one.
		for(i=0 ; i<gInfo.SE_GEN_MAX; i++)
		{
			if(m_SePlayInf[i].m_Sts == SePlayInf.STS_BLANK)
			{
				id = i;
				break;
			}
		}
		if(id<0 )
		{	// 空きが無い場合
			// With no free slot, the one with the least remaining play time is reused; a start
			// sets that time to SE_PLAY_TIME, so every slot falls under the doubled bound.
			// Example: remaining times 9000, 300 and 5000 pick the slot holding 300.
			int		cnt = gInfo.SE_PLAY_TIME * 2;
			for(i=0 ; i<gInfo.SE_GEN_MAX; i++)
			{
				if(m_SePlayInf[i].m_PlayTime < cnt)
				{
					cnt = m_SePlayInf[i].m_PlayTime;
					id = i;
				}
			}
		}

		if(id >=0)
		{
			// A reused slot's old stream is stopped first so it does not keep sounding without a
			// slot tracking it.
			if(m_SePlayInf[id].m_StreamID != 0)
			{
				m_SoundPool.stop(m_SePlayInf[id].m_StreamID);
				m_SePlayInf[id].m_StreamID = 0;
				m_SePlayInf[id].m_PlayTime = 0;
				m_SePlayInf[id].m_Sts = SePlayInf.STS_BLANK;
			}

			float  vol = JavaSndMng.s_master_vol;
			// Each side's volume is scaled by the master volume, and the pool is asked for
			// priority 0, no repeat and normal rate.
			int nStreamId= m_SoundPool.play(soundid, lVol*vol, rVol*vol, 0, 0, 1.0f );
			if ( nStreamId != 0 ) {
				m_SePlayInf[id].m_Sts		= SePlayInf.STS_PLAY;
				m_SePlayInf[id].m_SeNo	= seNo;
				m_SePlayInf[id].m_StreamID= nStreamId;
				m_SePlayInf[id].m_Loop	= 0;
				m_SePlayInf[id].m_soundID_App = appId;
				m_SePlayInf[id].m_Lvol	= lVol;
				m_SePlayInf[id].m_Rvol	= rVol;
				m_SePlayInf[id].m_Rate	= 1.0f;
				m_SePlayInf[id].m_PlayTime = gInfo.SE_PLAY_TIME;
				m_PlayNum++;
			}
			// Success returns the caller's id rather than the stream id; a zero stream id from the
			// pool counts as failure.
			return nStreamId != 0 ? appId : -1;
		}
		return -1;
	}

	void		StopSe_Idx(int		idx)
	{
		// The stream keeps playing here; UpDate lowers its volume and stops it once FADEOUTTME has
		// run out.
		m_SePlayInf[idx].m_Sts = SePlayInf.STS_FADEOUT;
		m_SePlayInf[idx].m_FadeOutTme = SePlayInf.FADEOUTTME;
	}

	void		StopSe_AppId(int		appId)
	{
		int	id = -1;
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			// Matches the first slot whose stored caller id equals appId, whatever that slot's
			// status.
			if(m_SePlayInf[i].m_soundID_App == appId)
			{
				id = i;
				break;
			}
		}
		if(id >= 0)
		{
			StopSe_Idx(id);
		}
	}

	void		StopSe_StreamID(int		streamId)
	{
		int i;
		int id = -1;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_StreamID == streamId)
			{
				id = i;
				break;
			}
		}
		if(id >= 0)
		{
			StopSe_Idx(id);
		}
	}


	void		PauseSe_Idx(int		idx)
	{
		if(m_SePlayInf[idx].m_Sts == SePlayInf.STS_PLAY)
		{
			m_SoundPool.pause(m_SePlayInf[idx].m_StreamID);
			m_SePlayInf[idx].m_Sts = SePlayInf.STS_PAUSE;
		}
	}

	void		PauseSe_AppId(int		appId)
	{
		int	id = -1;
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_soundID_App == appId)
			{
				id = i;
				break;
			}
		}
		if(id >= 0)
		{
			PauseSe_Idx(id);
		}
	}

	void		ResumeSe_Idx(int		idx)
	{
		if(m_SePlayInf[idx].m_Sts == SePlayInf.STS_PAUSE)
		{
			m_SoundPool.resume(m_SePlayInf[idx].m_StreamID);
			m_SePlayInf[idx].m_Sts = SePlayInf.STS_PLAY;
		}
	}


	void		ResumeSe_AppId(int		appId)
	{
		int	id = -1;
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_soundID_App == appId)
			{
				id = i;
				break;
			}
		}
		if(id >= 0)
		{
			ResumeSe_Idx(id);
		}
	}

	void		StopSeALL()
	{
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_Sts == SePlayInf.STS_PLAY)
			{
				m_SePlayInf[i].m_Sts = SePlayInf.STS_FADEOUT;
				m_SePlayInf[i].m_FadeOutTme = SePlayInf.FADEOUTTME;
			}
		}
	}

	void		PauseSeALL()
	{
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_Sts == SePlayInf.STS_PLAY)
			{
				m_SoundPool.pause(m_SePlayInf[i].m_StreamID);
				m_SePlayInf[i].m_Sts = SePlayInf.STS_PAUSE;
			}
		}
	}

	void		ResumeSeALL()
	{
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_Sts == SePlayInf.STS_PAUSE)
			{
				m_SoundPool.resume(m_SePlayInf[i].m_StreamID);
				m_SePlayInf[i].m_Sts = SePlayInf.STS_PLAY;
			}
		}
	}

	void		SysPause()
	{
		if(m_SysPause == 0)
		{
			m_SysPause = 1;
			int i;
			for(i=0 ; i<m_CtlMax; i++)
			{
				// Statuses are not changed, so SysResume resumes exactly these streams, and slots
				// paused by the caller stay paused.
				if(m_SePlayInf[i].m_Sts != SePlayInf.STS_BLANK &&  m_SePlayInf[i].m_Sts != SePlayInf.STS_PAUSE)
				{
					  m_SoundPool.pause(m_SePlayInf[i].m_StreamID);
				}
			}
		}
	}

	void		SysResume()
	{
		if(m_SysPause == 1)
		{
			m_SysPause = 0;
			int i;
			for(i=0 ; i<m_CtlMax; i++)
			{
				if(m_SePlayInf[i].m_Sts != SePlayInf.STS_BLANK &&  m_SePlayInf[i].m_Sts != SePlayInf.STS_PAUSE)
				{
					  m_SoundPool.resume(m_SePlayInf[i].m_StreamID);
				}
			}
		}
	}

	void		SysStop()
	{
		int i;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_Sts != SePlayInf.STS_BLANK)
			{
				// Every busy slot is freed at once, with no fade-out.
				m_SePlayInf[i].m_Sts = SePlayInf.STS_BLANK;
				  m_SoundPool.stop(m_SePlayInf[i].m_StreamID);
			}
		}
	}

	int		UpDate(long eTime)
	{
		int i;
		int		sum = 0;
		for(i=0 ; i<m_CtlMax; i++)
		{
			if(m_SePlayInf[i].m_Sts != SePlayInf.STS_BLANK)
			{
				if(m_SePlayInf[i].m_Loop== 0 && m_SePlayInf[i].m_Sts != SePlayInf.STS_PAUSE)
				{
					// PlayTime is lowered only for non-looping slots that are not paused. When it
					// reaches 0 or less the slot is freed without stopping the stream.
					m_SePlayInf[i].m_PlayTime -= eTime;
				}

				if(m_SePlayInf[i].m_PlayTime <= 0)
				{
					m_SePlayInf[i].m_Sts = SePlayInf.STS_BLANK;
				}
				else
				{
					if(m_SePlayInf[i].m_Sts == SePlayInf.STS_FADEOUT)
					{
						m_SePlayInf[i].m_FadeOutTme -= eTime;
						if(m_SePlayInf[i].m_FadeOutTme<=0.0f)
						{
							m_SoundPool.stop(m_SePlayInf[i].m_StreamID);
							m_SePlayInf[i].m_Sts = SePlayInf.STS_BLANK;
						}
						else
						{
							// Fade volume falls with the square of the remaining fraction: with
							// 125 left of 250, 0.5 squared gives a quarter of each side's volume,
							// times the master volume.
							float tmp = m_SePlayInf[i].m_FadeOutTme / SePlayInf.FADEOUTTME;
							float rt = tmp*tmp*JavaSndMng.s_master_vol;
							m_SoundPool.setVolume(m_SePlayInf[i].m_StreamID, m_SePlayInf[i].m_Lvol * rt ,m_SePlayInf[i].m_Rvol*rt);
						}
					}
					sum++;
				}
			}
		}
		// m_PlayNum is recomputed here as the count of slots still busy after this tick.
		m_PlayNum = sum;
		return(sum);
	}

	void  ChgMasterVol()
	{
	}
}
