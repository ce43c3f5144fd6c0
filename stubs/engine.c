/* Stand-in for the cocos2d-x engine's native libraries (libcocosdenshion, liblua, libgame).
 * No Lua runs here: nativeCallLuaFunction prints what the scripts would receive through
 * Java's System.out, one line per call: "lua: funcName(respondString, funcKey, funcKey2)". */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *chars(JNIEnv *env, jstring s) {
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void release(JNIEnv *env, jstring s, const char *c) {
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_ixronia_Balloon_StartActivity_nativeCallLuaFunction(JNIEnv *env, jclass cls,
		jstring func, jstring respond, jstring key, jstring key2) {
	const char *f = chars(env, func), *r = chars(env, respond), *k = chars(env, key), *k2 = chars(env, key2);
	size_t n = strlen(f) + strlen(r) + strlen(k) + strlen(k2) + 16;
	char *line = malloc(n);
	snprintf(line, n, "lua: %s(%s, %s, %s)", f, r, k, k2);
	release(env, func, f); release(env, respond, r); release(env, key, k); release(env, key2, k2);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	free(line);
	(*env)->CallVoidMethod(env, out, println, text);
}

JNIEXPORT void JNICALL Java_com_ixronia_Balloon_StartActivity_nativeSetEnvInfo(JNIEnv *env, jclass cls) {
}

JNIEXPORT jstring JNICALL Java_com_ixronia_Balloon_StartActivity_nativeGetClientLuaKey(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_ixronia_Balloon_StartActivity_nativeGetClientZipKey(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "");
}
