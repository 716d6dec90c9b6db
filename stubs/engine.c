/*
 * Stand-in for the game's native engine, the library "main" that ObvaLioActivity loads and drives.
 * The engine itself is not rebuilt here: this file implements every native method that the Java
 * classes declare, and appends one line per call (the method's name and its arguments) to
 * engine.log in the internal data path that kdInitNative gets. The first kdMainNative after
 * kdInitNative creates the main window through the activity's kdCreateWindow and realizes it;
 * kdMainNative answers true until that window's kdHandleCloseNative, then false.
 * kdEventsPendingNative counts the calls that arrived since the last kdMainNative. Handlers answer
 * true, kdHandleUrlLoad false, kdStoreEndPurchase true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAIN_WINDOW 1

static char g_LogPath[4096];
static int g_WindowCreated;
static int g_WindowClosed;
static int g_EventsPending;

/* Appends one line to engine.log; an event also counts towards kdEventsPendingNative. */
static void say(int event, const char *format, ...)
{
    va_list args;
    FILE *log = g_LogPath[0] ? fopen(g_LogPath, "a") : NULL;
    g_EventsPending += event;
    if (log == NULL)
        return;
    va_start(args, format);
    vfprintf(log, format, args);
    va_end(args);
    fputc('\n', log);
    fclose(log);
}

/* Copies a Java string into buffer (1024 bytes), or gives "null". */
static const char *text(JNIEnv *env, jstring string, char *buffer)
{
    const char *chars;
    if (string == NULL)
        return "null";
    chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, 1024, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

/* Creates the main window through the activity's kdCreateWindow and realizes it, as the engine does. */
static void openMainWindow(JNIEnv *env, jobject activity)
{
    jmethodID create = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity),
        "kdCreateWindow", "(I)Lcom/obvalio/ObvaLioWindow;");
    jobject window = (*env)->CallObjectMethod(env, activity, create, MAIN_WINDOW);
    if (window != NULL && !(*env)->ExceptionCheck(env)) {
        jmethodID realize = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, window),
            "realize", "()Landroid/view/Surface;");
        (*env)->CallObjectMethod(env, window, realize);
    }
}

/* com.obvalio.ObvaLioActivity */

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioActivity_kdInitNative(JNIEnv *env, jobject activity,
    jint width, jint height, jint dpi, jstring dataPath, jstring cachePath, jstring externalPath, jstring androidId)
{
    char data[1024], cache[1024], external[1024], id[1024];
    text(env, dataPath, data);
    snprintf(g_LogPath, sizeof g_LogPath, "%s/engine.log", data);
    g_WindowCreated = g_WindowClosed = g_EventsPending = 0;
    say(0, "kdInitNative %d %d %d %s %s %s %s", width, height, dpi, data,
        text(env, cachePath, cache), text(env, externalPath, external), text(env, androidId, id));
}

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioActivity_kdMainNative(JNIEnv *env, jobject activity, jobjectArray argv)
{
    char line[4096] = "", arg[1024];
    jsize i, count = argv == NULL ? 0 : (*env)->GetArrayLength(env, argv);
    for (i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        snprintf(line + strlen(line), sizeof line - strlen(line), "%s%s", i ? ", " : "", text(env, item, arg));
        (*env)->DeleteLocalRef(env, item);
    }
    say(0, "kdMainNative [%s]", line);
    g_EventsPending = 0;
    if (!g_WindowCreated) {
        g_WindowCreated = 1;
        openMainWindow(env, activity);
    }
    return !g_WindowClosed;
}

JNIEXPORT jint JNICALL Java_com_obvalio_ObvaLioActivity_kdEventsPendingNative(JNIEnv *env, jobject activity)
{
    say(0, "kdEventsPendingNative %d", g_EventsPending);
    return g_EventsPending;
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioActivity_kdPauseNative(JNIEnv *env, jobject activity)
{
    say(1, "kdPauseNative");
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioActivity_kdResumeNative(JNIEnv *env, jobject activity)
{
    say(1, "kdResumeNative");
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioActivity_kdShowMessageNative(JNIEnv *env, jobject activity, jint result)
{
    say(1, "kdShowMessageNative %d", result);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioActivity_kdShutdownNative(JNIEnv *env, jobject activity)
{
    say(1, "kdShutdownNative");
}

/* com.obvalio.ObvaLioWindow */

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioWindow_kdHandleCharEventNative(JNIEnv *env, jclass type, jint window, jint unicodeKey)
{
    say(1, "kdHandleCharEventNative %d %d", window, unicodeKey);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWindow_kdHandleCloseNative(JNIEnv *env, jclass type, jint window)
{
    say(1, "kdHandleCloseNative %d", window);
    if (window == MAIN_WINDOW)
        g_WindowClosed = 1;
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWindow_kdHandleFocusChangeNative(JNIEnv *env, jclass type, jint window, jboolean gainFocus)
{
    say(1, "kdHandleFocusChangeNative %d %s", window, gainFocus ? "true" : "false");
}

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioWindow_kdHandleKeyEventNative(JNIEnv *env, jclass type, jint window, jint keyType, jint keyCode)
{
    say(1, "kdHandleKeyEventNative %d %d %d", window, keyType, keyCode);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioWindow_kdHandlePointerEventNative(JNIEnv *env, jclass type, jint window,
    jint pointer, jint action, jfloat x, jfloat y)
{
    say(1, "kdHandlePointerEventNative %d %d %d %g %g", window, pointer, action, x, y);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWindow_kdHandleSurfaceReadyNative(JNIEnv *env, jclass type, jint window, jobject surface)
{
    say(1, "kdHandleSurfaceReadyNative %d %s", window, surface ? "surface" : "null");
}

/* com.obvalio.ObvaLioWebWindow */

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWebWindow_kdHandlePageStarted(JNIEnv *env, jclass type, jint window)
{
    say(1, "kdHandlePageStarted %d", window);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWebWindow_kdHandlePageFinished(JNIEnv *env, jclass type, jint window)
{
    say(1, "kdHandlePageFinished %d", window);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioWebWindow_kdHandleReceivedError(JNIEnv *env, jclass type, jint window)
{
    say(1, "kdHandleReceivedError %d", window);
}

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioWebWindow_kdHandleUrlLoad(JNIEnv *env, jclass type, jint window, jstring url)
{
    char buffer[1024];
    say(1, "kdHandleUrlLoad %d %s", window, text(env, url, buffer));
    return JNI_FALSE;
}

/* com.obvalio.ObvaLioStore */

JNIEXPORT jboolean JNICALL Java_com_obvalio_ObvaLioStore_kdStoreEndPurchase(JNIEnv *env, jclass type, jint store, jstring itemId, jint result)
{
    char buffer[1024];
    say(1, "kdStoreEndPurchase %d %s %d", store, text(env, itemId, buffer), result);
    return JNI_TRUE;
}

/* com.obvalio.ObvaLioFacebook */

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioFacebook_kdFacebookEndDialog(JNIEnv *env, jclass type, jint facebook, jint result)
{
    say(1, "kdFacebookEndDialog %d %d", facebook, result);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioFacebook_kdFacebookEndLogin(JNIEnv *env, jclass type, jint facebook, jint result)
{
    say(1, "kdFacebookEndLogin %d %d", facebook, result);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioFacebook_kdFacebookEndLogout(JNIEnv *env, jclass type, jint facebook, jint result)
{
    say(1, "kdFacebookEndLogout %d %d", facebook, result);
}

JNIEXPORT void JNICALL Java_com_obvalio_ObvaLioFacebook_kdFacebookEndUpload(JNIEnv *env, jclass type, jint facebook, jint result)
{
    say(1, "kdFacebookEndUpload %d %d", facebook, result);
}
