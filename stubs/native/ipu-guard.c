/* Stand-in for the door vendor's native library ipu-guard (JNI side of cn.dranoren.guard.Native).
 * Settings and key auths persist in a plain file, ipu-guard.dat, under the files dir of the Context
 * given to initialize (java.io.tmpdir when none). The transforms derive their output plainly from
 * their inputs and the stored auth of the key; no cryptography. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *k, *v; } ent;		/* store entry: "s:<setting>" or "a:<key id>" */
static ent *tab;
static int n, loaded;
static char dir[1024], server[1024];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static jobject call(JNIEnv *env, jobject o, const char *name, const char *sig) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
	jobject r = m ? (*env)->CallObjectMethod(env, o, m) : NULL;
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
	return r;
}

/* the Context's files dir, else java.io.tmpdir */
static void setdir(JNIEnv *env, jobject ctx) {
	jobject s = NULL, fd = ctx ? call(env, ctx, "getFilesDir", "()Ljava/io/File;") : NULL;
	if (fd) s = call(env, fd, "getPath", "()Ljava/lang/String;");
	if (!s) {
		jclass sys = (*env)->FindClass(env, "java/lang/System");
		s = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty",
				"(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "java.io.tmpdir"));
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(dir, sizeof dir, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	loaded = 0;
}

/* file records: "<key length> <value length>\n<key><value>\n" */
static void load(JNIEnv *env) {
	char p[1100]; size_t kl, vl; FILE *f;
	if (!dir[0]) setdir(env, NULL);
	if (loaded) return;
	for (; n > 0; n--) { free(tab[n - 1].k); free(tab[n - 1].v); }
	loaded = 1;
	snprintf(p, sizeof p, "%s/ipu-guard.dat", dir);
	if (!(f = fopen(p, "rb"))) return;
	while (fscanf(f, "%zu %zu", &kl, &vl) == 2 && fgetc(f) == '\n') {
		tab = realloc(tab, (n + 1) * sizeof(ent));
		tab[n].k = calloc(kl + 1, 1); tab[n].v = calloc(vl + 1, 1);
		if (fread(tab[n].k, 1, kl, f) + fread(tab[n].v, 1, vl, f) < kl + vl) { free(tab[n].k); free(tab[n].v); break; }
		n++; fgetc(f);
	}
	fclose(f);
}

static void save(void) {
	char p[1100], t[1110]; FILE *f; int i;
	snprintf(p, sizeof p, "%s/ipu-guard.dat", dir);
	snprintf(t, sizeof t, "%s.tmp", p);
	if (!(f = fopen(t, "wb"))) return;
	for (i = 0; i < n; i++) fprintf(f, "%zu %zu\n%s%s\n", strlen(tab[i].k), strlen(tab[i].v), tab[i].k, tab[i].v);
	fclose(f);
	rename(t, p);
}

static ent *find(const char *k) {
	int i;
	for (i = 0; i < n; i++) if (!strcmp(tab[i].k, k)) return &tab[i];
	return NULL;
}

/* "" removes the entry */
static void put(const char *k, const char *v) {
	ent *e = find(k);
	if (e && !*v) { free(e->k); free(e->v); *e = tab[--n]; }
	else if (e) { free(e->v); e->v = strdup(v); }
	else if (*v) { tab = realloc(tab, (n + 1) * sizeof(ent)); tab[n].k = strdup(k); tab[n++].v = strdup(v); }
}

static const char *auth(int id) {
	char k[32]; ent *e;
	snprintf(k, sizeof k, "a:%d", id);
	e = find(k);
	return e ? e->v : NULL;
}

static jbyteArray bytes(JNIEnv *env, const void *b, int len) {
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) b);
	return a;
}

JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_initialize(JNIEnv *env, jclass c, jobject ctx, jstring uri) {
	const char *u = uri ? (*env)->GetStringUTFChars(env, uri, NULL) : NULL;
	pthread_mutex_lock(&mu);
	snprintf(server, sizeof server, "%s", u ? u : "");
	while (*server && server[strlen(server) - 1] == '/') server[strlen(server) - 1] = 0;
	setdir(env, ctx);
	load(env);
	pthread_mutex_unlock(&mu);
	if (u) (*env)->ReleaseStringUTFChars(env, uri, u);
	return JNI_TRUE;
}

/* stored settings and auths stay */
JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_deinit(JNIEnv *env, jclass c) {
	return JNI_TRUE;
}

/* the key server here needs no caller identity: nothing is added */
JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_initRequest(JNIEnv *env, jclass c, jobject request) {
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_cn_dranoren_guard_Native_getServer(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, server);
}

JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_setAuth(JNIEnv *env, jclass c, jint id, jstring token) {
	char k[32]; const char *t = (*env)->GetStringUTFChars(env, token, NULL);
	snprintf(k, sizeof k, "a:%d", id);
	pthread_mutex_lock(&mu);
	load(env); put(k, t); save();
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, token, t);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_clearAuth(JNIEnv *env, jclass c) {
	int i;
	pthread_mutex_lock(&mu);
	load(env);
	for (i = n - 1; i >= 0; i--) if (!strncmp(tab[i].k, "a:", 2)) put(tab[i].k, "");
	save();
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_cn_dranoren_guard_Native_getSetting(JNIEnv *env, jclass c, jstring name, jstring def) {
	char k[512]; ent *e; jstring r = def; const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(k, sizeof k, "s:%s", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	pthread_mutex_lock(&mu);
	load(env);
	if ((e = find(k))) r = (*env)->NewStringUTF(env, e->v);
	pthread_mutex_unlock(&mu);
	return r;
}

JNIEXPORT jboolean JNICALL Java_cn_dranoren_guard_Native_setSetting(JNIEnv *env, jclass c, jstring name, jstring value) {
	char k[512]; const char *s = (*env)->GetStringUTFChars(env, name, NULL), *v = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(k, sizeof k, "s:%s", s);
	pthread_mutex_lock(&mu);
	load(env); put(k, v); save();
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, name, s);
	(*env)->ReleaseStringUTFChars(env, value, v);
	return JNI_TRUE;
}

/* BLE open command: 'O', key id (4 bytes, big-endian), then up to 15 bytes of the key's auth;
 * empty without an auth */
JNIEXPORT jbyteArray JNICALL Java_cn_dranoren_guard_Native_transform(JNIEnv *env, jclass c, jint ctrlId) {
	unsigned char b[20] = { 'O', ctrlId >> 24, ctrlId >> 16, ctrlId >> 8, ctrlId };
	const char *t; int len = 0;
	pthread_mutex_lock(&mu);
	load(env);
	if ((t = auth(ctrlId))) { len = strlen(t) > 15 ? 15 : strlen(t); memcpy(b + 5, t, len); len += 5; }
	pthread_mutex_unlock(&mu);
	return bytes(env, b, len);
}

/* WiFi open command: "OPEN <key id> <auth>\n"; empty without an auth */
JNIEXPORT jbyteArray JNICALL Java_cn_dranoren_guard_Native_transformStr(JNIEnv *env, jclass c, jint ctrlId) {
	char *b = NULL; const char *t; int len = 0; jbyteArray r;
	pthread_mutex_lock(&mu);
	load(env);
	if ((t = auth(ctrlId)) && (b = malloc(strlen(t) + 32))) len = sprintf(b, "OPEN %d %s\n", ctrlId, t);
	pthread_mutex_unlock(&mu);
	r = bytes(env, b ? b : "", len);
	free(b);
	return r;
}

/* bytes 5..2 give the first four octets of a door's address: location (high, low), then door
 * (high, low); op 1 (category) is called with door 0 */
JNIEXPORT jbyteArray JNICALL Java_cn_dranoren_guard_Native_transformAddr(JNIEnv *env, jclass c, jint op, jint location, jint door) {
	unsigned char b[6] = { op, 0, door, door >> 8, location, location >> 8 };
	return bytes(env, b, 6);
}

/* guest code: 4 hex digits of a checksum over the rest, then "<key id>-<yyyymmdd>-<auth>";
 * "" without an auth */
JNIEXPORT jstring JNICALL Java_cn_dranoren_guard_Native_transformQr(JNIEnv *env, jclass c, jint keyId, jint year, jint month, jint day) {
	char *b = NULL, hx[9]; const char *t, *p; unsigned h = 0; jstring r;
	pthread_mutex_lock(&mu);
	load(env);
	if ((t = auth(keyId)) && (b = malloc(strlen(t) + 64))) {
		sprintf(b + 4, "%d-%04d%02d%02d-%s", keyId, year, month, day, t);
		for (p = b + 4; *p; p++) h = h * 31 + (unsigned char) *p;
		sprintf(hx, "%04x", h & 0xffff);
		memcpy(b, hx, 4);
	}
	pthread_mutex_unlock(&mu);
	r = (*env)->NewStringUTF(env, b ? b : "");
	free(b);
	return r;
}
