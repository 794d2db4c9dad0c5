/*
 * Bridges to a native library, and loadlib must run first. Analyze has native code fill the shared
 * 256-word CmdList and passes it to SndCmd when it holds more than the length word. Messages go to
 * native code as pairs of ints.
 */
package jp.elritec.DGuns5;

class SndNvIf
{
    static int	CmdList[] = new int[256];

    static final int MODE_SHADE = 100;
    static final int MODE_GREE_00 = 200;
    static final int MODE_GREE_01 = 201;

	static final int	 NvMes_ClrSts = 0;
	static final int	 NvMes_MODE = 1;
	static final int	 NvMes_RANKINGDLG_STS = 2;
	static final int	 NvMes_SCREENSHOTDLG_STS = 3;


   public static void  loadlib()
    {
		System.loadLibrary("java_sndif");
    }

	static int Analyze()
	{
		NvGetCmdListNum(CmdList);
		int num = CmdList[0];
		if (num > 1)
		{
			SndCmd.Analyze(CmdList);
		}
		// Returns the length word even when nothing was parsed.
		return (num);
	}

	void term()
	{
	}

    public static void	InitList()
    { NvInitCmdLst(); }

    public static void StsInit() {
        SendMesNv(NvMes_ClrSts,  0 );
    }

    public static void SendMesNv(int cmd, int val){
		NvSendMsg(cmd,val);
    }


	public static native void NvGetCmdListNum(int[] CmdList);
	public static native int NvGetCmdNum();
	private static native int NvInitCmdLst();
	public static native void NvSendMsg(int msg,int val);
	static native int NvTest(int set,int msg);
}
