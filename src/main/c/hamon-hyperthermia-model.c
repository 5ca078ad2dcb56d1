/* hyperthermia labelling model behind HyperthermiaAnalysisModel: the model of hamon-mvn-model.h */
#include "hamon-mvn-model.h"

#define HYPERTHERMIA(name) Java_jp_solnovia_common_utils_analysis_HyperthermiaAnalysisModel_##name

JNIEXPORT void JNICALL HYPERTHERMIA(init)(JNIEnv *env, jobject thiz, jdoubleArray mu, jobjectArray s, jobjectArray sinv)
{
    mvn_init(env, thiz, mu, s, sinv);
}

JNIEXPORT void JNICALL HYPERTHERMIA(initWithParams)(JNIEnv *env, jobject thiz, jobjectArray params)
{
    mvn_init_params(env, thiz, params);
}

JNIEXPORT jobject JNICALL HYPERTHERMIA(getHyperthermiaInner)(JNIEnv *env, jobject thiz, jintArray rris, jdouble firstLower,
        jdouble firstUpper, jdouble secondLower, jdouble secondUpper, jint condition)
{
    return mvn_get(env, thiz, rris, firstLower, firstUpper, secondLower, secondUpper, condition);
}

JNIEXPORT jdoubleArray JNICALL HYPERTHERMIA(getMuInner)(JNIEnv *env, jobject thiz)
{
    return mvn_mu(env, thiz);
}

JNIEXPORT jobjectArray JNICALL HYPERTHERMIA(getSInner)(JNIEnv *env, jobject thiz)
{
    return mvn_matrix(env, thiz, 0);
}

JNIEXPORT jobjectArray JNICALL HYPERTHERMIA(getSinvInner)(JNIEnv *env, jobject thiz)
{
    return mvn_matrix(env, thiz, 1);
}

JNIEXPORT void JNICALL HYPERTHERMIA(destroy)(JNIEnv *env, jobject thiz)
{
    mvn_destroy(env, thiz);
}
