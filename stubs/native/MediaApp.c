/*
 * Stand-in for libMediaApp, the app's closed native core, which is not part of this project.
 * It implements every native method that the Java layer declares. Each one logs a single line,
 * "Method(arg, arg, ...)", under the tag MediaAppCore through android.util.Log, and does nothing
 * else, so a reader (or a test, through the log) sees what the core was given.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "MediaAppCore"

/* kinds: 'i' int, 'j' long, 'z' boolean, 's' String, 'o' any other object */
static void logCall( JNIEnv *env, const char *name, const char *kinds, ... )
{
  char line[8192];
  size_t n = 0;
  va_list args;
  va_start( args, kinds );
  n += snprintf( line, sizeof line, "%s(", name );
  for( const char *k = kinds; *k && n < sizeof line; k++ )
  {
    const char *sep = ( k == kinds ) ? "" : ", ";
    size_t room = sizeof line - n;
    if( *k == 'i' )
      n += snprintf( line + n, room, "%s%d", sep, (int)va_arg( args, jint ) );
    else if( *k == 'j' )
      n += snprintf( line + n, room, "%s%lld", sep, (long long)va_arg( args, jlong ) );
    else if( *k == 'z' )
      n += snprintf( line + n, room, "%s%s", sep, va_arg( args, int ) ? "true" : "false" );
    else
    {
      jobject obj = va_arg( args, jobject );
      if( obj == NULL )
        n += snprintf( line + n, room, "%snull", sep );
      else if( *k == 's' )
      {
        const char *chars = ( *env )->GetStringUTFChars( env, (jstring)obj, NULL );
        n += snprintf( line + n, room, "%s%s", sep, chars );
        ( *env )->ReleaseStringUTFChars( env, (jstring)obj, chars );
      }
      else
        n += snprintf( line + n, room, "%sobject", sep );
    }
  }
  va_end( args );
  if( n < sizeof line - 1 )
    snprintf( line + n, sizeof line - n, ")" );

  jclass log = ( *env )->FindClass( env, "android/util/Log" );
  jmethodID info = ( *env )->GetStaticMethodID( env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I" );
  ( *env )->CallStaticIntMethod( env, log, info, ( *env )->NewStringUTF( env, TAG ), ( *env )->NewStringUTF( env, line ) );
}

#define APP( method ) Java_com_belnevel_mediaapp_MediaAppApplication_##method
#define CAST( method ) Java_com_belnevel_mediaapp_ChromecastRouter_##method

/* MediaAppApplication */
JNIEXPORT void JNICALL APP( NativeOnCreate )( JNIEnv *env, jobject self, jint width, jint height, jstring packageId, jstring buildId, jobject assets, jboolean drmEnabled )
{
  logCall( env, "NativeOnCreate", "iissoz", width, height, packageId, buildId, assets, drmEnabled );
}

JNIEXPORT void JNICALL APP( NativeOnTrimMemory )( JNIEnv *env, jobject self, jstring desc )
{
  logCall( env, "NativeOnTrimMemory", "s", desc );
}

/* ChromecastRouter */
JNIEXPORT void JNICALL CAST( OnRouteAdded )( JNIEnv *env, jobject self, jlong ptr, jstring id, jstring friendlyName, jstring modelName, jstring version, jstring description, jint playbackType, jboolean isSelected, jboolean isEnabled )
{
  logCall( env, "OnRouteAdded", "jsssssizz", ptr, id, friendlyName, modelName, version, description, playbackType, isSelected, isEnabled );
}

JNIEXPORT void JNICALL CAST( OnRouteRemoved )( JNIEnv *env, jobject self, jlong ptr, jstring id )
{
  logCall( env, "OnRouteRemoved", "js", ptr, id );
}

JNIEXPORT void JNICALL CAST( OnRouteChanged )( JNIEnv *env, jobject self, jlong ptr, jstring id, jstring description, jint playbackType )
{
  logCall( env, "OnRouteChanged", "jssi", ptr, id, description, playbackType );
}

JNIEXPORT void JNICALL CAST( OnStartVideoSuccessed )( JNIEnv *env, jobject self, jlong ptr, jstring id, jstring sessionId, jlong duration )
{
  logCall( env, "OnStartVideoSuccessed", "jssj", ptr, id, sessionId, duration );
}

JNIEXPORT void JNICALL CAST( OnStartVideoFailed )( JNIEnv *env, jobject self, jlong ptr, jstring id )
{
  logCall( env, "OnStartVideoFailed", "js", ptr, id );
}

JNIEXPORT void JNICALL CAST( OnActiveSessionInvalidated )( JNIEnv *env, jobject self, jlong ptr, jstring id )
{
  logCall( env, "OnActiveSessionInvalidated", "js", ptr, id );
}

JNIEXPORT void JNICALL CAST( OnResumeSessionCompleted )( JNIEnv *env, jobject self, jlong ptr, jstring sessionId, jstring id, jboolean isSuccessed )
{
  logCall( env, "OnResumeSessionCompleted", "jssz", ptr, sessionId, id, isSuccessed );
}

JNIEXPORT void JNICALL CAST( OnVideoPlayerStateUpdated )( JNIEnv *env, jobject self, jlong ptr, jstring id, jint playerState )
{
  logCall( env, "OnVideoPlayerStateUpdated", "jsi", ptr, id, playerState );
}

JNIEXPORT void JNICALL CAST( OnNativeActionTogglePlayback )( JNIEnv *env, jobject self, jlong ptr, jstring id )
{
  logCall( env, "OnNativeActionTogglePlayback", "js", ptr, id );
}

JNIEXPORT void JNICALL CAST( OnNativeActionStopCasting )( JNIEnv *env, jobject self, jlong ptr, jstring id )
{
  logCall( env, "OnNativeActionStopCasting", "js", ptr, id );
}

/* PaymentCardInputWebView */
JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_PaymentCardInputWebView_onSendMessageNative( JNIEnv *env, jobject self, jstring message )
{
  logCall( env, "onSendMessageNative", "s", message );
}

/* NativeEulaCallback */
JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_NativeEulaCallback_onEulaAgreeNative( JNIEnv *env, jobject self, jlong ptr )
{
  logCall( env, "onEulaAgreeNative", "j", ptr );
}

JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_NativeEulaCallback_onEulaCancelNative( JNIEnv *env, jobject self, jlong ptr )
{
  logCall( env, "onEulaCancelNative", "j", ptr );
}
