/*
 * Stand-in for the game's native core, libapp_lib, which is not part of this source.
 * It holds no game and draws nothing: each JNI entry keeps what it is handed and returns a
 * neutral value. It queues no sound. nv07 and nv08 hand out placeholders that name the id
 * (the real core's strings are not reproduced), so the billing key check stays in force.
 */
#include <jni.h>
#include <stdio.h>

static jint kept_tb, kept_ver, kept_sdk;
static jlong kept_sn;
static jfloat kept_density;
static jint kept_banner_w, kept_banner_h;
static jint kept_hot_start, kept_width, kept_height;
static jint kept_focus, kept_key, kept_cmds;
static jint kept_item, kept_payload;
static jint kept_msg, kept_val;

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv00(JNIEnv *env, jclass cls, jstring lang,
        jint tb, jint ver_k, jstring ver_name, jlong sn_val, jint android_level)
{
    kept_tb = tb; kept_ver = ver_k; kept_sn = sn_val; kept_sdk = android_level;
}

JNIEXPORT jint JNICALL Java_jp_elritec_DGuns5_DGuns5_nv01(JNIEnv *env, jclass cls, jstring dir,
        jstring sdcard, jstring sdsave)
{
    return 0;   /* no error */
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv02(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv03(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv04(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv05(JNIEnv *env, jclass cls) {}

/* A placeholder naming the id; id 7 is used as a folder, so it is one. */
JNIEXPORT jstring JNICALL Java_jp_elritec_DGuns5_DGuns5_nv07(JNIEnv *env, jclass cls, jint id)
{
    char buf[32];
    snprintf(buf, sizeof buf, id == 7 ? "/nv07-%d/" : "nv07-%d", (int)id);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_jp_elritec_DGuns5_DGuns5_nv08(JNIEnv *env, jclass cls, jint id)
{
    char buf[32];
    snprintf(buf, sizeof buf, "nv08-%d", (int)id);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_DGuns5_nv09(JNIEnv *env, jclass cls, jfloat density,
        jint width_px, jint height_px)
{
    kept_density = density; kept_banner_w = width_px; kept_banner_h = height_px;
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_shdGLRenderer_nv10(JNIEnv *env, jobject obj,
        jstring dir, jint hot_start)
{
    kept_hot_start = hot_start;
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_shdGLRenderer_nv11(JNIEnv *env, jobject obj,
        jint width, jint height)
{
    kept_width = width; kept_height = height;
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_shdGLRenderer_nv12(JNIEnv *env, jobject obj,
        jint focus, jint key, jint tap0, jint x0, jint y0, jint tap1, jint x1, jint y1,
        jint se_loadings, jintArray list)
{
    kept_focus = focus; kept_key = key;
    (*env)->GetIntArrayRegion(env, list, 0, 1, &kept_cmds);
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_shdGLRenderer_nv13(JNIEnv *env, jobject obj,
        jint item, jint payload, jstring order_id)
{
    kept_item = item; kept_payload = payload;
}

/* No sound is queued: an empty list. */
JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_SndNvIf_NvGetCmdListNum(JNIEnv *env, jclass cls,
        jintArray list)
{
    jint empty = 0;
    (*env)->SetIntArrayRegion(env, list, 0, 1, &empty);
}

JNIEXPORT jint JNICALL Java_jp_elritec_DGuns5_SndNvIf_NvGetCmdNum(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_elritec_DGuns5_SndNvIf_NvInitCmdLst(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL Java_jp_elritec_DGuns5_SndNvIf_NvSendMsg(JNIEnv *env, jclass cls, jint msg,
        jint val)
{
    kept_msg = msg; kept_val = val;
}

JNIEXPORT jint JNICALL Java_jp_elritec_DGuns5_SndNvIf_NvTest(JNIEnv *env, jclass cls, jint set,
        jint msg)
{
    return 0;
}
