/*
 * Plain stand-in for the native media engine's transport part (libv2net): the JNI side of
 * v2net.NetManager. It carries no audio or video and opens no sockets: transports, link errors
 * and keep-alives return as if they succeeded. It keeps the parameters given through
 * setparameter and the listener given through setnetlistener (it never calls it).
 * getbitrate answers from the parameters: -1 while the media server IP or port is unset (no
 * link), otherwise 0, since no media is carried.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* Keys as in NetManager: 0 media server IP, 1 media port, 2 room id, 3 MMID,
 * 4 audio transport type, 5 audio UDP port, 6 device MMID. */
#define PARAM_MEDIA_SERVER_IP 0
#define PARAM_MEDIA_PORT 1
#define PARAM_COUNT 7

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *params[PARAM_COUNT];
static jobject listener = NULL;

JNIEXPORT void JNICALL Java_v2net_NetManager_createtransport(JNIEnv *env, jobject thiz, jint mediatype, jstring srcmmid, jint audaptype) {}

JNIEXPORT void JNICALL Java_v2net_NetManager_processlinkerror(JNIEnv *env, jobject thiz, jint mediatype, jstring srcmmid, jint audaptype, jint errortype) {}

JNIEXPORT void JNICALL Java_v2net_NetManager_keepalivelinks(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_v2net_NetManager_setparameter(JNIEnv *env, jobject thiz, jint parameter, jstring value)
{
	const char *chars;
	char *copy = NULL;

	if (parameter < 0 || parameter >= PARAM_COUNT)
		return;
	if (value != NULL) {
		chars = (*env)->GetStringUTFChars(env, value, NULL);
		if (chars == NULL)
			return;
		copy = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	pthread_mutex_lock(&lock);
	free(params[parameter]);
	params[parameter] = copy;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_v2net_NetManager_getbitrate(JNIEnv *env, jobject thiz, jint mediatype, jstring srcmmid)
{
	jint rate;

	pthread_mutex_lock(&lock);
	if (params[PARAM_MEDIA_SERVER_IP] == NULL || params[PARAM_MEDIA_SERVER_IP][0] == '\0'
			|| params[PARAM_MEDIA_PORT] == NULL || params[PARAM_MEDIA_PORT][0] == '\0')
		rate = -1;
	else
		rate = 0;
	pthread_mutex_unlock(&lock);
	return rate;
}

JNIEXPORT void JNICALL Java_v2net_NetManager_setnetlistener(JNIEnv *env, jobject thiz, jobject l)
{
	jobject ref = (l != NULL) ? (*env)->NewGlobalRef(env, l) : NULL;

	pthread_mutex_lock(&lock);
	if (listener != NULL)
		(*env)->DeleteGlobalRef(env, listener);
	listener = ref;
	pthread_mutex_unlock(&lock);
}
