/*
 * Stand-in for the native library "helper" (libhelper.so), which can't be had: NativeRuntime hands
 * it a service component "<package>/<class>", and it starts that service on the running
 * application through JNI. The real library would also keep a daemon that restarts it.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT void JNICALL
Java_com_brilezo_lock_helper_NativeRuntime_startService(JNIEnv *env, jobject self, jstring component)
{
    (void) self;
    jclass threadClass = (*env)->FindClass(env, "android/app/ActivityThread");
    if (threadClass == NULL) return;
    jmethodID current = (*env)->GetStaticMethodID(env, threadClass, "currentApplication", "()Landroid/app/Application;");
    jobject app = (*env)->CallStaticObjectMethod(env, threadClass, current);
    if (app == NULL || (*env)->ExceptionCheck(env)) return;

    jclass nameClass = (*env)->FindClass(env, "android/content/ComponentName");
    jmethodID unflatten = (*env)->GetStaticMethodID(env, nameClass, "unflattenFromString",
            "(Ljava/lang/String;)Landroid/content/ComponentName;");
    jobject name = (*env)->CallStaticObjectMethod(env, nameClass, unflatten, component);
    if (name == NULL || (*env)->ExceptionCheck(env)) return;

    jclass intentClass = (*env)->FindClass(env, "android/content/Intent");
    jobject intent = (*env)->NewObject(env, intentClass, (*env)->GetMethodID(env, intentClass, "<init>", "()V"));
    (*env)->CallObjectMethod(env, intent, (*env)->GetMethodID(env, intentClass, "setComponent",
            "(Landroid/content/ComponentName;)Landroid/content/Intent;"), name);

    jclass contextClass = (*env)->FindClass(env, "android/content/Context");
    (*env)->CallObjectMethod(env, app, (*env)->GetMethodID(env, contextClass, "startService",
            "(Landroid/content/Intent;)Landroid/content/ComponentName;"), intent);
}
