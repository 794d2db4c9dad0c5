package jp.elritec.DGuns5;

class SePlayInf
{
	static final	int		STS_BLANK   =   0;
	static final	int		STS_PLAY     =   1;
	static final	int		STS_FADEOUT  =   2;
	static final	int		STS_PAUSE  =   3;

	/**
	 * Fade-out length, in the same units as the elapsed time passed to UpDate.
	 */
	static final	float     FADEOUTTME = 250.0f;

	int		m_Sts;			// 状態
	int		m_StreamID;		// StreamId (ストップのとき使用 , ピッチ変化)
	int		m_SeNo;
	int		m_Loop;			// ループ
	int	   m_soundID_App;	// アプリからのsoundId
	float		   m_Lvol , m_Rvol;  // ボリューム
	float   	   m_Rate;			// ピッチ ( 1.0f=標準 , 2.0f=標準の倍 , 0.5f=標準の半分)

	float           m_FadeOutTme;
	/**
	 * Time left before the slot is freed, counted down by UpDate.
	 */
	int		m_PlayTime;
}
