/*
 * Stand-in for the native library udbopensdkjni (the maker's codec can't be had): the natives
 * of com.yy.android.udbopensdk.UdbProtoNative for a host JVM. It encodes the SDK's requests in
 * a simple format of its own, which the stand-in sign-in server (stubs/server/stub/signin)
 * speaks, and parses that server's replies into the UdbProtoParser classes.
 *
 * Format of every message: LE32 uri, then its fields in order. int: LE32; short: LE16;
 * long: LE64; string or bytes: LE32 length + bytes (strings UTF-8, null as empty);
 * string array: LE32 count + strings; an optional part: one byte 0/1 before it.
 * Requests carry the arguments in the order of the native's parameters.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum {
    URI_EXCHANGE_KEY_REQ = 1, URI_EXCHANGE_KEY_ACK, URI_LOGIN_REQ, URI_SEND_SMS_REQ,
    URI_PIC_CODE_REQ, URI_TRANS_MSG_ACK, URI_LOGIN_RES, URI_SEND_SMS_RES, URI_PIC_CODE_RES,
    URI_PIC_CODE_LOAD, URI_LOGIN_PIC_CODE, URI_LOGIN_SECQ
};

#define PARSER "com/yy/android/udbopensdk/parser/UdbProtoParser$"

/* ---- writing ---- */

typedef struct { unsigned char *p; size_t n, cap; } Buf;

static void put(Buf *b, const void *data, size_t len) {
    if (b->n + len > b->cap) {
        b->cap = (b->n + len) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, data, len);
    b->n += len;
}

static void put_le(Buf *b, unsigned long long v, int bytes) {
    unsigned char c[8];
    for (int i = 0; i < bytes; i++) c[i] = (unsigned char) (v >> (8 * i));
    put(b, c, bytes);
}

static void put_bytes(JNIEnv *env, Buf *b, jbyteArray a) {
    jsize len = a ? (*env)->GetArrayLength(env, a) : 0;
    put_le(b, (unsigned) len, 4);
    if (len > 0) {
        jbyte *data = (*env)->GetByteArrayElements(env, a, NULL);
        put(b, data, len);
        (*env)->ReleaseByteArrayElements(env, a, data, JNI_ABORT);
    }
}

static void put_str(JNIEnv *env, Buf *b, jstring s) {
    jbyteArray utf8 = NULL;
    if (s) {
        jclass c = (*env)->GetObjectClass(env, s);
        jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
        utf8 = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
    }
    put_bytes(env, b, utf8);
}

static void put_strs(JNIEnv *env, Buf *b, jobjectArray a) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    put_le(b, (unsigned) n, 4);
    for (jsize i = 0; i < n; i++) put_str(env, b, (*env)->GetObjectArrayElement(env, a, i));
}

static jbyteArray finish(JNIEnv *env, Buf *b) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) b->n);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) b->n, (jbyte *) b->p);
    free(b->p);
    return out;
}

static Buf start(int uri) {
    Buf b = {0};
    put_le(&b, uri, 4);
    return b;
}

/* ---- reading ---- */

typedef struct { JNIEnv *env; unsigned char *p; size_t n, off; int bad; } Rd;

static unsigned long long get_le(Rd *r, int bytes) {
    unsigned long long v = 0;
    if (r->off + bytes > r->n) { r->bad = 1; return 0; }
    for (int i = 0; i < bytes; i++) v |= (unsigned long long) r->p[r->off + i] << (8 * i);
    r->off += bytes;
    return v;
}

static jbyteArray get_bytes(Rd *r) {
    size_t len = (size_t) get_le(r, 4);
    if (r->bad || r->off + len > r->n) { r->bad = 1; return NULL; }
    jbyteArray a = (*r->env)->NewByteArray(r->env, (jsize) len);
    (*r->env)->SetByteArrayRegion(r->env, a, 0, (jsize) len, (jbyte *) r->p + r->off);
    r->off += len;
    return a;
}

static Rd reader(JNIEnv *env, jbyteArray data, unsigned char *copy) {
    Rd r = {env, copy, 0, 0, 0};
    r.n = (size_t) (*env)->GetArrayLength(env, data);
    (*env)->GetByteArrayRegion(env, data, 0, (jsize) r.n, (jbyte *) copy);
    return r;
}

/* ---- building the UdbProtoParser objects ---- */

static jobject make(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void set(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig), v);
}

static void set_bytes(Rd *r, jobject o, const char *name) {
    set(r->env, o, name, "[B", get_bytes(r));
}

static void set_int(Rd *r, jobject o, const char *name) {
    JNIEnv *env = r->env;
    jclass c = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;");
    set(env, o, name, "Ljava/lang/Integer;", (*env)->CallStaticObjectMethod(env, c, m, (jint) get_le(r, 4)));
}

static void set_long(Rd *r, jobject o, const char *name) {
    JNIEnv *env = r->env;
    jclass c = (*env)->FindClass(env, "java/lang/Long");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(J)Ljava/lang/Long;");
    set(env, o, name, "Ljava/lang/Long;", (*env)->CallStaticObjectMethod(env, c, m, (jlong) get_le(r, 8)));
}

/* Result.valueOf(int) of the ack class cls into its field result */
static void set_result(Rd *r, jobject o, const char *cls) {
    JNIEnv *env = r->env;
    char name[160], sig[170];
    snprintf(name, sizeof name, PARSER "%s$Result", cls);
    snprintf(sig, sizeof sig, "L%s;", name);
    jclass c = (*env)->FindClass(env, name);
    char msig[200];
    snprintf(msig, sizeof msig, "(I)%s", sig);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", msig);
    set(env, o, "result", sig, (*env)->CallStaticObjectMethod(env, c, m, (jint) get_le(r, 4)));
}

static jobject parse(JNIEnv *env, jbyteArray data) {
    if (!data) return NULL;
    unsigned char *copy = malloc((size_t) (*env)->GetArrayLength(env, data) + 1);
    Rd r = reader(env, data, copy);
    jobject o = NULL;
    switch ((int) get_le(&r, 4)) {
    case URI_EXCHANGE_KEY_ACK:
        o = make(env, PARSER "ExchangeKeyAck");
        set_result(&r, o, "ExchangeKeyAck");
        set_bytes(&r, o, "encrypted_rc4_key");
        break;
    case URI_TRANS_MSG_ACK:
        o = make(env, PARSER "TransMsgAck");
        set_result(&r, o, "TransMsgAck");
        set_bytes(&r, o, "trans_msg");
        break;
    case URI_LOGIN_RES: {
        o = make(env, PARSER "UdbLoginRes");
        set_int(&r, o, "resCode");
        set_bytes(&r, o, "context");
        set_bytes(&r, o, "nextNeed");
        set_bytes(&r, o, "reason");
        set_int(&r, o, "dynamicStra");
        if (get_le(&r, 1)) {
            jobject d = make(env, PARSER "LoginData");
            set_long(&r, d, "_yyuid");
            set_long(&r, d, "_yyid");
            set_long(&r, d, "_udbuid");
            set_bytes(&r, d, "_passport");
            set_bytes(&r, d, "_accessToken");
            set_bytes(&r, d, "_accountInfo");
            set_bytes(&r, d, "_mobile_mask");
            set(env, o, "_login_data", "L" PARSER "LoginData;", d);
        }
        jobject list = make(env, "java/util/ArrayList");
        jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
        for (unsigned n = (unsigned) get_le(&r, 4); n > 0 && !r.bad; n--) {
            jobject t = make(env, PARSER "JumpToken");
            set_bytes(&r, t, "_appid");
            set_bytes(&r, t, "_token");
            set_int(&r, t, "_result");
            set_bytes(&r, t, "_reason");
            (*env)->CallBooleanMethod(env, list, add, t);
        }
        set(env, o, "_jump_tokens", "Ljava/util/List;", list);
        set_bytes(&r, o, "extension");
        break;
    }
    case URI_SEND_SMS_RES:
        o = make(env, PARSER "UDBSendSmscodeRes");
        set_int(&r, o, "_rescode");
        set_bytes(&r, o, "_context");
        set_bytes(&r, o, "_extension");
        set_bytes(&r, o, "_reason");
        break;
    case URI_PIC_CODE_RES:
        o = make(env, PARSER "GetPicCodeRep");
        set_bytes(&r, o, "strSeq");
        set_bytes(&r, o, "strInternalId");
        set_bytes(&r, o, "strImg");
        set_int(&r, o, "uRes");
        break;
    case URI_PIC_CODE_LOAD:
        o = make(env, PARSER "PPicCodeLoad");
        set_bytes(&r, o, "_pic_id");
        set_bytes(&r, o, "_pic_code");
        set_bytes(&r, o, "_reason");
        break;
    }
    free(copy);
    return r.bad ? NULL : o;
}

/* ---- the natives ---- */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_yy_android_udbopensdk_UdbProtoNative_##name

NATIVE(jbyteArray, getPicCodeReq)(JNIEnv *env, jclass c, jstring appkey, jstring appid, jstring from,
                                  jstring verstr, jint verint, jlong yyuid, jstring extradata) {
    Buf b = start(URI_PIC_CODE_REQ);
    put_str(env, &b, appkey);
    put_str(env, &b, appid);
    put_str(env, &b, from);
    put_str(env, &b, verstr);
    put_le(&b, (unsigned) verint, 4);
    put_le(&b, (unsigned long long) yyuid, 8);
    put_str(env, &b, extradata);
    return finish(env, &b);
}

NATIVE(jbyteArray, transLoginPicCode)(JNIEnv *env, jclass c, jstring seq, jstring code) {
    Buf b = start(URI_LOGIN_PIC_CODE);
    put_str(env, &b, seq);
    put_str(env, &b, code);
    return finish(env, &b);
}

NATIVE(jbyteArray, transLoginSecq)(JNIEnv *env, jclass c, jstring seq, jstring secq) {
    Buf b = start(URI_LOGIN_SECQ);
    put_str(env, &b, seq);
    put_str(env, &b, secq);
    return finish(env, &b);
}

NATIVE(jbyteArray, toExchangeKeyReq)(JNIEnv *env, jclass c, jbyteArray publicKey, jbyteArray yyPublicKey) {
    Buf b = start(URI_EXCHANGE_KEY_REQ);
    put_bytes(env, &b, publicKey);
    put_bytes(env, &b, yyPublicKey);
    return finish(env, &b);
}

NATIVE(jbyteArray, toLoginReq)(JNIEnv *env, jclass c, jstring appkey, jstring appid, jstring from,
                               jstring verstr, jstring user, jint verint, jstring token, jshort stt,
                               jshort loginType, jstring staticToken, jshort dynamicStra,
                               jbyteArray dynamicToken, jbyteArray securitykey,
                               jobjectArray jumpAppids, jobjectArray jumpSession, jstring seq) {
    Buf b = start(URI_LOGIN_REQ);
    put_str(env, &b, appkey);
    put_str(env, &b, appid);
    put_str(env, &b, from);
    put_str(env, &b, verstr);
    put_str(env, &b, user);
    put_le(&b, (unsigned) verint, 4);
    put_str(env, &b, token);
    put_le(&b, (unsigned short) stt, 2);
    put_le(&b, (unsigned short) loginType, 2);
    put_str(env, &b, staticToken);
    put_le(&b, (unsigned short) dynamicStra, 2);
    put_bytes(env, &b, dynamicToken);
    put_bytes(env, &b, securitykey);
    put_strs(env, &b, jumpAppids);
    put_strs(env, &b, jumpSession);
    put_str(env, &b, seq);
    return finish(env, &b);
}

NATIVE(jbyteArray, toSendSmsReq)(JNIEnv *env, jclass c, jstring appkey, jstring appid, jstring from,
                                 jstring verstr, jstring user, jint verint, jstring token,
                                 jstring staticToken, jshort stt, jbyteArray securitykey, jstring seq) {
    Buf b = start(URI_SEND_SMS_REQ);
    put_str(env, &b, appkey);
    put_str(env, &b, appid);
    put_str(env, &b, from);
    put_str(env, &b, verstr);
    put_str(env, &b, user);
    put_le(&b, (unsigned) verint, 4);
    put_str(env, &b, token);
    put_str(env, &b, staticToken);
    put_le(&b, (unsigned short) stt, 2);
    put_bytes(env, &b, securitykey);
    put_str(env, &b, seq);
    return finish(env, &b);
}

NATIVE(jobject, nativeParse)(JNIEnv *env, jclass c, jbyteArray data) {
    return parse(env, data);
}

NATIVE(jobject, nativeProtocolParse)(JNIEnv *env, jclass c, jbyteArray data) {
    return parse(env, data);
}

NATIVE(jobject, nativeParsePicCode)(JNIEnv *env, jclass c, jbyteArray data) {
    return parse(env, data);
}
