/*
 * Stand-in for the missing native library libDexReader, written for this project to replace the
 * missing native reader. It implements the natives of com.ixvezo.lib.dexreader.JNI (zip entries:
 * list with sizes, contains, extract to bytes or to a file) and com.cyneren.dexreader.DexReader
 * (open an APK's classes*.dex or a bare .dex, list classes, report one class to a callback).
 * A non-zero fd argument means: read that descriptor with pread (not closed, offset untouched).
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libDexReader.so stubs/native/dexreader.c -lz
 */
#include <jni.h>
#include <zlib.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static uint32_t u16(const unsigned char *p) { return p[0] | p[1] << 8; }
static uint32_t u32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

/* Growing string buffer */
typedef struct { char *s; size_t n, cap; } Buf;
static void put(Buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}
static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

/* ---- zip ---- */
typedef struct { int fd, own; unsigned char *cd; uint32_t n, size; } Zip;

static int readat(int fd, void *buf, size_t len, off_t off) {
    size_t done = 0;
    while (done < len) {
        ssize_t r = pread(fd, (char *)buf + done, len - done, off + done);
        if (r <= 0) return 0;
        done += r;
    }
    return 1;
}

static int fileopen(const char *path, int fd, int *own) {
    *own = fd == 0;
    return fd ? fd : (path ? open(path, O_RDONLY) : -1);
}

static void zclose(Zip *z) {
    if (z->own && z->fd >= 0) close(z->fd);
    free(z->cd);
    z->cd = NULL;
}

static int zopen(Zip *z, const char *path, int fd) {
    struct stat st;
    memset(z, 0, sizeof *z);
    z->fd = fileopen(path, fd, &z->own);
    if (z->fd < 0 || fstat(z->fd, &st) || st.st_size < 22) { zclose(z); return 0; }
    size_t tail = st.st_size < 65557 ? st.st_size : 65557;
    unsigned char *t = malloc(tail);
    long i = -1;
    if (readat(z->fd, t, tail, st.st_size - tail))
        for (i = (long)tail - 22; i >= 0 && u32(t + i) != 0x06054b50; i--) ;
    if (i >= 0) {
        z->n = u16(t + i + 10);
        z->size = u32(t + i + 12);
        uint32_t off = u32(t + i + 16);
        z->cd = malloc(z->size + 1);
        if ((off_t)off + z->size > st.st_size || !readat(z->fd, z->cd, z->size, off)) i = -1;
    }
    free(t);
    if (i < 0) { zclose(z); return 0; }
    return 1;
}

/* Next central directory entry after p (or the first when p is NULL); NULL at the end. */
static unsigned char *znext(Zip *z, unsigned char *p, uint32_t *idx) {
    unsigned char *end = z->cd + z->size;
    p = p ? p + 46 + u16(p + 28) + u16(p + 30) + u16(p + 32) : z->cd;
    if ((*idx)++ >= z->n || p + 46 > end || u32(p) != 0x02014b50 || p + 46 + u16(p + 28) > end) return NULL;
    return p;
}

static unsigned char *zfind(Zip *z, const char *name) {
    size_t len = strlen(name);
    uint32_t i = 0;
    for (unsigned char *p = znext(z, NULL, &i); p; p = znext(z, p, &i))
        if (u16(p + 28) == len && !memcmp(p + 46, name, len)) return p;
    return NULL;
}

/* The entry's uncompressed bytes (malloc'd), or NULL. */
static unsigned char *zread(Zip *z, unsigned char *e, uint32_t *len) {
    unsigned char lh[30];
    uint32_t method = u16(e + 10), csize = u32(e + 20), usize = u32(e + 24), off = u32(e + 42);
    if (!readat(z->fd, lh, 30, off) || u32(lh) != 0x04034b50) return NULL;
    unsigned char *c = malloc(csize + 1), *u = NULL;
    if (!readat(z->fd, c, csize, (off_t)off + 30 + u16(lh + 26) + u16(lh + 28))) { free(c); return NULL; }
    if (method == 0) {
        u = c;
        usize = csize;
    } else if (method == Z_DEFLATED) {
        z_stream s;
        memset(&s, 0, sizeof s);
        u = malloc(usize + 1);
        s.next_in = c; s.avail_in = csize; s.next_out = u; s.avail_out = usize;
        if (inflateInit2(&s, -MAX_WBITS) != Z_OK) { free(u); u = NULL; }
        else {
            int r = inflate(&s, Z_FINISH);
            inflateEnd(&s);
            if (r != Z_STREAM_END || s.total_out != usize) { free(u); u = NULL; }
        }
        free(c);
    } else free(c);
    *len = usize;
    return u;
}

static const char *jstr(JNIEnv *env, jstring s) { return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL; }
static void jfree(JNIEnv *env, jstring s, const char *c) { if (c) (*env)->ReleaseStringUTFChars(env, s, c); }

JNIEXPORT jstring JNICALL Java_com_ixvezo_lib_dexreader_JNI_fastReaderListFilesWithSize(JNIEnv *env, jclass cls, jstring path, jint fd) {
    const char *p = jstr(env, path);
    Zip z;
    jstring res = NULL;
    if (zopen(&z, p, fd)) {
        Buf b = {0};
        char num[16];
        uint32_t i = 0;
        puts_(&b, "");
        for (unsigned char *e = znext(&z, NULL, &i); e; e = znext(&z, e, &i)) {
            put(&b, (char *)e + 46, u16(e + 28));
            snprintf(num, sizeof num, "\t%u\n", u32(e + 24));
            puts_(&b, num);
        }
        res = (*env)->NewStringUTF(env, b.s);
        free(b.s);
        zclose(&z);
    }
    jfree(env, path, p);
    return res;
}

/* Opens the zip and extracts entry; returns the bytes (malloc'd) or NULL; with only_check, a
   1-byte block when the entry exists. */
static unsigned char *extract(JNIEnv *env, jstring path, jstring entry, jint fd, uint32_t *len, int only_check) {
    const char *p = jstr(env, path), *n = jstr(env, entry);
    unsigned char *res = NULL, *e;
    Zip z;
    if (n && zopen(&z, p, fd)) {
        if ((e = zfind(&z, n))) res = only_check ? malloc(1) : zread(&z, e, len);
        zclose(&z);
    }
    jfree(env, path, p);
    jfree(env, entry, n);
    return res;
}

JNIEXPORT jboolean JNICALL Java_com_ixvezo_lib_dexreader_JNI_fastReaderContainsFile(JNIEnv *env, jclass cls, jstring path, jstring entry, jint fd) {
    uint32_t len;
    unsigned char *d = extract(env, path, entry, fd, &len, 1);
    jboolean found = d != NULL;
    free(d);
    return found;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixvezo_lib_dexreader_JNI_fastReaderExtractFile(JNIEnv *env, jclass cls, jstring path, jstring entry, jint fd) {
    uint32_t len;
    unsigned char *d = extract(env, path, entry, fd, &len, 0);
    jbyteArray a = NULL;
    if (d && (a = (*env)->NewByteArray(env, len))) (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)d);
    free(d);
    return a;
}

JNIEXPORT jboolean JNICALL Java_com_ixvezo_lib_dexreader_JNI_fastReaderExtractFileTo(JNIEnv *env, jclass cls, jstring path, jstring entry, jint fd, jstring dest) {
    uint32_t len;
    unsigned char *d = extract(env, path, entry, fd, &len, 0);
    const char *dp = jstr(env, dest);
    FILE *f = NULL;
    int ok = d && dp && (f = fopen(dp, "wb"));
    if (ok) {
        ok = fwrite(d, 1, len, f) == len;
        ok = !fclose(f) && ok;
    }
    jfree(env, dest, dp);
    free(d);
    return ok;
}

/* ---- dex ---- */
typedef struct { unsigned char *d; uint32_t len; char name[32]; } Dex;
typedef struct { int ok, n; Dex *dex; } Handle;

#define NO_INDEX 0xffffffffu

static uint32_t uleb(const unsigned char **p) {
    uint32_t v = 0;
    int shift = 0;
    do { v |= (uint32_t)(**p & 0x7f) << shift; shift += 7; } while (*(*p)++ & 0x80 && shift < 35);
    return v;
}

static int dexvalid(const unsigned char *d, uint32_t len) {
    static const int tables[][2] = {{0x38, 4}, {0x40, 4}, {0x48, 12}, {0x50, 8}, {0x58, 8}, {0x60, 32}};
    if (len < 0x70 || memcmp(d, "dex\n", 4)) return 0;
    for (int i = 0; i < 6; i++)
        if ((uint64_t)u32(d + tables[i][0] + 4) + (uint64_t)u32(d + tables[i][0]) * tables[i][1] > len) return 0;
    return 1;
}

static const char *dstr(Dex *x, uint32_t idx) {
    const unsigned char *p = x->d + u32(x->d + u32(x->d + 0x3c) + 4 * idx);
    uleb(&p);
    return (const char *)p;
}
static const char *dtype(Dex *x, uint32_t idx) { return dstr(x, u32(x->d + u32(x->d + 0x44) + 4 * idx)); }

/* Appends the Java source name of a type descriptor: [[I -> int[][], Lcom/x/Y; -> com.x.Y */
static void jtype(Buf *b, const char *desc) {
    static const char *prim = "VvoidZbooleanBbyteSshortCcharIintJlongFfloatDdouble";
    int dims = 0;
    while (desc[dims] == '[') dims++;
    desc += dims;
    if (*desc == 'L') {
        for (desc++; *desc && *desc != ';'; desc++) put(b, *desc == '/' ? "." : desc, 1);
    } else {
        const char *q = *desc ? strchr(prim, *desc) : NULL, *end = q ? q + 1 : desc;
        while (q && *end >= 'a') end++;
        if (q) put(b, q + 1, end - q - 1);
        else puts_(b, desc);
    }
    while (dims--) puts_(b, "[]");
}

static void adddex(Handle *h, unsigned char *d, uint32_t len, const char *name) {
    if (!dexvalid(d, len)) { free(d); return; }
    h->dex = realloc(h->dex, (h->n + 1) * sizeof(Dex));
    h->dex[h->n].d = d;
    h->dex[h->n].len = len;
    snprintf(h->dex[h->n++].name, 32, "%s", name);
}

JNIEXPORT jlong JNICALL Java_com_cyneren_dexreader_DexReader_openDex(JNIEnv *env, jobject self, jstring file, jint given_fd) {
    const char *p = jstr(env, file);
    Handle *h = calloc(1, sizeof *h);
    int own, fd = fileopen(p, given_fd, &own);
    unsigned char magic[4];
    struct stat st;
    if (fd >= 0 && readat(fd, magic, 4, 0) && !memcmp(magic, "dex\n", 4)) {
        if (!fstat(fd, &st)) {
            unsigned char *d = malloc(st.st_size + 1);
            if (readat(fd, d, st.st_size, 0)) { adddex(h, d, st.st_size, "classes.dex"); h->ok = h->n > 0; }
            else free(d);
        }
    } else if (fd >= 0) {
        Zip z;
        if (zopen(&z, NULL, fd)) {
            char name[32] = "classes.dex";
            unsigned char *e, *d;
            uint32_t len;
            h->ok = 1;
            for (int i = 2; (e = zfind(&z, name)) && (d = zread(&z, e, &len)); i++) {
                adddex(h, d, len, name);
                snprintf(name, sizeof name, "classes%d.dex", i);
            }
            free(z.cd);
        }
    }
    if (own && fd >= 0) close(fd);
    jfree(env, file, p);
    if (!h->ok) { free(h); return 0; }
    return (jlong)(intptr_t)h;
}

JNIEXPORT void JNICALL Java_com_cyneren_dexreader_DexReader_release(JNIEnv *env, jobject self, jlong handle) {
    Handle *h = (Handle *)(intptr_t)handle;
    if (!h) return;
    for (int i = 0; i < h->n; i++) free(h->dex[i].d);
    free(h->dex);
    free(h);
}

JNIEXPORT jboolean JNICALL Java_com_cyneren_dexreader_DexReader_didOpenSuccesfully(JNIEnv *env, jobject self, jlong handle) {
    return handle && ((Handle *)(intptr_t)handle)->ok;
}

JNIEXPORT jint JNICALL Java_com_cyneren_dexreader_DexReader_getDexCount(JNIEnv *env, jobject self, jlong handle) {
    return handle ? ((Handle *)(intptr_t)handle)->n : 0;
}

JNIEXPORT jstring JNICALL Java_com_cyneren_dexreader_DexReader_readClasses(JNIEnv *env, jobject self, jlong handle) {
    Handle *h = (Handle *)(intptr_t)handle;
    if (!h) return NULL;
    Buf b = {0};
    puts_(&b, "");
    for (int i = 0; i < h->n; i++) {
        Dex *x = &h->dex[i];
        uint32_t n = u32(x->d + 0x60), off = u32(x->d + 0x64);
        if (i) puts_(&b, "|");
        puts_(&b, x->name);
        puts_(&b, ">");
        for (uint32_t c = 0; c < n; c++) {
            if (c) puts_(&b, ";");
            jtype(&b, dtype(x, u32(x->d + off + 32 * c)));
        }
    }
    jstring s = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    return s;
}

/* The class_def of the class with this descriptor in x, or NULL. */
static const unsigned char *finddef(Dex *x, const char *desc) {
    uint32_t n = u32(x->d + 0x60), off = u32(x->d + 0x64);
    for (uint32_t c = 0; c < n; c++)
        if (!strcmp(dtype(x, u32(x->d + off + 32 * c)), desc)) return x->d + off + 32 * c;
    return NULL;
}

static jstring jname(JNIEnv *env, const char *desc) {
    Buf b = {0};
    puts_(&b, "");
    if (desc) jtype(&b, desc);
    jstring s = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    return s;
}

JNIEXPORT void JNICALL Java_com_cyneren_dexreader_DexReader_getMethodsWithCallback(JNIEnv *env, jobject self, jobject cb, jlong handle, jint dexNumber, jstring className) {
    Handle *h = (Handle *)(intptr_t)handle;
    const char *cn = jstr(env, className);
    if (!h || !cn || !cb) { jfree(env, className, cn); return; }
    /* Accept dotted names (a.b.C) and descriptors (La/b/C;) */
    Buf desc = {0};
    size_t cl = strlen(cn);
    if (cl > 1 && cn[cl - 1] == ';') puts_(&desc, cn);
    else {
        puts_(&desc, "L");
        for (const char *c = cn; *c; c++) put(&desc, *c == '.' ? "/" : c, 1);
        puts_(&desc, ";");
    }
    jfree(env, className, cn);
    Dex *x = NULL;
    const unsigned char *def = NULL;
    if (dexNumber >= 0 && dexNumber < h->n) def = finddef(x = &h->dex[dexNumber], desc.s);
    for (int i = 0; !def && i < h->n; i++) def = finddef(x = &h->dex[i], desc.s);
    free(desc.s);
    if (!def) return;

    jclass k = (*env)->GetObjectClass(env, cb);
    jmethodID setClass = (*env)->GetMethodID(env, k, "setClass", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jmethodID addField = (*env)->GetMethodID(env, k, "addField", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jmethodID addMethod = (*env)->GetMethodID(env, k, "addMethod", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (!setClass || !addField || !addMethod) return;

    const unsigned char *d = x->d;
    uint32_t super = u32(def + 8), ioff = u32(def + 12), data = u32(def + 24);
    Buf ifs = {0};
    puts_(&ifs, "");
    for (uint32_t i = 0, n = ioff ? u32(d + ioff) : 0; i < n; i++) {
        if (i) puts_(&ifs, ":");
        jtype(&ifs, dtype(x, u16(d + ioff + 4 + 2 * i)));
    }
    jstring a = jname(env, dtype(x, u32(def))), b = jname(env, super == NO_INDEX ? NULL : dtype(x, super)),
            c = (*env)->NewStringUTF(env, ifs.s);
    free(ifs.s);
    (*env)->CallVoidMethod(env, cb, setClass, (jint)(u32(def + 4) & 0xffff), a, b, c);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, c);
    if (!data || (*env)->ExceptionCheck(env)) return;

    const unsigned char *p = d + data;
    uint32_t counts[4];
    for (int i = 0; i < 4; i++) counts[i] = uleb(&p);
    jstring empty = (*env)->NewStringUTF(env, "");
    for (int list = 0; list < 4; list++) {
        uint32_t idx = 0;
        for (uint32_t i = 0; i < counts[list]; i++) {
            idx += uleb(&p);
            jint acc = uleb(&p) & 0xffff;
            if (list < 2) {   /* static then instance fields: field_id = class u16, type u16, name u32 */
                const unsigned char *f = d + u32(d + 0x54) + 8 * idx;
                a = jname(env, dtype(x, u16(f + 2)));
                b = (*env)->NewStringUTF(env, dstr(x, u32(f + 4)));
                (*env)->CallVoidMethod(env, cb, addField, acc, a, b, empty);
            } else {          /* direct then virtual methods: method_id = class u16, proto u16, name u32 */
                const unsigned char *m = d + u32(d + 0x5c) + 8 * idx;
                const unsigned char *pr = d + u32(d + 0x4c) + 12 * u16(m + 2);
                uint32_t poff = u32(pr + 8);
                Buf ps = {0};
                puts_(&ps, "");
                for (uint32_t j = 0, n = poff ? u32(d + poff) : 0; j < n; j++) {
                    if (j) puts_(&ps, ",");
                    jtype(&ps, dtype(x, u16(d + poff + 4 + 2 * j)));
                }
                uleb(&p);   /* code_off */
                a = (*env)->NewStringUTF(env, dstr(x, u32(m + 4)));
                b = jname(env, dtype(x, u32(pr + 4)));
                c = (*env)->NewStringUTF(env, ps.s);
                free(ps.s);
                (*env)->CallVoidMethod(env, cb, addMethod, acc, a, b, c);
                (*env)->DeleteLocalRef(env, c);
            }
            (*env)->DeleteLocalRef(env, a);
            (*env)->DeleteLocalRef(env, b);
            if ((*env)->ExceptionCheck(env)) return;
        }
    }
    (*env)->DeleteLocalRef(env, empty);
}
