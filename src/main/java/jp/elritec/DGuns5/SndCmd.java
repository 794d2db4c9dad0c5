/*
 * Decodes a flat int command buffer into calls on the background music and sound effect managers
 * set by SetSoundMng, which must be called before Analyze. Word 0 holds the buffer's used length,
 * and commands follow from index 1, each an opcode word followed by its arguments. Every handler
 * reads its arguments after the opcode and returns the index of the next opcode, so Analyze walks
 * the buffer by chaining those returns.
 */
package jp.elritec.DGuns5;

class SndCmd {

	static final	int		BGMCMD_PLAY			=	(101);
	static final	int		BGMCMD_STOP			=	(102);
	static final	int		BGMCMD_FADEOUT	=	(103);
	static final	int		BGMCMD_PAUSE		=	(104);
	static final	int		BGMCMD_RESUME		=	(105);
	static final	int		BGMCMD_ALLSTOP		=	(106);
	static final	int		BGMCMD_ALLPAUSE	=	(107);
	static final	int		BGMCMD_ALLRESUME	=	(108);
	static final	int		BGMCMD_MASTERVOL	=	(109);

	private static final	int       SECMD_PLAY			=	(201);
	static final	int       SECMD_STOP			=	(202);
	static final	int       SECMD_PAUSE		=	(203);
	static final	int       SECMD_RESUME		=	(204);
	static final	int       SECMD_ALLSTOP		=	(205);
	static final	int       SECMD_ALLPAUSE	=	(206);
	static final	int       SECMD_ALLRESUME	=	(207);

	/**
	 * Number of words an opcode takes before its arguments.
	 */
	static final	int       SYSCMD_SIZE 		=	(1);

	protected  static BgmMng_BgmArc 	m_BgmMng;
	protected  static SeMng_SeArc     m_SeMng;

	static void SetSoundMng(BgmMng_BgmArc bgmMng, SeMng_SeArc seMng)
	{
		m_BgmMng = bgmMng;
		m_SeMng = seMng;
	}

	static int BGMCMD_Play(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		// Layout after the opcode: file number, then f_1_lap, then a loop flag where any nonzero
		// value enables looping.
		int		fileno = sndcmd[aIdx+0];
		int		f_1_lap = sndcmd[aIdx+1];
		boolean 	enLoop = sndcmd[aIdx+2] != 0;

		m_BgmMng.BgmPlay(fileno, f_1_lap, enLoop);

		return aIdx + 3;
	}

	static int BGMCMD_Stop(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int	tme = sndcmd[aIdx+0];
		m_BgmMng.BgmStop(tme);

		return aIdx + 1;
	}

	static int BGMCMD_FadeOut(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		 // The time is the second argument word, and the first word is passed through as the next
		 // argument, so this command takes two words.
		 int	tme = sndcmd[aIdx+1];
		m_BgmMng.BgmFadeT(tme, sndcmd[aIdx+0], 0.0f, 0.0f, 2);

		return aIdx + 2;
	}

	static int BGMCMD_Pause(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int	tme = sndcmd[aIdx+0];
		m_BgmMng.BgmPause(tme);

		return aIdx + 1;
	}

	static int BGMCMD_Resume(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int	tme = sndcmd[aIdx+0];
		m_BgmMng.BgmResume(tme);

		return aIdx + 1;
	}

	static int BGMCMD_AllStop(int[] sndcmd , int idx)
	{
		m_BgmMng.BgmAllStop();

		return idx + SYSCMD_SIZE;
	}

	static int BGMCMD_AllPause(int[] sndcmd , int idx)
	{
		m_BgmMng.BgmAllPause();

		return idx + SYSCMD_SIZE;
	}

	static int BGMCMD_AllResume(int[] sndcmd , int idx)
	{
		m_BgmMng.BgmAllResume();

		return idx + SYSCMD_SIZE;
	}

	static int BGMCMD_MasterVol(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int vol = sndcmd[aIdx+0];
		m_BgmMng.MasterVolp(vol);
		// A volume change reaches both managers, but the effect side is given no value.
		m_SeMng.ChgMasterVol();
		return aIdx + 1;
	}

	static int SECMD_Play(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int		appId = sndcmd[aIdx+0];
		int		seNo = sndcmd[aIdx+1];
		// Volumes arrive as thousandths: 1000 becomes 1.0f and 500 becomes 0.5f.
		int		lVol = sndcmd[aIdx+2];
		int		rVol = sndcmd[aIdx+3];
		int	   enLoop = sndcmd[aIdx+4];

		// Effect commands received before loading completes are dropped, but their arguments are
		// still skipped so parsing stays aligned.
		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.PlaySe(appId, seNo, lVol/1000.0f, rVol/1000.0f, enLoop);
		}

		return aIdx + 5;
	}

	static int SECMD_Stop(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int		appId = sndcmd[aIdx+0];

		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.StopSe(appId);
		}

		return aIdx + 1;
	}

	static int SECMD_Pause(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int		appId = sndcmd[aIdx+0];

		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.PauseSe(appId);
		}

		return aIdx + 1;
	}

	static int SECMD_Resume(int[] sndcmd , int idx)
	{
		int aIdx = idx + SYSCMD_SIZE;
		int		appId = sndcmd[aIdx+0];

		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.ResumeSe(appId);
		}

		return aIdx + 1;
	}

	static int SECMD_AllStop(int[] sndcmd , int idx)
	{
		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.StopSeAll();
		}

		// Skips the opcode and one further word.
		return idx + SYSCMD_SIZE + 1;
	}

	static int SECMD_AllPause(int[] sndcmd , int idx)
	{
		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.PauseSeAll();
		}

		return idx + SYSCMD_SIZE + 1;
	}

	static int SECMD_AllResume(int[] sndcmd , int idx)
	{
		if (SeMng_SeArc.s_loadEndf != 0) {
			m_SeMng.ResumeSeAll();
		}

		return idx + SYSCMD_SIZE + 1;
	}


	static int	Analyze(int[] sndcmd)
	{
		int	cmd = 0;
		int nSize = sndcmd[cmd];

		// A length of 0 or 1 means no commands, so nothing is parsed and the length is returned.
		if ( nSize > 1 )
		{
			cmd++;

			// Example: buffer {7, 201, 5, 3, 1000, 1000, 0} plays effect 3 for caller 5 at full
			// volume; the handler returns 7, which ends the loop.
			while ( cmd < nSize )
			{
				switch ( sndcmd[cmd] )
				{
					case BGMCMD_PLAY			:	cmd=BGMCMD_Play(sndcmd,cmd); break;
					case BGMCMD_STOP			:	cmd=BGMCMD_Stop(sndcmd,cmd); break;
					case BGMCMD_FADEOUT		:	cmd=BGMCMD_FadeOut(sndcmd,cmd); break;
					case BGMCMD_PAUSE			:	cmd=BGMCMD_Pause(sndcmd,cmd); break;
					case BGMCMD_RESUME		:	cmd	=BGMCMD_Resume(sndcmd,cmd); break;
					case BGMCMD_ALLSTOP		:	cmd	=BGMCMD_AllStop(sndcmd,cmd); break;
					case BGMCMD_ALLPAUSE		:	cmd	=BGMCMD_AllPause(sndcmd,cmd); break;
					case BGMCMD_ALLRESUME	:	cmd	=BGMCMD_AllResume(sndcmd,cmd); break;
					case BGMCMD_MASTERVOL	:	cmd	=BGMCMD_MasterVol(sndcmd,cmd); break;

					case SECMD_PLAY			:	cmd	=SECMD_Play(sndcmd,cmd); break;
					case SECMD_STOP			:	cmd	=SECMD_Stop(sndcmd,cmd); break;
					case SECMD_PAUSE			:	cmd	=SECMD_Pause(sndcmd,cmd); break;
					case SECMD_RESUME		:	cmd	=SECMD_Resume(sndcmd,cmd); break;
					case SECMD_ALLSTOP		:	cmd	=SECMD_AllStop(sndcmd,cmd); break;
					case SECMD_ALLPAUSE		:	cmd	=SECMD_AllPause(sndcmd,cmd); break;
					case SECMD_ALLRESUME		:	cmd	=SECMD_AllResume(sndcmd,cmd); break;
					// 不明なコマンドで解析を打ち切る
					default:	nSize = 0; break;
				}
			}
		}

		// Returns the buffer length, or 0 if parsing stopped at an unknown opcode.
		return(nSize);
	}

}
