/* drowsiness labelling model behind DrowsinessAnalysisModel: the model of hamon-mvn-model.h */
#include "hamon-mvn-model.h"

#define DROWSINESS(name) Java_jp_solnovia_common_utils_analysis_DrowsinessAnalysisModel_##name

JNIEXPORT void JNICALL DROWSINESS(init)(JNIEnv *env, jobject thiz, jdoubleArray mu, jobjectArray s, jobjectArray sinv)
{
    mvn_init(env, thiz, mu, s, sinv);
}

JNIEXPORT void JNICALL DROWSINESS(initWithParams)(JNIEnv *env, jobject thiz, jobjectArray params)
{
    mvn_init_params(env, thiz, params);
}

JNIEXPORT jobject JNICALL DROWSINESS(getDrowsinessInner)(JNIEnv *env, jobject thiz, jintArray rris, jdouble firstLower,
        jdouble firstUpper, jdouble secondLower, jdouble secondUpper, jint condition)
{
    return mvn_get(env, thiz, rris, firstLower, firstUpper, secondLower, secondUpper, condition);
}

JNIEXPORT jdoubleArray JNICALL DROWSINESS(getMuInner)(JNIEnv *env, jobject thiz)
{
    return mvn_mu(env, thiz);
}

JNIEXPORT jobjectArray JNICALL DROWSINESS(getSInner)(JNIEnv *env, jobject thiz)
{
    return mvn_matrix(env, thiz, 0);
}

JNIEXPORT jobjectArray JNICALL DROWSINESS(getSinvInner)(JNIEnv *env, jobject thiz)
{
    return mvn_matrix(env, thiz, 1);
}

JNIEXPORT void JNICALL DROWSINESS(destroy)(JNIEnv *env, jobject thiz)
{
    mvn_destroy(env, thiz);
}
