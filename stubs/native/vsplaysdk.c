/*
 * Stand-in for libvsplaysdk, the camera maker's native play library behind com.vs98.PlaySDK.AVPlaySDK
 * (a video/audio decoder with a GL renderer), which can't be had. It decodes and draws nothing.
 *
 * - Players live in a table; a handle is its slot number + 1 (0 = failure).
 * - PlayerInputData takes frames (type 1 audio, 2 key frame, 3 other video). Without a decoder there is
 *   no picture size to read from the made-up payloads, so every video stream is taken to be
 *   VIDEO_W x VIDEO_H: bmpCallBack reports it on the first video frame after PlayerPlay, and again on
 *   the first frame after PlayerVideoInit starts a new stream (a new stream may have another size).
 * - PlayerStartRecord / PlayerStopRecord write the frames fed in between to a record file: the 8 bytes
 *   "VSREC1\n\0", then per frame its 64-bit timestamp, 32-bit type, 32-bit length and its bytes (host
 *   byte order).
 * - PlayerOpenFile reads such a file. Its playback is worked out from the clock: the position runs
 *   through the frames' time span (the low 32 bits of a timestamp are milliseconds) while the state is
 *   playing; at the span's end PlayerIsOver reports the end. Times are whole seconds from the start.
 *   A fed stream's frames are shown as they come and none wait, so PlayerIsOver reports a stream
 *   player over: all it was fed has been played.
 * - PlayerCaptureIamge writes a small solid grey 24-bit BMP (whatever the name's extension) once a
 *   picture has been reported.
 * - AudioCaptureStart runs a thread that hands 40 ms buffers from a silent microphone (8 kHz, G.711
 *   A-law/u-law bytes or 16-bit PCM) to audioCaptureCallBack until AudioCaptureStop.
 * - PlayerFE*, PlayerUpdateImage, PlayerSetVolume, PlayerAudioInit and PlayerClipVideo succeed and do nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_PLAYERS 32
#define VIDEO_W 1280
#define VIDEO_H 720
#define SNAP_W 160
#define SNAP_H 90
#define MAGIC "VSREC1\n"

typedef struct {
    int used, playing, width, height;
    jlong render_port, last_ts;
    FILE *rec;
    int file, file_video;             /* an opened record file, and whether it holds video */
    long long total_ms, pos_ms, since; /* since: clock (ms) when playing resumed, 0 when paused */
} Player;

static Player players[MAX_PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;
static jclass sdk_class;
static jmethodID bmp_cb, audio_cb;
static jobject weak_this;

static pthread_t capture_thread;
static volatile int capturing;
static int capture_codec;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static Player *get(jlong h) {
    return h > 0 && h <= MAX_PLAYERS && players[h - 1].used ? &players[h - 1] : NULL;
}

static long long file_pos(Player *p) {
    long long pos = p->pos_ms + (p->since ? now_ms() - p->since : 0);
    return pos < p->total_ms ? pos : p->total_ms;
}

/* Marks the picture shown; returns 1 when its size is new and must be reported. */
static int show_picture(Player *p) {
    if (!p->playing || (p->width == VIDEO_W && p->height == VIDEO_H)) return 0;
    p->width = VIDEO_W;
    p->height = VIDEO_H;
    return 1;
}

static void report_size(JNIEnv *env, jlong port) {
    if (weak_this)
        (*env)->CallStaticVoidMethod(env, sdk_class, bmp_cb, weak_this, VIDEO_W, VIDEO_H, port);
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1init(JNIEnv *env, jclass cls) {
    (*env)->GetJavaVM(env, &vm);
    sdk_class = (*env)->NewGlobalRef(env, cls);
    bmp_cb = (*env)->GetStaticMethodID(env, cls, "bmpCallBack", "(Ljava/lang/Object;IIJ)V");
    audio_cb = (*env)->GetStaticMethodID(env, cls, "audioCaptureCallBack", "(Ljava/lang/Object;[BI)V");
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1setup(JNIEnv *env, jobject thiz, jobject weak) {
    if (weak_this) (*env)->DeleteGlobalRef(env, weak_this);
    weak_this = (*env)->NewGlobalRef(env, weak);
    return 0;
}

/* The weak reference is kept for the library's life: callbacks find null once the object is gone. */
JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1finalize(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1release(JNIEnv *env, jobject thiz) {}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEInit(JNIEnv *env, jclass cls, jbyteArray data, jint len) { return 0; }
JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEUninit(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEResize(JNIEnv *env, jclass cls, jint w, jint h) {}

JNIEXPORT jlong JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerCreate(JNIEnv *env, jobject thiz) {
    jlong h = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PLAYERS && !h; i++) {
        if (!players[i].used) {
            memset(&players[i], 0, sizeof(Player));
            players[i].used = 1;
            h = i + 1;
        }
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerDestroy(JNIEnv *env, jobject thiz, jlong h) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) {
        if (p->rec) fclose(p->rec);
        p->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerOpenFile(JNIEnv *env, jobject thiz, jlong h, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    char magic[8];
    if (!f || fread(magic, 1, 8, f) != 8 || memcmp(magic, MAGIC, 8) != 0) {
        if (f) fclose(f);
        return -1;
    }
    /* The span runs from the earliest to the latest frame; audio and video may interleave out of order. */
    int64_t ts;
    int32_t hdr[2];
    uint32_t first = 0;
    int32_t lo = 0, hi = 0, n = 0, video = 0;
    while (fread(&ts, 8, 1, f) == 1 && fread(hdr, 4, 2, f) == 2 && hdr[1] >= 0 && fseek(f, hdr[1], SEEK_CUR) == 0) {
        if (n++ == 0) first = (uint32_t) ts;
        int32_t d = (int32_t) ((uint32_t) ts - first);
        if (d < lo) lo = d;
        if (d > hi) hi = d;
        if (hdr[0] != 1) video = 1;
    }
    fclose(f);
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) {
        p->file = 1;
        p->file_video = video;
        p->total_ms = (long long) hi - lo;
        p->pos_ms = p->since = 0;
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerPlay(JNIEnv *env, jobject thiz, jlong h, jlong renderPort) {
    int report = 0;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) {
        p->playing = 1;
        p->render_port = renderPort;
        if (p->file && !p->since) p->since = now_ms();
        if (p->file && p->file_video) report = show_picture(p);
    }
    pthread_mutex_unlock(&lock);
    if (report) report_size(env, renderPort);
    return p ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStop(JNIEnv *env, jobject thiz, jlong h) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) {
        p->playing = 0;
        if (p->file) {
            p->pos_ms = file_pos(p);
            p->since = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSetPlayState(JNIEnv *env, jobject thiz, jlong h, jint state) {
    int ret = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p && (state == 1 || state == 2)) {  /* 1 play, 2 pause; no steps or speeds */
        if (p->file) {
            p->pos_ms = file_pos(p);
            p->since = state == 1 ? now_ms() : 0;
        }
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSeekTime(JNIEnv *env, jobject thiz, jlong h, jint sec) {
    int ret = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p && p->file) {
        long long pos = sec * 1000LL;
        p->pos_ms = pos < 0 ? 0 : pos > p->total_ms ? p->total_ms : pos;
        if (p->since) p->since = now_ms();
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* A file's position in seconds; a fed stream's last timestamp: replay frames carry UTC seconds in the
 * high 32 bits, live ones only milliseconds. */
JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerGetCurrentTime(JNIEnv *env, jobject thiz, jlong h) {
    jint t = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p && p->file) t = (jint) (file_pos(p) / 1000);
    else if (p) t = (p->last_ts >> 32) ? (jint) (p->last_ts >> 32) : (jint) ((uint32_t) p->last_ts / 1000);
    pthread_mutex_unlock(&lock);
    return t;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerGetTotalTime(JNIEnv *env, jobject thiz, jlong h) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    jint t = p && p->file ? (jint) ((p->total_ms + 500) / 1000) : -1;
    pthread_mutex_unlock(&lock);
    return t;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerIsOver(JNIEnv *env, jobject thiz, jlong h) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    jint over = p && (!p->file || file_pos(p) >= p->total_ms);
    pthread_mutex_unlock(&lock);
    return over;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSetPlayMode(JNIEnv *env, jobject thiz, jlong h, jint mode) {
    return get(h) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerVideoInit(JNIEnv *env, jobject thiz, jlong h, jint codec, jint frameRate) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) p->width = p->height = 0;
    pthread_mutex_unlock(&lock);
    return p ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerAudioInit(JNIEnv *env, jobject thiz, jlong h, jint codec, jint channel, jint bits, jint rate) {
    return get(h) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSetVolume(JNIEnv *env, jobject thiz, jlong h, jint volume) {
    return get(h) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerClipVideo(JNIEnv *env, jobject thiz, jlong h, jint mode, jint a, jint b) {
    return get(h) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerClearBuffer(JNIEnv *env, jobject thiz, jlong h) {
    return get(h) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerUpdateImage(JNIEnv *env, jobject thiz, jlong h, jint glType, jint tex) {
    return 0;
}

/* Nothing is buffered, so -1 (buffer full) never comes; -2 is a bad handle or length. */
JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerInputData(JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint len, jlong ts, jint type) {
    if (len < 0 || len > (*env)->GetArrayLength(env, data)) return -2;
    int report = 0;
    jlong port = 0;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p) {
        p->last_ts = ts;
        if (p->rec) {
            int64_t t = ts;
            int32_t hdr[2] = {type, len};
            jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
            fwrite(&t, 8, 1, p->rec);
            fwrite(hdr, 4, 2, p->rec);
            fwrite(bytes, 1, len, p->rec);
            (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
        }
        if (type != 1) report = show_picture(p);
        port = p->render_port;
    }
    pthread_mutex_unlock(&lock);
    if (report) report_size(env, port);
    return p ? 0 : -2;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStartRecord(JNIEnv *env, jobject thiz, jlong h, jstring path) {
    int ret = -1;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p && !p->rec && (p->rec = fopen(name, "wb")) != NULL) {
        fwrite(MAGIC, 1, 8, p->rec);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStopRecord(JNIEnv *env, jobject thiz, jlong h) {
    int ret = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    if (p && p->rec) {
        ret = fclose(p->rec) == 0 ? 0 : -1;
        p->rec = NULL;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

static void put32(unsigned char *b, uint32_t v) {
    for (int i = 0; i < 4; i++) b[i] = (unsigned char) (v >> (8 * i));
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerCaptureIamge(JNIEnv *env, jobject thiz, jlong h, jstring path) {
    pthread_mutex_lock(&lock);
    Player *p = get(h);
    int shown = p && p->width > 0;
    pthread_mutex_unlock(&lock);
    if (!shown) return -1;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f) return -1;
    int row = (SNAP_W * 3 + 3) & ~3;
    unsigned char head[54] = {'B', 'M'}, line[(SNAP_W * 3 + 3) & ~3];
    put32(head + 2, 54 + row * SNAP_H);
    put32(head + 10, 54);
    put32(head + 14, 40);
    put32(head + 18, SNAP_W);
    put32(head + 22, SNAP_H);
    head[26] = 1;   /* planes */
    head[28] = 24;  /* bits per pixel */
    put32(head + 34, row * SNAP_H);
    memset(line, 0x80, sizeof line);
    int ok = fwrite(head, 1, 54, f) == 54;
    for (int y = 0; y < SNAP_H && ok; y++) ok = fwrite(line, 1, row, f) == (size_t) row;
    return fclose(f) == 0 && ok ? 0 : -1;
}

static void *capture_main(void *arg) {
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    /* 320 samples: A-law and u-law silence are 0xD5 and 0xFF bytes, PCM silence is 16-bit zeros */
    int alaw = capture_codec == 0x000F0002, ulaw = capture_codec == 0x000F0005;
    int len = alaw || ulaw ? 320 : 640;
    jbyte silence[640];
    memset(silence, alaw ? 0xD5 : ulaw ? 0xFF : 0, sizeof silence);
    while (capturing && weak_this) {
        jbyteArray buf = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, buf, 0, len, silence);
        (*env)->CallStaticVoidMethod(env, sdk_class, audio_cb, weak_this, buf, len);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, buf);
        usleep(40000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_AudioCaptureStart(JNIEnv *env, jobject thiz, jint codec) {
    if (capturing) return 0;
    capture_codec = codec;
    capturing = 1;
    if (pthread_create(&capture_thread, NULL, capture_main, NULL) != 0) {
        capturing = 0;
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_AudioCaptureStop(JNIEnv *env, jobject thiz) {
    if (!capturing) return;
    capturing = 0;
    pthread_join(capture_thread, NULL);
}
