/*
 * Plain stand-in for the native media engine's JNI glue (libv2avjni). It carries no audio or
 * video; the Java classes' natives are in the stand-ins of the libraries they belong to
 * (v2net: NetManager, v2ve: V2VoE, v2vi: V2ViE). Here it only tells the VM which JNI version it
 * needs, and so loads successfully.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
