/*
 * Stand-in for the terminal's EMV kernel library (a device library, not in the tree): the native
 * methods of com.dorvovan.libpboc.EmvL2. The build compiles it with the machine's gcc into
 * target/classes/libemvl2.so, and SmartPOSJni loads it.
 *
 * It keeps no parameters (AIDs, CAPKs, reader limits, terminal settings are refused or ignored)
 * and runs a transaction the short way: it selects the payment environment on the card in the
 * chosen slot through the driver (Ddi), offers the application that the card names in its answer
 * through EmvL2.jniSelApp, and once one is chosen answers "offline declined" (-202). No card or no
 * answer gives "PSE not found" (-201); no application chosen gives "cancelled" (-210). The online
 * step (flow 2) answers "online declined" (-219).
 */
#include <jni.h>
#include <string.h>

#define SDK_OK 1
#define SDK_ERR (-1)
#define SDK_PSENotFoundErr (-201)
#define SDK_OfflineDecline (-202)
#define SDK_CancelTransErr (-210)
#define SDK_TransOnlineDeclineErr (-219)

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dorvovan_libpboc_EmvL2_##name

/* Sends the APDU to the card in the slot (0 contact, 1 contactless); the answer's length, or -1. */
static int exchange(JNIEnv *env, jbyte channel, const unsigned char *apdu, int length, unsigned char *answer, int max) {
    jclass ddi = (*env)->FindClass(env, "com/obmelio/ddiinterface/Ddi");
    if (ddi == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jbyteArray command = (*env)->NewByteArray(env, length);
    jbyteArray response = (*env)->NewByteArray(env, max);
    jintArray responseLength = (*env)->NewIntArray(env, 1);
    (*env)->SetByteArrayRegion(env, command, 0, length, (const jbyte *) apdu);
    jint ret;
    if (channel == 1) {
        jmethodID send = (*env)->GetStaticMethodID(env, ddi, "ddi_rf_exchange_apdu", "([BI[B[II)I");
        ret = (*env)->CallStaticIntMethod(env, ddi, send, command, length, response, responseLength, max);
    } else {
        jmethodID send = (*env)->GetStaticMethodID(env, ddi, "ddi_iccpsam_exchange_apdu", "(I[BI[B[II)I");
        ret = (*env)->CallStaticIntMethod(env, ddi, send, 0, command, length, response, responseLength, max);
    }
    if ((*env)->ExceptionCheck(env) || ret != 0) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jint got;
    (*env)->GetIntArrayRegion(env, responseLength, 0, 1, &got);
    if (got < 0 || got > max) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, response, 0, got, (jbyte *) answer);
    return got;
}

/* The value of the one-byte tag in a TLV list (outer templates 6F and A5 are entered). */
static int find_tag(const unsigned char *tlv, int length, unsigned char tag, const unsigned char **value) {
    int at = 0;
    while (at + 2 <= length) {
        unsigned char t = tlv[at];
        int l = tlv[at + 1];
        if (at + 2 + l > length) {
            return -1;
        }
        if (t == tag) {
            *value = tlv + at + 2;
            return l;
        }
        at += (t == 0x6F || t == 0xA5) ? 2 : 2 + l;
    }
    return -1;
}

FN(jint, emvProcessFlow1)(JNIEnv *env, jobject thiz, jobject transData) {
    jclass dataClass = (*env)->GetObjectClass(env, transData);
    jbyte channel = (*env)->GetByteField(env, transData, (*env)->GetFieldID(env, dataClass, "channelType", "B"));
    const char *environment = channel == 1 ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01";
    unsigned char select[64] = {0x00, 0xA4, 0x04, 0x00};
    int nameLength = (int) strlen(environment);
    select[4] = (unsigned char) nameLength;
    memcpy(select + 5, environment, nameLength);
    select[5 + nameLength] = 0x00;
    unsigned char answer[260];
    int got = exchange(env, channel, select, nameLength + 6, answer, sizeof answer);
    if (got < 2 || answer[got - 2] != 0x90 || answer[got - 1] != 0x00) {
        return SDK_PSENotFoundErr;
    }
    const unsigned char *name;
    int length = find_tag(answer, got - 2, 0x84, &name);
    if (length <= 0 || length > 100) {
        return SDK_PSENotFoundErr;
    }
    /* the candidate: 9F06 (AID) and 50 (label), both the name the card gave */
    unsigned char candidate[210];
    int at = 0;
    candidate[at++] = 0x9F;
    candidate[at++] = 0x06;
    candidate[at++] = (unsigned char) length;
    memcpy(candidate + at, name, length);
    at += length;
    candidate[at++] = 0x50;
    candidate[at++] = (unsigned char) length;
    memcpy(candidate + at, name, length);
    at += length;
    jbyteArray entry = (*env)->NewByteArray(env, at);
    (*env)->SetByteArrayRegion(env, entry, 0, at, (const jbyte *) candidate);
    jobjectArray list = (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, entry), entry);
    jmethodID selApp = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "jniSelApp", "(Z[[B)Ljava/lang/String;");
    jstring chosen = (jstring) (*env)->CallObjectMethod(env, thiz, selApp, JNI_TRUE, list);
    if ((*env)->ExceptionCheck(env) || chosen == NULL) {
        (*env)->ExceptionClear(env);
        return SDK_CancelTransErr;
    }
    const char *index = (*env)->GetStringUTFChars(env, chosen, NULL);
    int cancelled = index[0] == '-';
    (*env)->ReleaseStringUTFChars(env, chosen, index);
    return cancelled ? SDK_CancelTransErr : SDK_OfflineDecline;
}

FN(jint, emvProcessFlow2)(JNIEnv *env, jobject thiz, jbyte cvmResult, jbyteArray udol, jbyteArray iccUds, jbyteArray flag) {
    return SDK_TransOnlineDeclineErr;
}

FN(jbyteArray, startEmv)(JNIEnv *env, jobject thiz, jbyteArray result, jint type, jboolean log, jbyteArray aid) {
    return NULL;
}

FN(jint, selectAidFirst)(JNIEnv *env, jobject thiz, jboolean finalSelect, jbyte confirmCard, jbyteArray tags) {
    return SDK_PSENotFoundErr;
}

/* no data is kept, so no tag is found */
FN(jbyteArray, getIccReadTLV)(JNIEnv *env, jobject thiz, jbyteArray tags, jboolean isEmv) {
    return NULL;
}

FN(jbyteArray, secondAuthorize)(JNIEnv *env, jobject thiz, jbyteArray tags, jint value) {
    return NULL;
}

static jobject empty_list(JNIEnv *env) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
}

FN(jobject, readEcLoadLog)(JNIEnv *env, jobject thiz, jboolean quics, jbyteArray config) { return empty_list(env); }
FN(jobject, readEcLog)(JNIEnv *env, jobject thiz, jboolean quics, jbyteArray config) { return empty_list(env); }
FN(jobject, getCapkList)(JNIEnv *env, jobject thiz) { return empty_list(env); }
FN(jobject, newGetCapkList)(JNIEnv *env, jobject thiz) { return empty_list(env); }
FN(jobject, getAidList)(JNIEnv *env, jobject thiz) { return empty_list(env); }
FN(jobject, newGetAidList)(JNIEnv *env, jobject thiz) { return empty_list(env); }

FN(void, init)(JNIEnv *env, jobject thiz) {}
FN(void, setAppId)(JNIEnv *env, jobject thiz, jstring appId) {}
FN(void, setPureImplOptions)(JNIEnv *env, jobject thiz, jbyte option) {}
FN(void, clearLog)(JNIEnv *env, jobject thiz) {}
FN(void, emvDebugLog)(JNIEnv *env, jobject thiz, jboolean enable) {}
FN(void, newDelAllCapk)(JNIEnv *env, jobject thiz) {}
FN(void, newDelAllAid)(JNIEnv *env, jobject thiz) {}
FN(void, delAllAid)(JNIEnv *env, jobject thiz) {}
FN(void, delAllCapk)(JNIEnv *env, jobject thiz) {}
FN(jboolean, getSignNeed)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
FN(jint, getQPBOCErrCode)(JNIEnv *env, jobject thiz) { return 0; }
FN(jint, getEmvContectLessMode)(JNIEnv *env, jobject thiz) { return 0; }
FN(jint, getCapkNum)(JNIEnv *env, jobject thiz) { return 0; }
FN(jint, newGetCapkNum)(JNIEnv *env, jobject thiz) { return 0; }
FN(jint, getAidNum)(JNIEnv *env, jobject thiz) { return 0; }
FN(jint, newGetAidNum)(JNIEnv *env, jobject thiz) { return 0; }

/* parameters are not kept: refused */
FN(jint, setPureKernelCapab)(JNIEnv *env, jobject thiz, jbyteArray capab) { return SDK_ERR; }
FN(jint, setContactAAC)(JNIEnv *env, jobject thiz) { return SDK_ERR; }
FN(jint, setTerminalAttribute)(JNIEnv *env, jobject thiz, jbyteArray attribute, jint kernel) { return SDK_ERR; }
FN(jint, setDrl)(JNIEnv *env, jobject thiz, jobjectArray limits, jint length) { return SDK_ERR; }
FN(jint, newSetCapk)(JNIEnv *env, jobject thiz, jbyteArray capk, jint length) { return SDK_ERR; }
FN(jint, newDelOneCapk)(JNIEnv *env, jobject thiz, jbyteArray rid, jint index) { return SDK_ERR; }
FN(jint, newSetAid)(JNIEnv *env, jobject thiz, jbyteArray aid, jint length) { return SDK_ERR; }
FN(jint, newDelOneAid)(JNIEnv *env, jobject thiz, jbyteArray rid, jint index) { return SDK_ERR; }
FN(jint, setAid)(JNIEnv *env, jobject thiz, jbyteArray aid, jint length) { return SDK_ERR; }
FN(jint, delOneAid)(JNIEnv *env, jobject thiz, jbyteArray rid, jint index) { return SDK_ERR; }
FN(jint, setCapk)(JNIEnv *env, jobject thiz, jbyteArray capk, jint length) { return SDK_ERR; }
FN(jint, delOneCapk)(JNIEnv *env, jobject thiz, jbyteArray rid, jint index) { return SDK_ERR; }
FN(jint, setIccConfigTLV)(JNIEnv *env, jobject thiz, jbyteArray tlv, jbyteArray length, jint kernel) { return SDK_ERR; }
