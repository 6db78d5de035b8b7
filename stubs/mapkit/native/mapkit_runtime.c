/* Stand-in for the MapKit runtime, written for this project: the native half of
   ObsoleteAdvert and BusinessRating2xObjectMetadata. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* A NativeObject holds an Object[] of values; layout letters: s nullable String, S String,
   L ArrayList of Strings, I Integer, f nullable Float. Bytes per value: a tag, then (unless
   NUL) 4 bytes big-endian: UTF-8 length (STR), element count (LIST), int or float bits. */
enum { NUL, STR, LIST, INT, FLOAT };
static const char ADVERT[] = "sSLssssL", RATING[] = "IIf";

static jclass cObject, cString, cArrayList, cInteger, cFloat, cBuffer, cNative;
static jmethodID mGetBytes, mNewString, mSize, mGet, mNewList, mCopyList, mAdd, mIntValue,
    mIntOf, mFloatValue, mFloatOf, mRemaining, mDuplicate, mGetInto, mWrap, mNewNative;
static jfieldID fValues;
static jstring utf8;

static int thrown(JNIEnv *env) { return (*env)->ExceptionCheck(env); }

static void *fail(JNIEnv *env, const char *msg)
{
    if (!thrown(env)) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), msg);
    return NULL;
}

static jclass find(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK
        || !(cObject = find(env, "java/lang/Object")) || !(cString = find(env, "java/lang/String"))
        || !(cArrayList = find(env, "java/util/ArrayList")) || !(cInteger = find(env, "java/lang/Integer"))
        || !(cFloat = find(env, "java/lang/Float")) || !(cBuffer = find(env, "java/nio/ByteBuffer"))
        || !(cNative = find(env, "com/yandex/runtime/NativeObject"))
        || !(utf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"))))
        return JNI_ERR;
#define M(var, c, name, sig) if (!(var = (*env)->GetMethodID(env, c, name, sig))) return JNI_ERR;
#define S(var, c, name, sig) if (!(var = (*env)->GetStaticMethodID(env, c, name, sig))) return JNI_ERR;
    M(mGetBytes, cString, "getBytes", "(Ljava/lang/String;)[B")
    M(mNewString, cString, "<init>", "([BLjava/lang/String;)V")
    M(mSize, cArrayList, "size", "()I")
    M(mGet, cArrayList, "get", "(I)Ljava/lang/Object;")
    M(mNewList, cArrayList, "<init>", "(I)V")
    M(mCopyList, cArrayList, "<init>", "(Ljava/util/Collection;)V")
    M(mAdd, cArrayList, "add", "(Ljava/lang/Object;)Z")
    M(mIntValue, cInteger, "intValue", "()I")
    S(mIntOf, cInteger, "valueOf", "(I)Ljava/lang/Integer;")
    M(mFloatValue, cFloat, "floatValue", "()F")
    S(mFloatOf, cFloat, "valueOf", "(F)Ljava/lang/Float;")
    M(mRemaining, cBuffer, "remaining", "()I")
    M(mDuplicate, cBuffer, "duplicate", "()Ljava/nio/ByteBuffer;")
    M(mGetInto, cBuffer, "get", "([B)Ljava/nio/ByteBuffer;")
    S(mWrap, cBuffer, "wrap", "([B)Ljava/nio/ByteBuffer;")
    M(mNewNative, cNative, "<init>", "([Ljava/lang/Object;)V")
    fValues = (*env)->GetFieldID(env, cNative, "values", "[Ljava/lang/Object;");
    return fValues ? JNI_VERSION_1_6 : JNI_ERR;
}

static jobject copy_list(JNIEnv *env, jobject list)
{
    return list ? (*env)->NewObject(env, cArrayList, mCopyList, list) : NULL;
}

/* A new NativeObject holding v[0..], one value per layout letter. */
static jobject make_native(JNIEnv *env, const char *layout, jobject *v)
{
    jobjectArray a = thrown(env) ? NULL : (*env)->NewObjectArray(env, strlen(layout), cObject, NULL);
    for (jsize i = 0; a && layout[i]; i++) (*env)->SetObjectArrayElement(env, a, i, v[i]);
    return a ? (*env)->NewObject(env, cNative, mNewNative, a) : NULL;
}

/* The values of self.nativeObject. */
static jobjectArray values_of(JNIEnv *env, jobject self)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeObject", "Lcom/yandex/runtime/NativeObject;");
    jobject o = f ? (*env)->GetObjectField(env, self, f) : NULL;
    return o ? (*env)->GetObjectField(env, o, fValues) : fail(env, "nativeObject is null");
}

static jobject value_at(JNIEnv *env, jobject self, int i)
{
    jobjectArray a = values_of(env, self);
    return a ? (*env)->GetObjectArrayElement(env, a, i) : NULL;
}

typedef struct { unsigned char *p; size_t n, cap; } Buf;
typedef union { jfloat f; uint32_t u; } Bits;

/* Room for len more bytes at the end of b, or NULL with an exception thrown. */
static unsigned char *room(JNIEnv *env, Buf *b, size_t len)
{
    if (thrown(env)) return NULL;
    if (b->n + len > b->cap) {
        size_t cap = b->cap ? b->cap : 64;
        while (cap < b->n + len) cap *= 2;
        unsigned char *p = realloc(b->p, cap);
        if (!p) return fail(env, "Out of memory");
        b->p = p, b->cap = cap;
    }
    b->n += len;
    return b->p + b->n - len;
}

static int head(JNIEnv *env, Buf *b, int tag, uint32_t v)
{
    unsigned char *h = room(env, b, tag == NUL ? 1 : 5);
    if (h && (h[0] = tag) != NUL) h[1] = v >> 24, h[2] = v >> 16, h[3] = v >> 8, h[4] = v;
    return h != NULL;
}

static int encode(JNIEnv *env, Buf *b, jobject v, char kind)
{
    if (!v) return kind == 's' || kind == 'f' ? head(env, b, NUL, 0) : (fail(env, "Required value is null"), 0);
    if (kind == 'I') return head(env, b, INT, (uint32_t)(*env)->CallIntMethod(env, v, mIntValue));
    if (kind == 'f') return head(env, b, FLOAT, (Bits){ .f = (*env)->CallFloatMethod(env, v, mFloatValue) }.u);
    if (kind == 'L') {
        jint n = (*env)->CallIntMethod(env, v, mSize);
        int ok = head(env, b, LIST, (uint32_t)n);
        for (jint i = 0; ok && i < n; i++) {
            jobject e = (*env)->CallObjectMethod(env, v, mGet, i);
            ok = !thrown(env) && encode(env, b, e, 's');
            (*env)->DeleteLocalRef(env, e);
        }
        return ok;
    }
    if (!(*env)->IsInstanceOf(env, v, cString)) return fail(env, "A list holds a non-String value"), 0;
    jbyteArray a = (*env)->CallObjectMethod(env, v, mGetBytes, utf8);
    if (thrown(env)) return 0;
    jsize len = (*env)->GetArrayLength(env, a);
    unsigned char *out = head(env, b, STR, (uint32_t)len) ? room(env, b, (size_t)len) : NULL;
    if (out) (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)out);
    (*env)->DeleteLocalRef(env, a);
    return out != NULL;
}

typedef struct { const unsigned char *p; size_t n, pos; } In;

static jobject decode(JNIEnv *env, In *in, char kind)
{
    int want = kind == 'L' ? LIST : kind == 'I' ? INT : kind == 'f' ? FLOAT : STR;
    int tag = in->pos < in->n ? in->p[in->pos++] : -1;
    if (tag == NUL && (kind == 's' || kind == 'f')) return NULL;
    if (tag != want || in->n - in->pos < 4) return fail(env, "Bad bytes: unexpected or missing value");
    const unsigned char *q = in->p + in->pos;
    uint32_t v = (uint32_t)q[0] << 24 | (uint32_t)q[1] << 16 | (uint32_t)q[2] << 8 | q[3];
    in->pos += 4;
    if (tag == INT) return (*env)->CallStaticObjectMethod(env, cInteger, mIntOf, (jint)v);
    if (tag == FLOAT) return (*env)->CallStaticObjectMethod(env, cFloat, mFloatOf, (Bits){ .u = v }.f);
    if (v > in->n - in->pos) return fail(env, "Bad bytes: length past the end");
    if (tag == LIST) {
        jobject list = (*env)->NewObject(env, cArrayList, mNewList, (jint)v);
        for (uint32_t i = 0; list && i < v; i++) {
            jobject e = decode(env, in, 's');
            if (!thrown(env)) (*env)->CallBooleanMethod(env, list, mAdd, e);
            (*env)->DeleteLocalRef(env, e);
            if (thrown(env)) return NULL;
        }
        return list;
    }
    jbyteArray a = (*env)->NewByteArray(env, (jsize)v);
    if (!a) return NULL;
    (*env)->SetByteArrayRegion(env, a, 0, (jsize)v, (const jbyte *)in->p + in->pos);
    in->pos += v;
    jobject s = (*env)->NewObject(env, cString, mNewString, a, utf8);
    (*env)->DeleteLocalRef(env, a);
    return s;
}

static jobject save(JNIEnv *env, jobject self, const char *layout)
{
    jobjectArray a = values_of(env, self);
    Buf b = { NULL, 0, 0 };
    int ok = a != NULL;
    for (jsize i = 0; ok && layout[i]; i++) ok = encode(env, &b, (*env)->GetObjectArrayElement(env, a, i), layout[i]);
    jbyteArray bytes = ok ? (*env)->NewByteArray(env, (jsize)b.n) : NULL;
    if (bytes) (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)b.n, (const jbyte *)b.p);
    free(b.p);
    return bytes ? (*env)->CallStaticObjectMethod(env, cBuffer, mWrap, bytes) : NULL;
}

static jobject load(JNIEnv *env, jobject buffer, const char *layout)
{
    if (!buffer) return fail(env, "No bytes to load");
    jint n = (*env)->CallIntMethod(env, buffer, mRemaining);
    jbyteArray a = thrown(env) ? NULL : (*env)->NewByteArray(env, n);
    jobject dup = a ? (*env)->CallObjectMethod(env, buffer, mDuplicate) : NULL;
    if (dup && !thrown(env)) (*env)->CallObjectMethod(env, dup, mGetInto, a);
    jbyte *bytes = dup && !thrown(env) ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
    if (!bytes) return fail(env, "Cannot read the bytes");
    In in = { (const unsigned char *)bytes, (size_t)n, 0 };
    jobject v[8];
    for (int i = 0; layout[i] && !thrown(env); i++) v[i] = decode(env, &in, layout[i]);
    if (in.pos != in.n) fail(env, "Bad bytes: data after the last value");
    (*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
    return make_native(env, layout, v);
}

#define ADVERT_FN(name) JNICALL Java_com_yandex_mapkit_search_ObsoleteAdvert_##name
#define RATING_FN(name) JNICALL Java_com_yandex_mapkit_search_BusinessRating2xObjectMetadata_##name

JNIEXPORT jobject ADVERT_FN(init)(JNIEnv *env, jobject self, jstring title, jstring text, jobject disclaimers,
    jstring url, jstring phone, jstring style, jstring logId, jobject tags)
{
    jobject v[] = { title, text, copy_list(env, disclaimers), url, phone, style, logId, NULL };
    v[7] = thrown(env) ? NULL : copy_list(env, tags);
    return make_native(env, ADVERT, v);
}

/* Getters answer from this.nativeObject; lists come back as a fresh ArrayList. */
#define GET(FN, Name, type, value) JNIEXPORT type FN(get##Name##_1_1Native)(JNIEnv *env, jobject self) { return value; }
GET(ADVERT_FN, Title, jobject, value_at(env, self, 0))
GET(ADVERT_FN, Text, jobject, value_at(env, self, 1))
GET(ADVERT_FN, Disclaimers, jobject, copy_list(env, value_at(env, self, 2)))
GET(ADVERT_FN, Url, jobject, value_at(env, self, 3))
GET(ADVERT_FN, Phone, jobject, value_at(env, self, 4))
GET(ADVERT_FN, Style, jobject, value_at(env, self, 5))
GET(ADVERT_FN, LogId, jobject, value_at(env, self, 6))
GET(ADVERT_FN, Tags, jobject, copy_list(env, value_at(env, self, 7)))
JNIEXPORT jobject ADVERT_FN(saveNative)(JNIEnv *env, jobject self) { return save(env, self, ADVERT); }
JNIEXPORT jobject ADVERT_FN(loadNative)(JNIEnv *env, jclass c, jobject buf) { return load(env, buf, ADVERT); }

JNIEXPORT jobject RATING_FN(init)(JNIEnv *env, jobject self, jint ratings, jint reviews, jobject score)
{
    jobject v[] = { (*env)->CallStaticObjectMethod(env, cInteger, mIntOf, ratings), NULL, score };
    v[1] = thrown(env) ? NULL : (*env)->CallStaticObjectMethod(env, cInteger, mIntOf, reviews);
    return make_native(env, RATING, v);
}

static jint int_at(JNIEnv *env, jobject self, int i)
{
    jobject v = value_at(env, self, i);
    return v ? (*env)->CallIntMethod(env, v, mIntValue) : 0;
}

GET(RATING_FN, Ratings, jint, int_at(env, self, 0))
GET(RATING_FN, Reviews, jint, int_at(env, self, 1))
GET(RATING_FN, Score, jobject, value_at(env, self, 2))
JNIEXPORT jobject RATING_FN(saveNative)(JNIEnv *env, jobject self) { return save(env, self, RATING); }
JNIEXPORT jobject RATING_FN(loadNative)(JNIEnv *env, jclass c, jobject buf) { return load(env, buf, RATING); }
