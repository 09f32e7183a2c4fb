/*
 * Stand-in for the game's native code (libcccoins), which is not part of this project.
 * It implements each native method of the proxies: every call prints one line naming
 * itself and its arguments through Java's System.out, and every URL may load.
 */
#include <jni.h>
#include <stdio.h>

static void println(JNIEnv *env, const char *line)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID printlnMethod = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, printlnMethod, (*env)->NewStringUTF(env, line));
}

/* Prints "native: NAME(first)", or "native: NAME(first, second)" where second is given. */
static void printCall(JNIEnv *env, const char *name, jstring first, jstring second)
{
    char line[2048];
    const char *a = (*env)->GetStringUTFChars(env, first, NULL);
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    if (b)
        snprintf(line, sizeof(line), "native: %s(%s, %s)", name, a, b);
    else
        snprintf(line, sizeof(line), "native: %s(%s)", name, a);
    (*env)->ReleaseStringUTFChars(env, first, a);
    if (b)
        (*env)->ReleaseStringUTFChars(env, second, b);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_talrevex_cccoins_AdMob_JNIInit(JNIEnv *env, jobject self)
{
    println(env, "native: AdMob.JNIInit()");
}

JNIEXPORT void JNICALL Java_com_talrevex_cccoins_AdMob_JNIonRewardVideoClose(JNIEnv *env, jobject self, jint rewardAmount, jint videoIndex)
{
    char line[128];
    snprintf(line, sizeof(line), "native: AdMob.JNIonRewardVideoClose(%d, %d)", (int)rewardAmount, (int)videoIndex);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_talrevex_cccoins_AppNotifProxy_JNIInit(JNIEnv *env, jobject self)
{
    println(env, "native: AppNotifProxy.JNIInit()");
}

JNIEXPORT void JNICALL Java_com_talrevex_common_WebViewDialogProxy_JNIInit(JNIEnv *env, jobject self)
{
    println(env, "native: WebViewDialogProxy.JNIInit()");
}

JNIEXPORT jboolean JNICALL Java_com_talrevex_common_WebViewDialogProxy_JNIisAllowLoadingURL(JNIEnv *env, jobject self, jstring url)
{
    printCall(env, "WebViewDialogProxy.JNIisAllowLoadingURL", url, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_talrevex_common_WebViewDialogProxy_JNIFinishLoadingURL(JNIEnv *env, jobject self, jstring url, jstring userInfo)
{
    printCall(env, "WebViewDialogProxy.JNIFinishLoadingURL", url, userInfo);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_WebViewDialogProxy_JNIButtonClick(JNIEnv *env, jobject self, jstring url)
{
    printCall(env, "WebViewDialogProxy.JNIButtonClick", url, NULL);
}
