/*
 * Plain stand-in for the native media engine's voice part (libv2ve): the JNI side of
 * v2av.V2VoE. It carries no audio: nothing is recorded, encoded, sent, received or played.
 * Every call returns as if it succeeded.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_v2av_V2VoE_init(JNIEnv *env, jobject thiz, jobject ctx, jstring codec) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_uninit(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_startrecording(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_stoprecording(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_startplaying(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_stopplaying(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_setroutingmode(JNIEnv *env, jobject thiz, jint mode) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_setaecmmode(JNIEnv *env, jobject thiz, jint mode) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_createudptrans(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2av_V2VoE_muteplayout(JNIEnv *env, jobject thiz, jint muteOpen) {}
