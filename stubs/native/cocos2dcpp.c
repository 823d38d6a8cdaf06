/*
 * Stand-in for the game's native library libcocos2dcpp.so, not the game: each print() logs one
 * line through android.util.Log under the tag "cocos2dcpp".
 */
#include <jni.h>

static void log_line(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"),
			(*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_jp_evvolin_migime_Righteye_print(JNIEnv *env, jobject self) {
	log_line(env, "Righteye.print");
}

JNIEXPORT void JNICALL Java_jp_evvolin_migime_TwitterHelperActivity_print(JNIEnv *env, jobject self) {
	log_line(env, "TwitterHelperActivity.print");
}
