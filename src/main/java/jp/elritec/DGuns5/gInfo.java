/*
 * Holds static program-wide state: screen size, sound effect limits fixed in the static
 * initializer, and integer flags such as sndMngExist, which stops effect loading when 0. cprintf
 * logs only when m_DEBUG is nonzero.
 */
package jp.elritec.DGuns5;

import android.util.Log;

class gInfo
{
	public static DGuns5  			m_DGuns5;
	public static  shdGLRenderer 	m_Renderer;

	public static int screen_width;
	public static int screen_height;
	public static int cutout_width;

	// SoundEffect
	public static int	SE_GEN_MAX; 	// 同時発行数
	public static int	SE_WORK_MAX = 16;
	public static int	SE_WORK_MAX_GS2 = 4;
	public static int	SE_PLAY_TIME;
	public static int	SOUNDPOOL_MAX;

	static
	{
		screen_width = 200;
		screen_height = 100;

		// Copied once at class initialization, so later changes to SE_WORK_MAX do not alter it.
		SE_GEN_MAX = SE_WORK_MAX;
		SE_PLAY_TIME = 10000;
		SOUNDPOOL_MAX = 36;
	}


	public static int	m_DEBUG = (0);

	public static int	UnZipExec = (0);
	public static int	DrawDisable = 0;

	public static int	ProgressDispf = 0;
	public static int	MovieAd_DrawDisable = 0; // 広告表示時のリムーブ
	public static int	sndMngExist = 0;
	public static int	BillingInit = 0;

    public static void cprintf(String s)
    {
        if ( m_DEBUG != 0 )
        {
			Log.d("debout", s);
        }
    }
}
