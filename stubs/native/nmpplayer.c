/*
 * Stand-in for the native part of dorsafen.nmp.sdk.NMPMediaPlayer: the vendor's device-level
 * player (demuxer, decoders, renderer, DRM), which cannot be had. This library decodes and draws
 * nothing. It keeps the player's state, tells the position from a monotonic clock (the time played
 * since start, moved by seeks and held by pauses), and posts the events the Java side expects
 * through NMPMediaPlayer.postEventFromNative:
 *
 *   - setting a data source prepares the player at once (NMPVideoView never calls prepareAsync;
 *     it waits for MEDIA_PREPARED after setDataSource), prepareAsync posts MEDIA_PREPARED again;
 *     a local file that does not exist gives MEDIA_ERROR (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
 *   - the first start posts MEDIA_INFO_VIDEO_RENDERING_START, every seek MEDIA_SEEK_COMPLETE;
 *   - the duration is known only for a local HLS playlist: the sum of its #EXTINF durations (of
 *     the first variant for a master playlist). Playback then completes when the clock reaches
 *     it: a thread of this player posts MEDIA_PLAYBACK_COMPLETE. Any other source has no
 *     duration (-1), never completes, and its seekable range is [0, position].
 *
 * Build (the library must be named libnmpplayer.so, see NMPSDK.load):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libnmpplayer.so stubs/native/nmpplayer.c -lpthread
 */
#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define NMP_STANDIN_VERSION "nmpplayer stand-in 1.0 (clock only, no decoding)"

/* Event codes of NMPMediaPlayer.EventHandler. */
#define MEDIA_PREPARED 1
#define MEDIA_PLAYBACK_COMPLETE 2
#define MEDIA_BUFFERING_UPDATE 3
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_STARTED 6
#define MEDIA_PAUSED 7
#define MEDIA_STOPPED 8
#define MEDIA_ERROR 100
#define MEDIA_INFO 200

#define MEDIA_ERROR_UNKNOWN 1
#define MEDIA_ERROR_IO (-1004)
#define MEDIA_INFO_VIDEO_RENDERING_START 3

/* Statistic ids of NMPMediaPlayer. */
#define MEDIA_STATISTIC_GET_URL 13
#define MEDIA_STATISTIC_GET_FINAL_URL 14

#define MAX_PLAYLIST_DEPTH 3

typedef enum {
    ST_IDLE,
    ST_PREPARED,
    ST_STARTED,
    ST_PAUSED,
    ST_STOPPED,
    ST_COMPLETED,
    ST_ERROR
} player_state;

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    pthread_t thread;
    int thread_started;
    int quit;

    jweak self;          /* the NMPMediaPlayer, weakly */
    jobject weak_this;   /* the WeakReference given to _nativeSetup, handed back with each event */
    jmethodID post_event;

    player_state state;
    char *path;
    int stream_type;
    int local;
    long long duration_ms; /* -1 when unknown */
    long long base_ms;     /* position when the clock was last anchored */
    long long anchor_ms;   /* monotonic time of that anchor, while playing */
    int playing;
    int rendering_started;

    int has_surface;
    int surface_width;
    int surface_height;
    int max_bandwidth;
    int max_width;
    int max_height;
    int source_timeout;
    int track_down;
    float track_down_ratio;
    int log_levels[3];
} player_t;

static JavaVM *g_vm = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000LL + ts.tv_nsec / 1000000LL;
}

/* Position now, in ms; the caller holds the lock. */
static long long position_locked(player_t *p)
{
    long long pos = p->base_ms;
    if (p->playing) {
        pos += now_ms() - p->anchor_ms;
    }
    if (p->duration_ms >= 0 && pos > p->duration_ms) {
        pos = p->duration_ms;
    }
    return pos < 0 ? 0 : pos;
}

static jfieldID context_field(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    (*env)->DeleteLocalRef(env, cls);
    return field;
}

static player_t *get_player(JNIEnv *env, jobject thiz)
{
    jfieldID field = context_field(env, thiz);
    if (field == NULL) {
        return NULL;
    }
    return (player_t *) (intptr_t) (*env)->GetLongField(env, thiz, field);
}

static void set_player(JNIEnv *env, jobject thiz, player_t *p)
{
    jfieldID field = context_field(env, thiz);
    if (field != NULL) {
        (*env)->SetLongField(env, thiz, field, (jlong) (intptr_t) p);
    }
}

/* Hands an event to NMPMediaPlayer.postEventFromNative; never called with the lock held. */
static void post_event(JNIEnv *env, player_t *p, jobject thiz, int what, int arg1, int arg2)
{
    jobject target = thiz;
    if (target == NULL) {
        target = (*env)->NewLocalRef(env, p->self);
        if (target == NULL) {
            return; /* the player is gone */
        }
    }
    (*env)->CallVoidMethod(env, target, p->post_event, p->weak_this, what, arg1, arg2, NULL);
    if ((*env)->ExceptionCheck(env)) {
        if (thiz == NULL) {
            /* Nobody above this thread would see it. */
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    if (thiz == NULL) {
        (*env)->DeleteLocalRef(env, target);
    }
}

/* Waits while playing until the clock passes a known duration, then posts the completion. */
static void *completion_thread(void *arg)
{
    player_t *p = (player_t *) arg;
    JNIEnv *env = NULL;
    int attached = 0;

    pthread_mutex_lock(&p->lock);
    while (!p->quit) {
        if (p->playing && p->duration_ms >= 0) {
            long long remaining = p->duration_ms - (p->base_ms + now_ms() - p->anchor_ms);
            if (remaining <= 0) {
                p->playing = 0;
                p->base_ms = p->duration_ms;
                p->state = ST_COMPLETED;
                pthread_mutex_unlock(&p->lock);
                if (!attached) {
                    JavaVMAttachArgs args = {JNI_VERSION_1_6, "NMPPlayerClock", NULL};
                    attached = (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) == JNI_OK;
                }
                if (attached) {
                    post_event(env, p, NULL, MEDIA_PLAYBACK_COMPLETE, 0, 0);
                }
                pthread_mutex_lock(&p->lock);
                continue;
            }
            struct timespec deadline;
            clock_gettime(CLOCK_MONOTONIC, &deadline);
            deadline.tv_sec += remaining / 1000;
            deadline.tv_nsec += (remaining % 1000) * 1000000L;
            if (deadline.tv_nsec >= 1000000000L) {
                deadline.tv_sec += 1;
                deadline.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&p->cond, &p->lock, &deadline);
        } else {
            pthread_cond_wait(&p->cond, &p->lock);
        }
    }
    pthread_mutex_unlock(&p->lock);
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    return NULL;
}

static void free_player(JNIEnv *env, player_t *p)
{
    if (p == NULL) {
        return;
    }
    if (p->thread_started) {
        pthread_mutex_lock(&p->lock);
        p->quit = 1;
        pthread_cond_broadcast(&p->cond);
        pthread_mutex_unlock(&p->lock);
        pthread_join(p->thread, NULL);
    }
    if (p->weak_this != NULL) {
        (*env)->DeleteGlobalRef(env, p->weak_this);
    }
    if (p->self != NULL) {
        (*env)->DeleteWeakGlobalRef(env, p->self);
    }
    pthread_cond_destroy(&p->cond);
    pthread_mutex_destroy(&p->lock);
    free(p->path);
    free(p);
}

/* ---- local HLS duration ---------------------------------------------------------------- */

static void percent_decode(char *s)
{
    char *out = s;
    for (char *in = s; *in; in++) {
        if (in[0] == '%' && in[1] && in[2]) {
            char hex[3] = {in[1], in[2], 0};
            char *end;
            long v = strtol(hex, &end, 16);
            if (*end == 0) {
                *out++ = (char) v;
                in += 2;
                continue;
            }
        }
        *out++ = *in;
    }
    *out = 0;
}

/* The file a local source names ("file:///a/b" or "/a/b"), newly allocated; NULL if not local. */
static char *local_file(const char *path)
{
    const char *p = NULL;
    if (strncmp(path, "file://", 7) == 0) {
        p = path + 7;
    } else if (path[0] == '/') {
        p = path;
    }
    if (p == NULL) {
        return NULL;
    }
    char *file = strdup(p);
    if (file == NULL) {
        return NULL;
    }
    char *query = strpbrk(file, "?#");
    if (query != NULL) {
        *query = 0;
    }
    percent_decode(file);
    return file;
}

static void trim(char *line)
{
    size_t n = strlen(line);
    while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r' || line[n - 1] == ' ' || line[n - 1] == '\t')) {
        line[--n] = 0;
    }
}

/*
 * The sum of #EXTINF durations of a playlist file in ms, following the first variant of a master
 * playlist; -1 when there is none.
 */
static long long hls_duration(const char *file, int depth)
{
    if (depth > MAX_PLAYLIST_DEPTH) {
        return -1;
    }
    FILE *f = fopen(file, "r");
    if (f == NULL) {
        return -1;
    }
    char line[4096];
    double seconds = 0;
    int segments = 0;
    int first = 1;
    int stream_inf = 0;
    char *variant = NULL;
    while (fgets(line, sizeof line, f) != NULL) {
        trim(line);
        char *s = line;
        if (first && (unsigned char) s[0] == 0xEF && (unsigned char) s[1] == 0xBB && (unsigned char) s[2] == 0xBF) {
            s += 3;
        }
        while (*s == ' ' || *s == '\t') {
            s++;
        }
        if (*s == 0) {
            continue;
        }
        if (first) {
            first = 0;
            if (strncmp(s, "#EXTM3U", 7) != 0) {
                break; /* not a playlist */
            }
            continue;
        }
        if (strncmp(s, "#EXTINF:", 8) == 0) {
            seconds += strtod(s + 8, NULL);
            segments++;
        } else if (strncmp(s, "#EXT-X-STREAM-INF", 17) == 0) {
            stream_inf = 1;
        } else if (s[0] != '#' && stream_inf && variant == NULL) {
            variant = strdup(s);
        }
    }
    fclose(f);

    if (segments > 0) {
        free(variant);
        return (long long) (seconds * 1000.0 + 0.5);
    }
    if (variant == NULL) {
        return -1;
    }
    long long result = -1;
    char *target = NULL;
    if (strncmp(variant, "file://", 7) == 0 || variant[0] == '/') {
        target = local_file(variant);
    } else if (strstr(variant, "://") == NULL) {
        const char *slash = strrchr(file, '/');
        size_t dir = slash ? (size_t) (slash - file + 1) : 0;
        target = malloc(dir + strlen(variant) + 1);
        if (target != NULL) {
            memcpy(target, file, dir);
            strcpy(target + dir, variant);
            char *query = strpbrk(target + dir, "?#");
            if (query != NULL) {
                *query = 0;
            }
            percent_decode(target + dir);
        }
    }
    if (target != NULL) {
        result = hls_duration(target, depth + 1);
        free(target);
    }
    free(variant);
    return result;
}

/* ---- NMPSDK ------------------------------------------------------------------------------ */

JNIEXPORT jstring JNICALL Java_dorsafen_nmp_sdk_NMPSDK_nativeGetVersion(JNIEnv *env, jclass cls)
{
    (void) cls;
    return (*env)->NewStringUTF(env, NMP_STANDIN_VERSION);
}

/* ---- NMPMediaPlayer ---------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1nativeSetup(JNIEnv *env, jobject thiz,
        jobject weak_this, jobject audio_specification)
{
    (void) audio_specification;
    free_player(env, get_player(env, thiz));
    set_player(env, thiz, NULL);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID post = (*env)->GetMethodID(env, cls, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->DeleteLocalRef(env, cls);
    if (post == NULL) {
        return; /* NoSuchMethodError is pending */
    }

    player_t *p = calloc(1, sizeof(player_t));
    if (p == NULL) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) {
            (*env)->ThrowNew(env, oom, "native player");
        }
        return;
    }
    pthread_mutex_init(&p->lock, NULL);
    pthread_condattr_t attr;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&p->cond, &attr);
    pthread_condattr_destroy(&attr);
    p->post_event = post;
    p->weak_this = (*env)->NewGlobalRef(env, weak_this);
    p->self = (*env)->NewWeakGlobalRef(env, thiz);
    p->state = ST_IDLE;
    p->stream_type = -1;
    p->duration_ms = -1;
    p->source_timeout = -1;
    p->track_down_ratio = 1.0f;
    if (pthread_create(&p->thread, NULL, completion_thread, p) == 0) {
        p->thread_started = 1;
    }
    set_player(env, thiz, p);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setDataSource(JNIEnv *env, jobject thiz,
        jstring jpath, jint stream_type, jobjectArray keys, jobjectArray values)
{
    (void) keys;
    (void) values;
    player_t *p = get_player(env, thiz);
    if (p == NULL || jpath == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (chars == NULL) {
        return;
    }
    char *path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, jpath, chars);
    if (path == NULL) {
        return;
    }

    char *file = local_file(path);
    int is_local = file != NULL;
    int exists = 1;
    long long duration = -1;
    if (file != NULL) {
        struct stat st;
        exists = stat(file, &st) == 0 && S_ISREG(st.st_mode);
        if (exists) {
            duration = hls_duration(file, 0);
        }
        free(file);
    }

    pthread_mutex_lock(&p->lock);
    free(p->path);
    p->path = path;
    p->stream_type = stream_type;
    p->local = is_local;
    p->duration_ms = duration;
    p->base_ms = 0;
    p->playing = 0;
    p->rendering_started = 0;
    p->state = exists ? ST_PREPARED : ST_ERROR;
    int local = p->local;
    pthread_cond_broadcast(&p->cond);
    pthread_mutex_unlock(&p->lock);

    if (!exists) {
        post_event(env, p, thiz, MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        return;
    }
    post_event(env, p, thiz, MEDIA_PREPARED, 0, 0);
    if (local && !(*env)->ExceptionCheck(env)) {
        /* A local file is all there: fully buffered. */
        post_event(env, p, thiz, MEDIA_BUFFERING_UPDATE, 100, 0);
    }
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_prepare(JNIEnv *env, jobject thiz)
{
    /* The source was prepared when it was set; nothing is left to do. */
    (void) env;
    (void) thiz;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_prepareAsync(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    int prepared = p->state == ST_PREPARED || p->state == ST_STOPPED;
    if (prepared) {
        p->state = ST_PREPARED;
        p->base_ms = 0;
    }
    pthread_mutex_unlock(&p->lock);
    if (prepared) {
        post_event(env, p, thiz, MEDIA_PREPARED, 0, 0);
    }
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1start(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    int started = 0;
    int first_frame = 0;
    pthread_mutex_lock(&p->lock);
    if (p->state == ST_PREPARED || p->state == ST_PAUSED || p->state == ST_STARTED || p->state == ST_COMPLETED) {
        if (p->state == ST_COMPLETED) {
            p->base_ms = 0; /* as MediaPlayer: start after completion plays again from the start */
        }
        if (!p->playing) {
            p->playing = 1;
            p->anchor_ms = now_ms();
            started = 1;
        }
        p->state = ST_STARTED;
        if (!p->rendering_started) {
            p->rendering_started = 1;
            first_frame = 1;
        }
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&p->lock);
    if (started) {
        post_event(env, p, thiz, MEDIA_STARTED, 0, 0);
    }
    if (first_frame && !(*env)->ExceptionCheck(env)) {
        post_event(env, p, thiz, MEDIA_INFO, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1pause(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    int paused = 0;
    pthread_mutex_lock(&p->lock);
    if (p->state == ST_STARTED) {
        p->base_ms = position_locked(p);
        p->playing = 0;
        p->state = ST_PAUSED;
        paused = 1;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&p->lock);
    if (paused) {
        post_event(env, p, thiz, MEDIA_PAUSED, 0, 0);
    }
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1stop(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    int stopped = 0;
    pthread_mutex_lock(&p->lock);
    if (p->state == ST_PREPARED || p->state == ST_STARTED || p->state == ST_PAUSED || p->state == ST_COMPLETED) {
        p->playing = 0;
        p->base_ms = 0;
        p->state = ST_STOPPED;
        stopped = 1;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&p->lock);
    if (stopped) {
        post_event(env, p, thiz, MEDIA_STOPPED, 0, 0);
    }
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1seekTo(JNIEnv *env, jobject thiz, jint msec)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    int sought = 0;
    pthread_mutex_lock(&p->lock);
    if (p->state == ST_PREPARED || p->state == ST_STARTED || p->state == ST_PAUSED || p->state == ST_COMPLETED) {
        long long target = msec < 0 ? 0 : msec;
        if (p->duration_ms >= 0 && target > p->duration_ms) {
            target = p->duration_ms;
        }
        p->base_ms = target;
        p->anchor_ms = now_ms();
        if (p->state == ST_COMPLETED) {
            p->state = ST_PAUSED;
        }
        sought = 1;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&p->lock);
    if (sought) {
        post_event(env, p, thiz, MEDIA_SEEK_COMPLETE, 0, 0);
    }
}

JNIEXPORT jint JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_getCurrentPosition(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return 0;
    }
    pthread_mutex_lock(&p->lock);
    long long pos = p->state == ST_IDLE || p->state == ST_ERROR ? 0 : position_locked(p);
    pthread_mutex_unlock(&p->lock);
    return pos > INT32_MAX ? INT32_MAX : (jint) pos;
}

JNIEXPORT jint JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_getDuration(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return -1;
    }
    pthread_mutex_lock(&p->lock);
    long long duration = p->state == ST_IDLE || p->state == ST_ERROR ? -1 : p->duration_ms;
    pthread_mutex_unlock(&p->lock);
    return duration > INT32_MAX ? INT32_MAX : (jint) duration;
}

JNIEXPORT jboolean JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_isPlaying(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&p->lock);
    int playing = p->playing && (p->duration_ms < 0 || position_locked(p) < p->duration_ms);
    pthread_mutex_unlock(&p->lock);
    return playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getSeekableRangeInfo(JNIEnv *env, jobject thiz,
        jlongArray range)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL || range == NULL || (*env)->GetArrayLength(env, range) < 2) {
        return;
    }
    jlong values[2] = {0, 0};
    pthread_mutex_lock(&p->lock);
    if (p->state != ST_IDLE && p->state != ST_ERROR) {
        values[1] = p->duration_ms >= 0 ? p->duration_ms : position_locked(p);
    }
    pthread_mutex_unlock(&p->lock);
    (*env)->SetLongArrayRegion(env, range, 0, 2, values);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1reset(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    free(p->path);
    p->path = NULL;
    p->stream_type = -1;
    p->local = 0;
    p->duration_ms = -1;
    p->base_ms = 0;
    p->playing = 0;
    p->rendering_started = 0;
    p->state = ST_IDLE;
    pthread_cond_broadcast(&p->cond);
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1release(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    set_player(env, thiz, NULL);
    free_player(env, p);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1nativeFinalize(JNIEnv *env, jobject thiz)
{
    Java_dorsafen_nmp_sdk_NMPMediaPlayer__1release(env, thiz);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setVideoSurface(JNIEnv *env, jobject thiz,
        jobject surface)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->has_surface = surface != NULL;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1resetVideoSurface(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->has_surface = 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1surfaceChanged(JNIEnv *env, jobject thiz,
        jint width, jint height)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->surface_width = width;
    p->surface_height = height;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getTrackInfo(JNIEnv *env, jobject thiz)
{
    /* Nothing is demuxed, so there are no native tracks to report through copyTrackInfo. */
    (void) env;
    (void) thiz;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1selectOrDeselectTrack(JNIEnv *env, jobject thiz,
        jint index, jboolean select)
{
    /* No native tracks exist (see _getTrackInfo). */
    (void) env;
    (void) thiz;
    (void) index;
    (void) select;
}

JNIEXPORT jint JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer_setDebugLogs(JNIEnv *env, jobject thiz,
        jint protocol_log, jint core_log, jint renderer_log)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return -1;
    }
    pthread_mutex_lock(&p->lock);
    p->log_levels[0] = protocol_log;
    p->log_levels[1] = core_log;
    p->log_levels[2] = renderer_log;
    pthread_mutex_unlock(&p->lock);
    return 0;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setMaxBandwidth(JNIEnv *env, jobject thiz,
        jint bandwidth)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->max_bandwidth = bandwidth;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setMaxResolution(JNIEnv *env, jobject thiz,
        jint width, jint height)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->max_width = width;
    p->max_height = height;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1routerStatusNotify(JNIEnv *env, jobject thiz,
        jint id, jboolean connect, jboolean widi)
{
    /* Output rules come from the content's DRM usage rules, which this stand-in has none of. */
    (void) env;
    (void) thiz;
    (void) id;
    (void) connect;
    (void) widi;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setSourceTimeout(JNIEnv *env, jobject thiz,
        jint timeout)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->source_timeout = timeout;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jint JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getSourceTimeout(JNIEnv *env, jobject thiz)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return -1;
    }
    pthread_mutex_lock(&p->lock);
    int timeout = p->source_timeout;
    pthread_mutex_unlock(&p->lock);
    return timeout;
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setTrackDown(JNIEnv *env, jobject thiz,
        jboolean enable)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->track_down = enable ? 1 : 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1setTrackDownThreshold(JNIEnv *env, jobject thiz,
        jfloat ratio)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->track_down_ratio = ratio;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jstring JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getStatisticString(JNIEnv *env, jobject thiz,
        jint param)
{
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return NULL;
    }
    jstring result = NULL;
    pthread_mutex_lock(&p->lock);
    char *url = (param == MEDIA_STATISTIC_GET_URL || param == MEDIA_STATISTIC_GET_FINAL_URL) && p->path
            ? strdup(p->path) : NULL;
    pthread_mutex_unlock(&p->lock);
    if (url != NULL) {
        result = (*env)->NewStringUTF(env, url);
        free(url);
    }
    /* Nothing is fetched, so there is no final IP address. */
    return result;
}

JNIEXPORT jint JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getStatisticNumber(JNIEnv *env, jobject thiz,
        jint param)
{
    /* Nothing is downloaded, buffered or rendered: bytes, bitrates, buffer and frame counts are 0. */
    (void) env;
    (void) thiz;
    (void) param;
    return 0;
}

JNIEXPORT jstring JNICALL Java_dorsafen_nmp_sdk_NMPMediaPlayer__1getProgramDateTime(JNIEnv *env, jobject thiz)
{
    /* "0": the stream's program date-time is not known (no playlist is read for it). */
    (void) thiz;
    return (*env)->NewStringUTF(env, "0");
}
