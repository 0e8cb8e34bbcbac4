/* Stand-in for the JDToolKit native library: getKey/getTimlineKey return the key set by the
 * Java system property "timline.key" (or, failing that, the environment variable TIMLINE_KEY),
 * the same setting the stand-in chat server reads; null when neither is set. */
#include <jni.h>
#include <stdlib.h>

static jstring read_key(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "timline.key");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (value == NULL) {
        const char *fromEnv = getenv("TIMLINE_KEY");
        if (fromEnv != NULL) {
            value = (*env)->NewStringUTF(env, fromEnv);
        }
    }
    return value;
}

JNIEXPORT jstring JNICALL Java_jd_cdyjy_commonlib_JDNDKToolUtil_getKey(JNIEnv *env, jclass clazz)
{
    return read_key(env);
}

JNIEXPORT jstring JNICALL Java_jd_cdyjy_commonlib_JDNDKToolUtil_getTimlineKey(JNIEnv *env, jclass clazz)
{
    return read_key(env);
}
