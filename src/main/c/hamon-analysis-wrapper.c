/* Cores of AnalysisWrapper: HRV parameters of RR intervals and fall detection from accelerations. */
#include "hamon-common.h"

#define WRAPPER(name) Java_jp_solnovia_common_utils_analysis_AnalysisWrapper_##name

#define ONE_G 1000.0         /* accelerations are in milli-g */
#define FREE_FALL_G 0.4      /* below this magnitude the body is falling */
#define IMPACT_G 2.5         /* above this magnitude it hits the ground */
#define IMPACT_WITHIN_S 1.0  /* longest time from free fall to impact */

/* Pair(status, Array<AnalysisParam>) with one AnalysisParam per window */
JNIEXPORT jobject JNICALL WRAPPER(getParamsInner)(JNIEnv *env, jobject thiz, jintArray rris)
{
    hrv_param *p = NULL;
    int nw = hrv_params_of(env, rris, &p), i;
    jclass c = (*env)->FindClass(env, HAMON_PKG "AnalysisParam");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(DDDD)V");
    jobjectArray out;

    if (!nw) return hamon_pair(env, 0, NULL);
    out = (*env)->NewObjectArray(env, nw, c, NULL);
    for (i = 0; i < nw; i++) {
        jobject o = (*env)->NewObject(env, c, init, p[i].mean, p[i].std, p[i].lf, p[i].hf);
        (*env)->SetObjectArrayElement(env, out, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    free(p);
    return hamon_pair(env, 1, out);
}

/*
 * "1" when the acceleration magnitude drops below FREE_FALL_G and exceeds IMPACT_G within
 * IMPACT_WITHIN_S after, else "0". The samples of one Acceleration are spread evenly up to the
 * next one's timestamp.
 */
JNIEXPORT jstring JNICALL WRAPPER(getIsFallDownInner)(JNIEnv *env, jobject thiz, jobjectArray accelerations)
{
    jclass c = (*env)->FindClass(env, HAMON_PKG "Acceleration");
    jfieldID fa = (*env)->GetFieldID(env, c, "accs", "[[I"), ft = (*env)->GetFieldID(env, c, "timestamp", "D");
    jint n = (*env)->GetArrayLength(env, accelerations), r, i;
    double span = 0, freeFall = -INFINITY;
    int fall = 0;

    for (r = 0; r < n && !fall; r++) {
        jobject a = (*env)->GetObjectArrayElement(env, accelerations, r);
        jobjectArray accs = (*env)->GetObjectField(env, a, fa);
        jint m = (*env)->GetArrayLength(env, accs);
        double ts = (*env)->GetDoubleField(env, a, ft);

        if (r + 1 < n) {
            jobject next = (*env)->GetObjectArrayElement(env, accelerations, r + 1);
            span = (*env)->GetDoubleField(env, next, ft) - ts;
            (*env)->DeleteLocalRef(env, next);
        }
        for (i = 0; i < m && !fall; i++) {
            jintArray s = (*env)->GetObjectArrayElement(env, accs, i);
            jint v[3];
            if ((*env)->GetArrayLength(env, s) >= 3) {
                double t = ts + span * i / m, g;
                (*env)->GetIntArrayRegion(env, s, 0, 3, v);
                g = sqrt((double)v[0] * v[0] + (double)v[1] * v[1] + (double)v[2] * v[2]) / ONE_G;
                if (g < FREE_FALL_G) freeFall = t;
                else if (g > IMPACT_G && t - freeFall <= IMPACT_WITHIN_S) fall = 1;
            }
            (*env)->DeleteLocalRef(env, s);
        }
        (*env)->DeleteLocalRef(env, accs);
        (*env)->DeleteLocalRef(env, a);
    }
    return (*env)->NewStringUTF(env, fall ? "1" : "0");
}
