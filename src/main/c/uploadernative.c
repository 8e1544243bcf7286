/* Native uploader (Java side: com.melvolin.smarrt.InterfaceClass). Protocol of <api_server>/sdk/user_upload, plain HTTP,
 * every answer HTTP 200 {"status":"ok","results":{..}} or {"status":"error","error":{"code":N,..}}; CRC = CRC32, 8 hex digits:
 *   POST ?action=create&session_id=S&size=N   body: the JSON params     -> {transaction_id, size, received: 0}
 *   POST ?action=chunk&tid=T&offset=O&crc=C   body: bytes (1..1 MiB), O = bytes received so far, C = CRC of the chunk -> {received}
 *   POST ?action=complete&tid=T&crc=C         C = CRC of the whole file -> {completed: true}
 *   POST ?action=cancel&tid=T                 GET ?tid=T -> {size, received, completed, cancelled} (resume)
 * Errors: 1103 session, 3000 file CRC, 3001 too big, 3002 quota, 3003 outside schedule, 3004 upload id, 3006 tid, 3007 completed,
 * 3008 cancelled, 3009 offset, 3010 chunk size, 3011 chunk CRC. Java sees SetCallback(percent, transaction id, state or error code). */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

enum { RUNNING = 0, CREATED = 1, PAUSED = 2, COMPLETED = 3, CRC_ERROR = 4, SESSION_ERROR = 5, INTERNAL_ERROR = 6, SERVER_ERROR = 7 };
enum { WANT_RUN, WANT_PAUSE, WANT_STOP };
#define MAX_TX 64
#define CHUNK (256 * 1024)

struct tx { int id, state, percent, thread; volatile int want; long long size, received; char tid[64], *path, *session, *params; };

static JavaVM *vm;
static jobject self;
static jmethodID addData, setCallback;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct tx txs[MAX_TX];
static int nextId = 1;
static char stateFile[512], host[256], port[8] = "80", base[512];

static uint32_t crc32(uint32_t c, const unsigned char *p, size_t n) {
    c = ~c;
    while (n--) { c ^= *p++; for (int k = 0; k < 8; k++) c = (c >> 1) ^ (0xEDB88320u & -(c & 1)); }
    return ~c;
}

static char *jdup(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static void setSelf(JNIEnv *env, jobject thiz) {
    if (self) return;
    self = (*env)->NewGlobalRef(env, thiz);
    jclass c = (*env)->GetObjectClass(env, thiz);
    addData = (*env)->GetMethodID(env, c, "AddData", "(IIILjava/lang/String;)V");
    setCallback = (*env)->GetMethodID(env, c, "SetCallback", "(III)V");
}

static struct tx *find(int id) {
    for (int i = 0; i < MAX_TX; i++) if (id && txs[i].id == id) return &txs[i];
    return NULL;
}

/* State file: one line per transaction, tab-separated. */
static void save(void) {
    FILE *f = stateFile[0] ? fopen(stateFile, "w") : NULL;
    if (!f) return;
    for (int i = 0; i < MAX_TX; i++) if (txs[i].id) {
        struct tx *t = &txs[i];
        fprintf(f, "%d\t%d\t%d\t%lld\t%lld\t%s\t%s\t%s\t%s\n", t->id, t->state, t->percent, t->size, t->received, t->tid, t->path, t->session, t->params);
    }
    fclose(f);
}

static void load(void) {
    FILE *f = fopen(stateFile, "r");
    char line[8192];
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        char *p = line, *v[9];
        line[strcspn(line, "\n")] = 0;
        for (int k = 0; k < 9; k++) v[k] = strsep(&p, "\t");
        if (!v[8] || find(atoi(v[0]))) continue;
        for (int i = 0; i < MAX_TX; i++) if (!txs[i].id && !txs[i].thread) {
            struct tx *t = &txs[i];
            t->id = atoi(v[0]); t->state = atoi(v[1]); t->percent = atoi(v[2]); t->size = atoll(v[3]); t->received = atoll(v[4]);
            if (t->state == RUNNING || t->state == CREATED) t->state = PAUSED;
            snprintf(t->tid, sizeof t->tid, "%s", v[5]);
            t->path = strdup(v[6]); t->session = strdup(v[7]); t->params = strdup(v[8]);
            if (t->id >= nextId) nextId = t->id + 1;
            break;
        }
    }
    fclose(f);
}

static void drop(struct tx *t) {
    free(t->path); free(t->session); free(t->params);
    memset(t, 0, sizeof *t);
}

/* Reports (percent, id, status) to Java and keeps the state file in step. */
static void notify(JNIEnv *env, struct tx *t, int state, int status) {
    pthread_mutex_lock(&lock);
    t->state = state;
    save();
    pthread_mutex_unlock(&lock);
    (*env)->CallVoidMethod(env, self, setCallback, t->percent, t->id, status);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static void setUrl(const char *url) {
    const char *h = strstr(url, "://") ? strstr(url, "://") + 3 : url, *s = strchr(h, '/');
    char *c;
    size_t hl = s ? (size_t)(s - h) : strlen(h);
    snprintf(base, sizeof base, "%s", s ? s : "/");
    snprintf(host, sizeof host, "%.*s", (int)hl, h);
    if ((c = strchr(host, ':'))) { *c = 0; snprintf(port, sizeof port, "%s", c + 1); } else strcpy(port, "80");
}

static void enc(const char *s, char *out, size_t cap) {
    size_t n = 0;
    for (; *s && n + 4 < cap; s++) {
        unsigned char ch = *s;
        if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || strchr("-_.~", ch)) out[n++] = ch;
        else n += sprintf(out + n, "%%%02X", ch);
    }
    out[n] = 0;
}

static long long jnum(const char *r, const char *key) {
    char k[64];
    snprintf(k, sizeof k, "\"%s\":", key);
    const char *p = strstr(r, k);
    return p ? atoll(p + strlen(k)) : -1;
}

/* One request; returns 0 (ok), the server's error code, or -1 when the server can't be reached or answers garbage. */
static int call(const char *method, const char *query, const void *body, size_t len, char *resp, size_t cap) {
    struct addrinfo hints = {0}, *ai;
    char head[1536];
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai)) return -1;
    int fd = socket(ai->ai_family, SOCK_STREAM, 0);
    struct timeval tv = {30, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    if (fd < 0 || connect(fd, ai->ai_addr, ai->ai_addrlen)) { freeaddrinfo(ai); if (fd >= 0) close(fd); return -1; }
    freeaddrinfo(ai);
    int hl = snprintf(head, sizeof head, "%s %s?%s HTTP/1.1\r\nHost: %s:%s\r\nContent-Type: %s\r\nContent-Length: %zu\r\nConnection: close\r\n\r\n",
                      method, base, query, host, port, strstr(query, "action=create") ? "application/json" : "application/octet-stream", len);
    size_t got = 0;
    int ok = send(fd, head, hl, MSG_NOSIGNAL) == hl && (!len || send(fd, body, len, MSG_NOSIGNAL) == (ssize_t)len);
    for (ssize_t n; ok && got + 1 < cap && (n = recv(fd, resp + got, cap - 1 - got, 0)) > 0; ) {
        got += n;
        resp[got] = 0;
        char *b = strstr(resp, "\r\n\r\n"), *h = strcasestr(resp, "\r\nContent-Length:");
        if (b && h && h < b && got >= (size_t)(b + 4 - resp) + atoll(h + 17)) break;
    }
    close(fd);
    resp[got] = 0;
    char *b = strstr(resp, "\r\n\r\n");
    if (!ok || !b) return -1;
    memmove(resp, b + 4, strlen(b + 4) + 1);
    if (strstr(resp, "\"status\":\"ok\"")) return 0;
    long long code = jnum(resp, "code");
    return code > 0 ? (int)code : -1;
}

static void fail(JNIEnv *env, struct tx *t, int code) {
    if (code == -1) notify(env, t, SERVER_ERROR, SERVER_ERROR);
    else if (code == -2) notify(env, t, INTERNAL_ERROR, INTERNAL_ERROR);
    else if (code == 1103) notify(env, t, SESSION_ERROR, SESSION_ERROR);
    else if (code == 3000 || code == 3011) notify(env, t, CRC_ERROR, CRC_ERROR);
    else notify(env, t, SERVER_ERROR, code);
}

static void run(JNIEnv *env, struct tx *t) {
    char q[1024], r[4096], s[512];
    unsigned char *buf = NULL;
    FILE *f = NULL;
    int code = 0;
    if (t->want == WANT_STOP) goto stop;
    notify(env, t, t->tid[0] ? RUNNING : CREATED, t->tid[0] ? RUNNING : CREATED);
    if (!(f = fopen(t->path, "rb")) || !(buf = malloc(CHUNK))) { code = -2; goto fail; }
    if (!t->tid[0]) {
        enc(t->session, s, sizeof s);
        snprintf(q, sizeof q, "action=create&session_id=%s&size=%lld", s, t->size);
        if ((code = call("POST", q, t->params, strlen(t->params), r, sizeof r))) goto fail;
        const char *p = strstr(r, "\"transaction_id\":\"");
        if (!p) { code = -1; goto fail; }
        snprintf(t->tid, sizeof t->tid, "%.*s", (int)strcspn(p + 18, "\""), p + 18);
    } else {
        snprintf(q, sizeof q, "tid=%s", t->tid);
        if ((code = call("GET", q, NULL, 0, r, sizeof r))) goto fail;
        t->received = jnum(r, "received");
    }
    while (t->received < t->size && t->want == WANT_RUN) {
        size_t n = t->size - t->received < CHUNK ? (size_t)(t->size - t->received) : CHUNK;
        if (fseeko(f, t->received, SEEK_SET) || fread(buf, 1, n, f) != n) { code = -2; goto fail; }
        snprintf(q, sizeof q, "action=chunk&tid=%s&offset=%lld&crc=%08x", t->tid, t->received, crc32(0, buf, n));
        if ((code = call("POST", q, buf, n, r, sizeof r))) goto fail;
        t->received += n;
        t->percent = (int)(t->received * 100 / t->size);
        notify(env, t, RUNNING, RUNNING);
    }
    if (t->want == WANT_PAUSE) { notify(env, t, PAUSED, PAUSED); goto out; }
    if (t->want == WANT_STOP) goto stop;
    uint32_t c = 0;
    rewind(f);
    for (size_t n; (n = fread(buf, 1, CHUNK, f)) > 0; ) c = crc32(c, buf, n);
    snprintf(q, sizeof q, "action=complete&tid=%s&crc=%08x", t->tid, c);
    if ((code = call("POST", q, NULL, 0, r, sizeof r))) goto fail;
    t->percent = 100;
    notify(env, t, COMPLETED, COMPLETED);
    goto out;
stop:
    snprintf(q, sizeof q, "action=cancel&tid=%s", t->tid);
    if (t->tid[0]) call("POST", q, NULL, 0, r, sizeof r);
    pthread_mutex_lock(&lock);
    drop(t);
    save();
    pthread_mutex_unlock(&lock);
    goto out;
fail:
    fail(env, t, code);
out:
    free(buf);
    if (f) fclose(f);
}

static void *worker(void *arg) {
    struct tx *t = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    for (int again = 1; again; ) {
        run(env, t);
        pthread_mutex_lock(&lock);
        again = t->id && t->want == WANT_STOP; /* stop asked after run's last look */
        if (again && t->state == COMPLETED) { drop(t); save(); again = 0; }
        if (!again) t->thread = 0;
        pthread_mutex_unlock(&lock);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Starts the worker unless one runs; call with the lock held. */
static void spawn(struct tx *t) {
    pthread_t th;
    if (t->thread) return;
    t->thread = 1;
    if (pthread_create(&th, NULL, worker, t)) t->thread = 0; else pthread_detach(th);
}

JNIEXPORT jint JNI_OnLoad(JavaVM *v, void *reserved) { vm = v; return JNI_VERSION_1_6; }

JNIEXPORT jstring JNICALL Java_com_melvolin_smarrt_InterfaceClass_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "uploadernative");
}

JNIEXPORT jchar JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandInit(JNIEnv *env, jobject thiz, jstring file) {
    char *s = jdup(env, file);
    setSelf(env, thiz);
    pthread_mutex_lock(&lock);
    snprintf(stateFile, sizeof stateFile, "%s", s);
    load();
    pthread_mutex_unlock(&lock);
    free(s);
    return 1;
}

JNIEXPORT jchar JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandInitWithUrl(JNIEnv *env, jobject thiz, jstring file, jstring url) {
    char *u = jdup(env, url);
    setUrl(u);
    free(u);
    return Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandInit(env, thiz, file);
}

JNIEXPORT jchar JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandShutdown(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_TX; i++) if (txs[i].thread && txs[i].want == WANT_RUN) txs[i].want = WANT_PAUSE;
    pthread_mutex_unlock(&lock);
    return 1;
}

/* Makes a transaction for the file and starts sending it at once; returns its id (0 when the table is full). */
JNIEXPORT jint JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandCreate(JNIEnv *env, jobject thiz, jstring path, jstring session, jstring params) {
    struct stat st;
    int id = 0;
    setSelf(env, thiz);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_TX; i++) if (!txs[i].id && !txs[i].thread) {
        struct tx *t = &txs[i];
        t->id = id = nextId++;
        t->path = jdup(env, path); t->session = jdup(env, session); t->params = jdup(env, params);
        t->size = stat(t->path, &st) ? 0 : st.st_size;
        t->state = CREATED;
        t->want = WANT_RUN;
        save();
        spawn(t);
        break;
    }
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT jint JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandStart(JNIEnv *env, jobject thiz, jint id, jstring session) {
    struct tx *t;
    setSelf(env, thiz);
    pthread_mutex_lock(&lock);
    if ((t = find(id)) && t->state != COMPLETED) {
        free(t->session);
        t->session = jdup(env, session);
        t->want = WANT_RUN;
        spawn(t);
    }
    pthread_mutex_unlock(&lock);
    return t && t->state != COMPLETED;
}

JNIEXPORT jint JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandPause(JNIEnv *env, jobject thiz, jint id, jstring session) {
    struct tx *t;
    pthread_mutex_lock(&lock);
    if ((t = find(id)) && t->thread) t->want = WANT_PAUSE;
    pthread_mutex_unlock(&lock);
    return t && t->thread;
}

/* Cancels the transaction on the server (unless completed) and forgets it. */
JNIEXPORT jint JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandStop(JNIEnv *env, jobject thiz, jint id, jstring session) {
    struct tx *t;
    pthread_mutex_lock(&lock);
    if ((t = find(id))) {
        t->want = WANT_STOP;
        if (t->state == COMPLETED && !t->thread) { drop(t); save(); }
        else spawn(t);
    }
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

JNIEXPORT void JNICALL Java_com_melvolin_smarrt_InterfaceClass_NativeUpCommandQuery(JNIEnv *env, jobject thiz) {
    struct tx copy[MAX_TX];
    setSelf(env, thiz);
    pthread_mutex_lock(&lock);
    memcpy(copy, txs, sizeof copy);
    for (int i = 0; i < MAX_TX; i++) copy[i].path = copy[i].id ? strdup(copy[i].path) : NULL;
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < MAX_TX; i++) if (copy[i].id) {
        jstring p = (*env)->NewStringUTF(env, copy[i].path);
        (*env)->CallVoidMethod(env, thiz, addData, copy[i].id, copy[i].state, copy[i].percent, p);
        (*env)->DeleteLocalRef(env, p);
        free(copy[i].path);
    }
}

/* Signature pair of a points request: p1 = a time nonce, p2 = CRC32 of the JSON body followed by p1. */
JNIEXPORT jstring JNICALL Java_com_melvolin_smarrt_InterfaceClass_genPair2(JNIEnv *env, jobject thiz) {
    char p1[32];
    snprintf(p1, sizeof p1, "%lld", (long long)time(NULL));
    return (*env)->NewStringUTF(env, p1);
}

JNIEXPORT jobjectArray JNICALL Java_com_melvolin_smarrt_InterfaceClass_genPair(JNIEnv *env, jobject thiz, jstring body) {
    char *b = jdup(env, body), p2[16];
    jstring p1 = Java_com_melvolin_smarrt_InterfaceClass_genPair2(env, thiz);
    const char *n = (*env)->GetStringUTFChars(env, p1, NULL);
    snprintf(p2, sizeof p2, "%08x", crc32(crc32(0, (unsigned char *)b, strlen(b)), (const unsigned char *)n, strlen(n)));
    (*env)->ReleaseStringUTFChars(env, p1, n);
    free(b);
    jobjectArray a = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, a, 0, p1);
    (*env)->SetObjectArrayElement(env, a, 1, (*env)->NewStringUTF(env, p2));
    return a;
}
