/*
 * Plain stand-in for the native media engine's video part (libv2vi): the JNI side of
 * v2av.V2ViE. It carries no video: nothing is captured, encoded, sent, received or drawn.
 * Every call returns as if it succeeded.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_v2av_V2ViE_init(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_enablehardwarecodec(JNIEnv *env, jobject thiz, jboolean enable) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_enablehardwarecodec_1de(JNIEnv *env, jobject thiz, jboolean enable) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_uninit(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_startplaying(JNIEnv *env, jobject thiz, jstring srcMMID, jobject videoPlayer) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_stopplaying(JNIEnv *env, jobject thiz, jstring srcMMID) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_startrecording(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_stoprecording(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_startcapturing(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_stopcapturing(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_camopen(JNIEnv *env, jobject thiz, jint camType) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_camsend(JNIEnv *env, jobject thiz, jint orientation, jint frameRate) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_camclose(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_pauseplaying(JNIEnv *env, jobject thiz, jstring srcMMID) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_resumeplaying(JNIEnv *env, jobject thiz, jstring srcMMID) {}

JNIEXPORT void JNICALL Java_v2av_V2ViE_setcapturerotation(JNIEnv *env, jobject thiz, jint angle) {}
