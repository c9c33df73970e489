/*
 * native-lib: the native library that VideoPlayerActivity and VRViewPlayerActivity load in their
 * static blocks. Each declares one native method, String stringFromJNI().
 */
#include <jni.h>

static jstring hello(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "Hello from native-lib");
}

JNIEXPORT jstring JNICALL
Java_com_mellezo_samplecode_VideoPlayerActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return hello(env);
}

JNIEXPORT jstring JNICALL
Java_com_mellezo_samplecode_VRViewPlayerActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return hello(env);
}
