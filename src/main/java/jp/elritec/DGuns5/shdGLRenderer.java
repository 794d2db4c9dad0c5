/*
 * Runs a native game engine from the GLSurfaceView render thread and passes requests between that
 * engine and the activity. The surface callbacks only raise flags. onDrawFrame then acts on them
 * in order: one-time setup and nv10 after a surface is created, nv11 with the size once setup has
 * run, and after a short warm-up a call to nv12 on each frame. That call carries the latest key,
 * touch, focus, sound-loading state and queued commands. Errors, ad requests and dialog requests
 * go out as handler messages to gInfo.m_DGuns5. The static methods read cloud-save and purchase
 * state held there and forward messages to its handler.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class shdGLRenderer implements GLSurfaceView.Renderer {

    // ----------------------------------------------------------------
    //
    // メンバー変数
    //
    // ----------------------------------------------------------------
    private shdSndMng           m_Snd = null;

    /**
     * Counter that onSurfaceCreated sets to 1; onDrawFrame decrements it and does its setup on the
     * frame where it reaches 0.
     */
    private int                 m_SurfaceCreated = 0;
    /**
     * Same pattern as m_SurfaceCreated, but onDrawFrame sets it back to 1 while setup is
     * unfinished, so the size waits for a later frame instead of being lost.
     */
    private int                 m_SurfaceChanged = 0;
    private int                 m_Surface_width = 100;
    private int                 m_Surface_height = 100;

    /**
     * 0 before setup, 1 after surface creation, then raised once per frame up to 4, or set to 10
     * once the size is passed on; frame work runs only at 4 or above.
     */
    private int                 init_f = 0;             // nativeの初期化後から1～

    private int                 keyD = 0;

    private int                 tap_typ0 = 0;
    private int                 tappos_x0 = 0;
    private int                 tappos_y0 = 0;

    private int                 tap_typ1 = 0;
    private int                 tappos_x1 = 0;
    private int                 tappos_y1 = 0;

    /**
     * One-shot ad request read in onDrawFrame: 1 asks for a reward ad load and 2 for a reward ad
     * start, then it is cleared.
     */
    private int                 apcm = 0;

    /**
     * One-shot command code dispatched in onDrawFrame; opf_cmd_v1 is its argument for codes 32,
     * 100 and 101.
     */
    private int                 opf_cmd_f = 0;
    private int                 opf_cmd_v1 = 0;
    private int                 opf_cmd_v2 = 0;

    /**
     * Nonzero error state; the cold-start path stores the positive result of nv01 here.
     */
    private int                 sys_err_f = 0;

    private int                 opf_cmd_res = 0;

    /**
     * Passed straight to nv12 on each frame.
     */
    public	int			    focus_f = 0;
    public int                  stop_f = 0;

    /**
     * Both arrays hold 64 entries, so get_toC_cmd must return no more than 64 commands or the copy
     * in onDrawFrame runs past the end.
     */
    final static int C_JAVA_CMD_MAX = 64;
    /**
     * The array handed to nv12.
     */
    private int[]               CtoJavaCmdList = new int[C_JAVA_CMD_MAX];
    private int                 java_cmd_list_num = 0;
    /**
     * Scratch buffer that m_JavaToCCmdStock fills on each frame.
     */
    private int[]               java_cmd_list = new int[C_JAVA_CMD_MAX];

    public shdGLRenderer() {
        // コンストラクタ
        this.java_cmd_list_num = 0;
        // A 0 in the first slot is what onDrawFrame writes when no commands are queued, so the
        // list starts in that same empty form.
        this.CtoJavaCmdList[0] = 0;

        this.m_JavaToCCmdStock = new JavaToCCmdStock();
    }

    public void setActivity(Activity act){
        m_Activity = act;
    }

    public void set_key_data(int keyDat){
        keyD = keyDat;
    }

    public void set_tap_pos(int type, int tap, float x, float y){
        // ０番指が押されていない場合の move は１番指として扱う
        if(tap < 0 && type == 0 && tap_typ0 == 0) type = 1;

        // Pointer id 0 updates finger 0 and id 1 updates finger 1; any other id is ignored.
        if(type == 0){
            tappos_x0 = (int)x;
            tappos_y0 = (int)y;
            // A move passes tap -1, which keeps the stored pressed state, so only a down (1) or an
            // up (0) changes it; a down at (120.7, 40.2) stores 120, 40 and tap_typ0 = 1.
            if(tap >= 0) tap_typ0 = tap;
        }
        else if(type == 1){
            tappos_x1 = (int)x;
            tappos_y1 = (int)y;
            if(tap >= 0) tap_typ1 = tap;
        }
    }

    /**
     * Puts the per-session fields back to their constructor values. m_Activity, the command stock,
     * the command arrays and the static fields are left as they are.
     */
    public void destroy(){
        m_Snd = null;
        m_SurfaceCreated = 0;
        m_SurfaceChanged = 0;
        m_Surface_width = 100;
        m_Surface_height = 100;
        init_f = 0;
        keyD = 0;
        tap_typ0 = 0;
        tappos_x0 = 0;
        tappos_y0 = 0;
        tap_typ1 = 0;
        tappos_x1 = 0;
        tappos_y1 = 0;
        opf_cmd_f = 0;
        opf_cmd_v1 = 0;
        opf_cmd_v2 = 0;
        sys_err_f = 0;
        apcm = 0;
        focus_f = 0;
        stop_f = 0;
    }

    public void ostop(){
        stop_f = 1;
    }
    public void orestart() {
        stop_f = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        gInfo.cprintf("onSurfaceCreated()");
        m_SurfaceCreated = 1;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height){
        gInfo.cprintf("onSurfaceChanged()");
        m_SurfaceChanged = 1;
        m_Surface_width = width;
        m_Surface_height = height;
    }

    //
    // 画面描画
    //
    @Override
    public void onDrawFrame(GL10 gl)  {
        // While this is nonzero the frame does nothing at all, and pending surface flags stay set
        // until it clears.
        if(gInfo.UnZipExec != 0) return;

        if(m_SurfaceCreated != 0) {
            // With a single creation callback the counter goes from 1 to 0, so setup runs on that
            // same frame.
            m_SurfaceCreated--;
            if(m_SurfaceCreated != 0) return;

            //一度だけだよ
            if(init_f == 0){
                gInfo.cprintf("m_SurfaceCreated init 0");

                // Sound setup starts the background SE load, which raises se_loadings for nv12
                // while it runs.
                if(m_Snd != null) m_Snd.InitSnd(m_Activity);

                gInfo.cprintf("m_SurfaceCreated init 1");

                // On a cold start nv01 receives the paths, and any positive result is kept as the
                // error code and ends the app; on a warm start nv02 runs instead.
                if (DGuns5.hot_start == 0) {
                    int wnv01 = DGuns5.nv01(DGuns5.dir_path, DGuns5.sdcard_path, DGuns5.sdsave_path);
                    if(wnv01 > 0){
                        sys_err_f = wnv01;
                        gInfo.cprintf("### sys_err_f = " + sys_err_f);
                        gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.ErrorFinishNow);
                    }
                } else {
                    DGuns5.nv02();
                }
            }
            // nv10 runs on every surface creation; hot_start is 0 only the first time, because it
            // is set to 1 right after.
            nv10(DGuns5.dir_path, DGuns5.hot_start);
            if (DGuns5.hot_start == 0) {
                DGuns5.hot_start = 1;
            }
            init_f = 1;
        }
        if(m_SurfaceChanged != 0){
            m_SurfaceChanged--;
            if(m_SurfaceChanged != 0) return;

            // initialの途中
            if(init_f == 0) {
                // Setting the counter back to 1 makes the next frame retry, so nv11 never runs
                // before nv10.
                m_SurfaceChanged = 1;
                return;
            }

            nv11(m_Surface_width, m_Surface_height);

            gInfo.screen_width  = m_Surface_width;
            gInfo.screen_height = m_Surface_height;

            // Clearing DrawDisable lets this frame go past the check below; init_f = 10 skips the
            // warm-up count.
            if(gInfo.DrawDisable != 0)    gInfo.DrawDisable = 0;
            init_f = 10;
        }

        if (gInfo.DrawDisable != 0) {
            return;
        }

        if(gInfo.MovieAd_DrawDisable != 0) {
            gInfo.cprintf("MovieAd_DrawDisable !");
            return;
        }

        // ProgresEnd is sent on every frame for as long as ProgressDispf stays nonzero.
        if(gInfo.ProgressDispf != 0){
            gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.ProgresEnd);
        }

        // Warm-up example: with init_f at 1 the next three frames raise it to 2, 3 and 4 and
        // return, and the frame after that reaches nv12.
        if(init_f == 0) return;
        if(init_f < 4){
            init_f++;
            return;
        }

        int i;

        // The commands queued since the last frame are moved into the array that nv12 reads.
        java_cmd_list_num = m_JavaToCCmdStock.get_toC_cmd(java_cmd_list);
        if (java_cmd_list_num > 0) {
            for (i = 0; i < java_cmd_list_num; i++) {
                CtoJavaCmdList[i] = java_cmd_list[i];
            }
        } else {
            // A zero in the first slot tells nv12 that no commands are queued.
            CtoJavaCmdList[0] = 0;
        }
        // The touch and key values are the last ones stored by set_key_data and set_tap_pos before
        // this frame.
        nv12(focus_f, keyD, tap_typ0, tappos_x0, tappos_y0,
                tap_typ1, tappos_x1, tappos_y1, se_loadings, CtoJavaCmdList);

        // A value of 10 sends ErrorFinishNow on every frame; values below 3 count up for a few frames
        // before SysError is sent, and from then on it is sent every frame.
        if(sys_err_f != 0){

            if (sys_err_f == 10) {
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.ErrorFinishNow);
            } else if (sys_err_f < 3) {         // 3カウント勿体ぶるよ
                // Example: starting at 1, two frames raise it to 2 and then 3 without sending
                // anything, and the third frame sends SysError.
                sys_err_f++;
            } else {
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SysError);
            }
        }

        // The sound manager steps its playback by the time that has passed since its last update.
        if(m_Snd != null) m_Snd.UpData();

        // 広告表示
        if(apcm != 0){
            // Clearing apcm after dispatch means each request sends exactly one message.
            if(apcm == 1){
                gInfo.cprintf("adRewardAdCmd 1");
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.RewardAdLoad);
            } else if(apcm == 2){
                gInfo.cprintf("adRewardAdCmd 2");
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.RewardAdStart);
            }
            apcm = 0;
        }
        // Codes 6–9, 30 and 31 are accepted but send nothing; unknown codes are dropped the same
        // way.
        if(opf_cmd_f != 0){
            if(opf_cmd_f == 6 || opf_cmd_f == 7 || opf_cmd_f == 8 || opf_cmd_f == 9){
                // 何もしない
            }else if(opf_cmd_f == 20){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.AdMobOff);
            }else if(opf_cmd_f == 21){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.AdMobOn);
            }else if(opf_cmd_f == 22){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.InterstiLoad);
            }else if(opf_cmd_f == 23){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.InterstiDisp);
            }else if(opf_cmd_f == 30 || opf_cmd_f == 31 ){
                // 何もしない
            }else if(opf_cmd_f == 32){
                // Stores the argument in the static nn02.
                nn02 = opf_cmd_v1;
            }else if(opf_cmd_f == 100){
                // The value is set before the message is sent, so the handler reads the new
                // score_val1.
                gInfo.m_DGuns5.score_val1	=	opf_cmd_v1;
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SleepSw);
            }else if(opf_cmd_f == 101){
                gInfo.m_DGuns5.score_val1	=	opf_cmd_v1;
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SeStting);
            }else if(opf_cmd_f == 102){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.PrivacyPolicy);
            }
            else if(opf_cmd_f == 200){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.EndDialog);
            }
            else if(opf_cmd_f == 201){
                gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.FinishNow);
            }
            // Cleared so each command is handled on one frame only.
            opf_cmd_f = 0;
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // native処理
    //

    public static int nn00 = 0;
    public static int nn01 = 0;

    public static int nn02 = 0;
    public static int se_loadings = 0;

    private Activity m_Activity;

    private native void nv10(String dir_path, int hot_start);

    private native void nv11(int width, int height);

    private native void nv12(int focus, int key, int tap_typ0, int tappos_x0, int tappos_y0,
            int tap_typ1, int tappos_x1, int tappos_y1, int se_loadings, int[] list);

    public static void vn01(int cmd) {}
    public static int vn03(int cmd) { return 0; }

    private native void nv13(int buyItemID, int payload, String orderId);

    public JavaToCCmdStock m_JavaToCCmdStock;

    public static void nvSetSupCode(int cmd, int val) {
        gInfo.m_DGuns5.SetSupCode(cmd, val);
    }

    public static void nvSaveToCloud(byte[] bin, int num) {
        gInfo.m_DGuns5.SetupSaveToCloud(bin, num);
    }
    public static int nvExecToCloud() {
        // Status codes: -999 for a failed upload or sign-in, the saved count when done, -1 while
        // signing in or uploading, and 0 otherwise.
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Upload_Failed ||
                gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.SignIn_Failed) {
            return -999;
        }
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Upload_Done) {
            return gInfo.m_DGuns5.mNumOfSavedata;
        }
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Upload_Exec ||
                gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.SignIn_Upload) {
            return -1;
        }
        return 0;
    }
    public static void nvLoadFromCloud(int flg1, int flg2, int flg3) {
        gInfo.m_DGuns5.SetupLoadFromCloud(flg1, flg2, flg3);
    }
    public static int nvExecFromCloud(byte[] data, int sizeLimitHint) {
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Download_Failed ||
                gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.SignIn_Failed) {
            return -999;
        }
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Download_Done) {
            // The copy size starts at the hint, is raised to the saved count, is capped by both
            // array lengths, and is floored at 0; for example, hint 100, saved 300, data 256 and
            // source 512 gives 300, then 256, so 256 bytes are copied.
            int size = sizeLimitHint;
            if (size < gInfo.m_DGuns5.mNumOfSavedata) {
                size = gInfo.m_DGuns5.mNumOfSavedata;
            }
            if (size > data.length) {
                size = data.length;
            }
            if (size > gInfo.m_DGuns5.mSavedataBin.length) {
                size = gInfo.m_DGuns5.mSavedataBin.length;
            }
            if (size < 0) {
                size = 0;
            }
            System.arraycopy(gInfo.m_DGuns5.mSavedataBin, 0, data, 0, size);
            // Returns the full saved count even when fewer bytes were copied, so a caller can
            // compare it with its buffer size.
            return gInfo.m_DGuns5.mNumOfSavedata;
        }
        if (gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.Download_Exec ||
                gInfo.m_DGuns5.mFirebaseProgress == DGuns5.FirebaseProgress.SignIn_Download) {
            return -1;
        }
        return 0;
    }
    public static void nvSignOut() {
        gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SignOutCloud);
    }
    /**
     * Builds a message from the three values and sends it to the activity handler.
     */
    public static void vn06(int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        gInfo.m_DGuns5.handler.sendMessage(msg);
    }
    public void setSndMng(shdSndMng snd) {
        m_Snd = snd;
    }

    public static int vn00()
    {
        return gInfo.BillingInit;
    }

    public static int vn04(int num)
    {
        // Item ids are offset by 100, so num 3 asks the handler to consume item 103.
        gInfo.m_DGuns5.consumeItemID = 100 + num;
        gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.MarketDel);
        return 0;
    }

    public static int vn02()
    {
        // Returns 0 while a purchase is pending, 1 after the result has been passed to nv13, and
        // -1 when there is no result.
        if (gItemId.Buy_Wait != 0) {
            return 0;
        }

        if (gItemId.Buy_Result > 0) {
            // nv13 is an instance method, so this static method reaches it through the renderer
            // reference that shdGLSurfaceView stores in gInfo.m_Renderer.
            gInfo.m_Renderer.nv13(gItemId.Buy_Result_itemId, gItemId.Buy_Result_payload, gItemId.Buy_OrderID);
            return 1;
        }

        return -1;
    }

    public static int vn05(int cmd)
    {
        // cmd is ignored; every call sends SysError and returns 0.
        gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SysError);
        return 0;
    }

    ////////////////////////////////////////////////////////////
}
