/*
 * Stand-in for the native engine library libEngineManager.so (the antivirus, root-check and
 * update engines and the error reporter behind av/, remotecheck/ and up/EngineManagerWrapper,
 * AHLOHAClient and AttachmentMaker). The real engine is not available; this plain version lets
 * the SDK's Java code run:
 *  - engines load and report versions (version maps, engine info texts);
 *  - a scan walks the files (and, for an application scope, the installed apps' APKs) it is given,
 *    following no link below the given path and staying on its file system, and reports a file
 *    infected exactly when it holds the standard EICAR antivirus test string;
 *    progress is readable while it runs and a cancel stops it (-100);
 *  - update finds nothing newer (2), root check finds nothing (0, empty list);
 *  - error/statistics reports and report attachments are accepted (0);
 *  - licence checks refuse: this stand-in holds no licence data, so licence validity answers
 *    -1012 without a code.prod file and -1011 otherwise, and authentication answers -1011.
 * Built by the Maven build with gcc (no architecture-specific code).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ENGINE_VERSION "1.0.0.0 (Build 100)"
#define SIGNATURE_VERSION "2026.12.16.00"
#define EICAR_NAME "EICAR-Test-File"

static const char EICAR[] =
    "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

static volatile int g_cancel = 0;
static volatile int g_total = 0;
static volatile int g_done = 0;
static volatile int g_detected = 0;

/* ---------- helpers ---------- */

static jobject get_obj(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = NULL;
    while (c != NULL && f == NULL) {
        f = (*env)->GetFieldID(env, c, name, sig);
        if (f == NULL) {
            (*env)->ExceptionClear(env);
            c = (*env)->GetSuperclass(env, c);
        }
    }
    return f == NULL ? NULL : (*env)->GetObjectField(env, o, f);
}

static jfieldID find_field(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = NULL;
    while (c != NULL && f == NULL) {
        f = (*env)->GetFieldID(env, c, name, sig);
        if (f == NULL) {
            (*env)->ExceptionClear(env);
            c = (*env)->GetSuperclass(env, c);
        }
    }
    return f;
}

static int get_int(JNIEnv *env, jobject o, const char *name) {
    jfieldID f = find_field(env, o, name, "I");
    return f == NULL ? 0 : (*env)->GetIntField(env, o, f);
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v) {
    jfieldID f = find_field(env, o, name, "I");
    if (f != NULL) (*env)->SetIntField(env, o, f, v);
}

static void set_long(JNIEnv *env, jobject o, const char *name, jlong v) {
    jfieldID f = find_field(env, o, name, "J");
    if (f != NULL) (*env)->SetLongField(env, o, f, v);
}

static void set_str(JNIEnv *env, jobject o, const char *name, const char *v) {
    jfieldID f = find_field(env, o, name, "Ljava/lang/String;");
    if (f != NULL) (*env)->SetObjectField(env, o, f, v == NULL ? NULL : (*env)->NewStringUTF(env, v));
}

static void append(JNIEnv *env, jobject sb, const char *text) {
    if (sb == NULL) return;
    jclass c = (*env)->GetObjectClass(env, sb);
    jmethodID m = (*env)->GetMethodID(env, c, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    jstring s = (*env)->NewStringUTF(env, text);
    jobject r = (*env)->CallObjectMethod(env, sb, m, s);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, s);
}

static void map_put(JNIEnv *env, jobject map, const char *k, const char *v) {
    if (map == NULL) return;
    jclass c = (*env)->GetObjectClass(env, map);
    jmethodID m = (*env)->GetMethodID(env, c, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jstring ks = (*env)->NewStringUTF(env, k);
    jstring vs = (*env)->NewStringUTF(env, v);
    jobject r = (*env)->CallObjectMethod(env, map, m, ks, vs);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, ks);
    (*env)->DeleteLocalRef(env, vs);
}

static void fill_versions(JNIEnv *env, jobject map) {
    map_put(env, map, "libEngineManager.so", ENGINE_VERSION);
    map_put(env, map, "libavengine.so", ENGINE_VERSION);
    map_put(env, map, "librcengine.so", ENGINE_VERSION);
    map_put(env, map, "libupdater.so", ENGINE_VERSION);
    map_put(env, map, "v3mobiled.v3d", SIGNATURE_VERSION);
    map_put(env, map, "v3mobiled2.v3d", SIGNATURE_VERSION);
    map_put(env, map, "v3mobilen.v3d", SIGNATURE_VERSION);
    map_put(env, map, "rootchecker2.rcd", SIGNATURE_VERSION);
    map_put(env, map, "mdti.mtd", SIGNATURE_VERSION);
}

/* 1 when the file holds the EICAR string, 0 when not, -1 when it cannot be read. */
static int file_has_eicar(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    size_t n = strlen(EICAR);
    char buf[65536 + 128];
    size_t keep = 0, got;
    int found = 0;
    while (!found && (got = fread(buf + keep, 1, 65536, f)) > 0) {
        size_t len = keep + got;
        if (len >= n) {
            size_t i;
            for (i = 0; i + n <= len; i++) {
                if (memcmp(buf + i, EICAR, n) == 0) { found = 1; break; }
            }
        }
        keep = len < n ? len : n - 1;
        memmove(buf, buf + len - keep, keep);
    }
    fclose(f);
    return found;
}

static jobject new_detection(JNIEnv *env, const char *path, int source_type, const char *source_name) {
    jclass c = (*env)->FindClass(env, "com/telsarix/enginesdk/av/DetectedItem");
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject item = (*env)->NewObject(env, c, ctor);
    struct stat st;
    set_int(env, item, "id", 1);
    set_str(env, item, "name", EICAR_NAME);
    set_str(env, item, "path", path);
    set_int(env, item, "category", 1);
    set_int(env, item, "threatLevel", 1);
    set_int(env, item, "sourceType", source_type);
    set_str(env, item, "sourceName", source_name);
    if (stat(path, &st) == 0) {
        set_long(env, item, "fileSize", (jlong) st.st_size);
        set_long(env, item, "modifiedTime", (jlong) st.st_mtime * 1000);
    }
    return item;
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID m = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, m, item);
}

/* ---------- scan ---------- */

typedef struct { char **paths; char **pkgs; int n, cap; } targets_t;

static void add_target(targets_t *t, const char *path, const char *pkg) {
    if (t->n == t->cap) {
        t->cap = t->cap ? t->cap * 2 : 64;
        t->paths = realloc(t->paths, sizeof(char *) * t->cap);
        t->pkgs = realloc(t->pkgs, sizeof(char *) * t->cap);
    }
    t->paths[t->n] = strdup(path);
    t->pkgs[t->n] = pkg ? strdup(pkg) : NULL;
    t->n++;
}

/* Follows the given path, but no link below it, and stays on the file system it starts on. */
static void walk(targets_t *t, const char *path, const dev_t *dev) {
    struct stat st;
    if ((dev ? lstat(path, &st) : stat(path, &st)) != 0 || (dev && st.st_dev != *dev)) return;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(path);
        struct dirent *e;
        if (d == NULL) return;
        while ((e = readdir(d)) != NULL) {
            if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
            size_t len = strlen(path) + strlen(e->d_name) + 2;
            char *child = malloc(len);
            snprintf(child, len, "%s/%s", path, e->d_name);
            walk(t, child, dev ? dev : &st.st_dev);
            free(child);
        }
        closedir(d);
    } else if (S_ISREG(st.st_mode)) {
        add_target(t, path, NULL);
    }
}

/* Asks the PackageManager of the request's context for the installed apps and their APKs. */
static void add_installed_apps(JNIEnv *env, jobject context, targets_t *t) {
    if (context == NULL) return;
    jclass cc = (*env)->GetObjectClass(env, context);
    jmethodID gpm = (*env)->GetMethodID(env, cc, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    jobject pm = (*env)->CallObjectMethod(env, context, gpm);
    if (pm == NULL || (*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    jclass pmc = (*env)->GetObjectClass(env, pm);
    jmethodID gia = (*env)->GetMethodID(env, pmc, "getInstalledApplications", "(I)Ljava/util/List;");
    jobject list = (*env)->CallObjectMethod(env, pm, gia, 0);
    if (list == NULL || (*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    jclass lc = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size), i;
    for (i = 0; i < n; i++) {
        jobject ai = (*env)->CallObjectMethod(env, list, get, i);
        jstring pkg = (jstring) get_obj(env, ai, "packageName", "Ljava/lang/String;");
        jstring src = (jstring) get_obj(env, ai, "sourceDir", "Ljava/lang/String;");
        if (pkg != NULL && src != NULL) {
            const char *p = (*env)->GetStringUTFChars(env, pkg, NULL);
            const char *s = (*env)->GetStringUTFChars(env, src, NULL);
            add_target(t, s, p);
            (*env)->ReleaseStringUTFChars(env, pkg, p);
            (*env)->ReleaseStringUTFChars(env, src, s);
        }
        (*env)->DeleteLocalRef(env, ai);
    }
}

/* List scan: request ScanRequest, result ListScanResult. 0, or -100 when cancelled. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_x(JNIEnv *env, jobject self, jobject request, jobject result) {
    targets_t t = {0};
    int i, rc = 0;
    g_cancel = 0; g_total = 0; g_done = 0; g_detected = 0;
    jstring target = (jstring) get_obj(env, request, "targetPath", "Ljava/lang/String;");
    if (target != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, target, NULL);
        walk(&t, p, NULL);
        (*env)->ReleaseStringUTFChars(env, target, p);
    }
    if (get_int(env, request, "applicationScope") >= 1) {
        add_installed_apps(env, get_obj(env, request, "context", "Landroid/content/Context;"), &t);
    }
    g_total = t.n;
    set_int(env, result, "totalCount", t.n);
    jobject threats = get_obj(env, result, "threats", "Ljava/util/ArrayList;");
    for (i = 0; i < t.n; i++) {
        if (g_cancel) { rc = -100; break; }
        if (file_has_eicar(t.paths[i]) == 1 && threats != NULL) {
            jobject item = new_detection(env, t.paths[i], t.pkgs[i] ? 1 : 0, t.pkgs[i]);
            list_add(env, threats, item);
            (*env)->DeleteLocalRef(env, item);
            g_detected++;
        }
        g_done = i + 1;
        set_int(env, result, "completedCount", g_done);
        set_int(env, result, "detectedCount", g_detected);
    }
    for (i = 0; i < t.n; i++) { free(t.paths[i]); free(t.pkgs[i]); }
    free(t.paths); free(t.pkgs);
    return rc;
}

/* Single scan: request ScanTarget (path, or the installed app's APK), result DetectedItem. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_w(JNIEnv *env, jobject self, jobject request, jobject result) {
    jstring path = (jstring) get_obj(env, request, "path", "Ljava/lang/String;");
    jstring pkg = (jstring) get_obj(env, request, "pkgName", "Ljava/lang/String;");
    if (path == NULL) return -15;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *k = pkg == NULL ? NULL : (*env)->GetStringUTFChars(env, pkg, NULL);
    int found = file_has_eicar(p), rc = 0;
    if (found < 0) {
        rc = -2;
    } else if (found == 1) {
        set_int(env, result, "id", 1);
        set_str(env, result, "name", EICAR_NAME);
        set_str(env, result, "path", p);
        set_int(env, result, "category", 1);
        set_int(env, result, "threatLevel", 1);
        set_int(env, result, "sourceType", k != NULL ? 1 : 0);
        set_str(env, result, "sourceName", k);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (k != NULL) (*env)->ReleaseStringUTFChars(env, pkg, k);
    return rc;
}

/* Progress of the running list scan. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_z(JNIEnv *env, jobject self, jobject result) {
    set_int(env, result, "totalCount", g_total);
    set_int(env, result, "completedCount", g_done);
    set_int(env, result, "detectedCount", g_detected);
    return 0;
}

/* Stops the running scan or send. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_y(JNIEnv *env, jobject self) { g_cancel = 1; return 0; }

/* ---------- antivirus: the rest ---------- */
JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_o(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ENGINE_VERSION); }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint key, jobject map) { fill_versions(env, map); return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint key, jobject sb) { append(env, sb, "engine=" ENGINE_VERSION ";signature=" SIGNATURE_VERSION); return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_ab(JNIEnv *env, jobject self) { return 100; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_aa(JNIEnv *env, jobject self, jint o) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_ac(JNIEnv *env, jobject self, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_ad(JNIEnv *env, jobject self, jobject h) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_ae(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_af(JNIEnv *env, jobject self, jintArray a) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_p(JNIEnv *env, jobject self, jint k, jstring v) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_sa(JNIEnv *env, jobject self, jobject a, jobject b) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_sb(JNIEnv *env, jobject self, jobject a, jobject b) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_av_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint k) { return 0; }

/* ---------- root check: finds nothing ---------- */
JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_o(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ENGINE_VERSION); }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint key, jobject map) { fill_versions(env, map); return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_an(JNIEnv *env, jobject self, jobject request, jobject list) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_ax(JNIEnv *env, jobject self, jobject params, jobject map) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint k, jobject sb) { append(env, sb, "rootcheck=" ENGINE_VERSION); return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_ap(JNIEnv *env, jobject self, jobject o, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_as(JNIEnv *env, jobject self, jobject o, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_aq(JNIEnv *env, jobject self, jstring s, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_ar(JNIEnv *env, jobject self, jstring s, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_at(JNIEnv *env, jobject self, jobject o, jstring s) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_ah(JNIEnv *env, jobject self, jint i, jstring a, jstring b) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_aw(JNIEnv *env, jobject self, jobject h) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_au(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_av(JNIEnv *env, jobject self, jint i) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint i) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint i) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint i) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_remotecheck_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint i) { return 0; }

/* ---------- updater: nothing newer; licences refused ---------- */
static char g_engine_dir[1024] = "";

JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_o(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ENGINE_VERSION); }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint key, jobject map) {
    fill_versions(env, map);
    map_put(env, map, "SUarez", ENGINE_VERSION);
    map_put(env, map, "ambass", ENGINE_VERSION);
    return 0;
}
/* Update: the update server has nothing newer; 2 = already up to date. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bh(JNIEnv *env, jobject self, jobject config, jobject result) {
    set_int(env, result, "authResult", 0);
    return 2;
}
/* Authentication: no licence server here, so every licence is refused. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bi(JNIEnv *env, jobject self, jobject element, jobject result) {
    set_int(env, result, "authRet", -1011);
    set_int(env, result, "remainDays", -1);
    return -1011;
}
/* Licence validity: -1012 without a code.prod file, else -1011 (no licence data here). */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bf(JNIEnv *env, jobject self, jstring license, jstring pkg) {
    char path[1100];
    struct stat st;
    snprintf(path, sizeof path, "%s/code.prod", g_engine_dir);
    if (g_engine_dir[0] == 0 || stat(path, &st) != 0 || st.st_size == 0) return -1012;
    return -1011;
}
/* Add-on licence files: refused like the main licence. */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bg(JNIEnv *env, jobject self, jobjectArray paths, jstring pkg) { return -1011; }
/* The engine folder (the updater's path option). */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_p(JNIEnv *env, jobject self, jint code, jstring s) {
    if (s != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, s, NULL);
        const char *slash = strrchr(p, '/');
        size_t len = slash ? (size_t)(slash - p) : strlen(p);
        if (len >= sizeof g_engine_dir) len = sizeof g_engine_dir - 1;
        memcpy(g_engine_dir, p, len);
        g_engine_dir[len] = 0;
        (*env)->ReleaseStringUTFChars(env, s, p);
    }
    return 0;
}
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bk(JNIEnv *env, jobject self, jobject info) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint k, jobject sb) { append(env, sb, "updater=" ENGINE_VERSION); return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_be(JNIEnv *env, jobject self, jstring k, jint v) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bj(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bm(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bn(JNIEnv *env, jobject self, jstring k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bo(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bt(JNIEnv *env, jobject self, jstring k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bv(JNIEnv *env, jobject self, jstring k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bw(JNIEnv *env, jobject self, jstring k, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_by(JNIEnv *env, jobject self, jstring k, jobject sb) { return 0; }
JNIEXPORT jbyteArray JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_dscc(JNIEnv *env, jobject self, jstring k) { return NULL; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_ro(JNIEnv *env, jobject self, jstring k, jobject sb) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint k) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_wo(JNIEnv *env, jobject self, jint k, jstring s) { return 0; }

/* ---------- error reports and attachments: accepted ---------- */
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_bp(JNIEnv *env, jclass c, jstring key) { return key == NULL ? -15 : 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_bq(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_br(JNIEnv *env, jclass c, jobject report) { return report == NULL ? -15 : 0; }
JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AttachmentMaker_a(JNIEnv *env, jobject self, jstring path) {
    struct stat st;
    const char *p;
    int rc;
    if (path == NULL) return -15;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    rc = stat(p, &st) == 0 ? 0 : -2;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}
