/*
 * Stand-in for the native smart-hls library behind SmartHLSLib (libsmart-hls.so). It downloads
 * nothing: it keeps per-channel bookkeeping (root path, registered and backup urls, state, segment
 * count), fills DownloadStatus, and calls the Java client's onSegmentReady(int) when a channel is
 * started. The first argument of every call is the channel it concerns.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHANNELS 256

enum { STATE_IDLE = 0, STATE_ACTIVE = 2 };

typedef struct {
    char *url;
    char *backup;
    int vod;
    int route;
    int primary;
    int state;
    int segments;
    int loading;
    int error;
    jlong seek;
} channel_t;

static channel_t channels[MAX_CHANNELS];
static char *root_path;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static channel_t *channel_at(jint id) {
    return id >= 0 && id < MAX_CHANNELS ? &channels[id] : NULL;
}

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void reset(channel_t *c, int keep_urls) {
    if (!keep_urls) {
        free(c->url);
        free(c->backup);
        c->url = NULL;
        c->backup = NULL;
    }
    c->state = STATE_IDLE;
    c->segments = 0;
    c->loading = 0;
    c->error = 0;
    c->seek = 0;
}

/* Stores a copy of url as the channel's url or backup url; on success the lock stays held. */
static channel_t *store_url(JNIEnv *env, jint id, jstring url, int backup) {
    channel_t *c = channel_at(id);
    if (c == NULL || url == NULL) {
        return NULL;
    }
    char *copy = copy_string(env, url);
    pthread_mutex_lock(&lock);
    char **slot = backup ? &c->backup : &c->url;
    free(*slot);
    *slot = copy;
    return c;
}

static jboolean register_url(JNIEnv *env, jint id, jint primary, jstring url, int vod, int route) {
    channel_t *c = store_url(env, id, url, 0);
    if (c == NULL) {
        return JNI_FALSE;
    }
    c->primary = primary;
    c->vod = vod;
    c->route = route;
    c->error = 0;
    if (c->state == STATE_IDLE && c->segments == 0) {
        c->loading = 1;
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Marks a registered channel as active; returns -1 (and flags an error) when it has no url. */
static jint activate(jint id, int add_segment) {
    channel_t *c = channel_at(id);
    if (c == NULL) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    if (c->url == NULL) {
        c->error = 1;
        pthread_mutex_unlock(&lock);
        return -1;
    }
    c->state = STATE_ACTIVE;
    c->loading = 0;
    c->error = 0;
    if (add_segment) {
        c->segments++;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setROOTPATH(JNIEnv *env, jobject thiz, jstring path) {
    char *copy = copy_string(env, path);
    pthread_mutex_lock(&lock);
    free(root_path);
    root_path = copy;
    pthread_mutex_unlock(&lock);
    return copy != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setRegisterURL(JNIEnv *env, jobject thiz, jint id, jint primary, jstring url) {
    return register_url(env, id, primary, url, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setRegisterURLVOD(JNIEnv *env, jobject thiz, jint id, jint primary, jstring url) {
    return register_url(env, id, primary, url, 1, 0);
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setRegisterURLRoute(JNIEnv *env, jobject thiz, jint id, jint primary, jstring url) {
    return register_url(env, id, primary, url, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setRegisterURLVODRoute(JNIEnv *env, jobject thiz, jint id, jint primary, jstring url) {
    return register_url(env, id, primary, url, 1, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setBackupURL(JNIEnv *env, jobject thiz, jint id, jstring url) {
    if (store_url(env, id, url, 1) == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Gives the channel a segment, then tells the Java client (SmartHLSLib.client) it is ready. */
JNIEXPORT jint JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1startChannel(JNIEnv *env, jobject thiz, jint id) {
    if (activate(id, 1) != 0) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "client", "Lcom/ralbetix/ecv/sdk/player/HlsHost;");
    jobject client = field != NULL ? (*env)->GetObjectField(env, thiz, field) : NULL;
    if (client != NULL) {
        jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, client), "onSegmentReady", "(I)V");
        if (method != NULL) {
            (*env)->CallVoidMethod(env, client, method, id);
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1play(JNIEnv *env, jobject thiz, jint id, jboolean single, jboolean append) {
    return activate(id, 0);
}

JNIEXPORT jint JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1play_1route(JNIEnv *env, jobject thiz, jint id, jboolean single, jboolean append) {
    return activate(id, 0);
}

/* Stops the channel; its segments stay only when the cache is saved. */
JNIEXPORT jint JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1abort(JNIEnv *env, jobject thiz, jint id, jboolean saveCache) {
    channel_t *c = channel_at(id);
    if (c == NULL) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    int segments = c->segments;
    reset(c, 1);
    if (saveCache) {
        c->segments = segments;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1cleanChannel(JNIEnv *env, jobject thiz, jint id) {
    channel_t *c = channel_at(id);
    if (c == NULL) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    reset(c, 0);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* The channel, locked, when it has a registered url; NULL (and unlocked) otherwise. */
static channel_t *lock_registered(jint id) {
    channel_t *c = channel_at(id);
    if (c == NULL) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    if (c->url == NULL) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    return c;
}

JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1setSeekTo(JNIEnv *env, jobject thiz, jint id, jlong value) {
    channel_t *c = lock_registered(id);
    if (c == NULL) {
        return JNI_FALSE;
    }
    c->seek = value;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* A registered channel fetches one more segment. */
JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1refreshChannel(JNIEnv *env, jobject thiz, jint id) {
    channel_t *c = lock_registered(id);
    if (c == NULL) {
        return JNI_FALSE;
    }
    c->segments++;
    c->loading = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Fills the DownloadStatus fields; ready marks a channel registered for VOD. */
JNIEXPORT jboolean JNICALL Java_com_ralbetix_ecv_sdk_player_SmartHLSLib__1getChannelProfile(JNIEnv *env, jobject thiz, jint id, jobject status) {
    channel_t *c = channel_at(id);
    if (c == NULL || status == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    channel_t copy = *c;
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->GetObjectClass(env, status);
    (*env)->SetIntField(env, status, (*env)->GetFieldID(env, cls, "state", "I"), copy.state);
    (*env)->SetIntField(env, status, (*env)->GetFieldID(env, cls, "segmentCount", "I"), copy.segments);
    (*env)->SetBooleanField(env, status, (*env)->GetFieldID(env, cls, "loading", "Z"), copy.loading != 0);
    (*env)->SetBooleanField(env, status, (*env)->GetFieldID(env, cls, "ready", "Z"), copy.url != NULL && copy.vod);
    (*env)->SetIntField(env, status, (*env)->GetFieldID(env, cls, "errorCode", "I"), copy.error);
    return JNI_TRUE;
}
