/*
 * Stress labelling model behind StressAnalysisModel: a normal distribution (mean, std) of the
 * LF/HF ratio. A series is scored 0 to 100 by the distribution function at its LF/HF ratio.
 */
#include "hamon-common.h"

#define STRESS(name) Java_jp_solnovia_common_utils_analysis_StressAnalysisModel_##name

typedef struct { double mean, std; int level; } stress_model;

static void stress_set(JNIEnv *env, jobject thiz, double mean, double std)
{
    stress_model *m = calloc(1, sizeof(stress_model));
    m->mean = mean;
    m->std = std;
    free(hamon_handle(env, thiz));
    hamon_set_handle(env, thiz, m);
}

static stress_model *stress_live(JNIEnv *env, jobject thiz)
{
    stress_model *m = hamon_handle(env, thiz);
    if (!m) hamon_throw(env, "java/lang/IllegalStateException", "model disposed");
    return m;
}

JNIEXPORT void JNICALL STRESS(init)(JNIEnv *env, jobject thiz, jdouble mean, jdouble std)
{
    stress_set(env, thiz, mean, std);
}

/* mean and sample standard deviation of the windows' LF/HF ratios */
JNIEXPORT void JNICALL STRESS(initWithParams)(JNIEnv *env, jobject thiz, jobjectArray params)
{
    hrv_param *p;
    int n = hamon_read_params(env, params, &p), i;
    double sum = 0, sq = 0;

    for (i = 0; i < n; i++) {
        double r = p[i].lf / p[i].hf;
        sum += r;
        sq += r * r;
    }
    free(p);
    if (n < 2) {
        hamon_throw(env, "java/lang/IllegalArgumentException", "at least two parameter windows needed");
        return;
    }
    stress_set(env, thiz, sum / n, sqrt(fmax(0, (sq - sum * sum / n) / (n - 1))));
}

JNIEXPORT jobject JNICALL STRESS(getStress)(JNIEnv *env, jobject thiz, jintArray rris, jdouble firstLower,
        jdouble firstUpper, jdouble secondLower, jdouble secondUpper, jint condition)
{
    stress_model *m = hamon_handle(env, thiz);
    hrv_param *p = NULL;
    int nw;
    double score;

    if (!m || !(m->std > 0) || !(nw = hrv_params_of(env, rris, &p))) return hamon_pair(env, 0, NULL);
    score = 50 * erfc(-(p[nw - 1].lf / p[nw - 1].hf - m->mean) / (m->std * M_SQRT2));
    free(p);
    return hamon_pair(env, 1, hamon_result(env,
            hamon_label(&m->level, score, firstLower, firstUpper, secondLower, secondUpper), condition));
}

JNIEXPORT jdouble JNICALL STRESS(getMeanInner)(JNIEnv *env, jobject thiz)
{
    stress_model *m = stress_live(env, thiz);
    return m ? m->mean : 0;
}

JNIEXPORT jdouble JNICALL STRESS(getStdInner)(JNIEnv *env, jobject thiz)
{
    stress_model *m = stress_live(env, thiz);
    return m ? m->std : 0;
}

JNIEXPORT void JNICALL STRESS(destroy)(JNIEnv *env, jobject thiz)
{
    free(hamon_handle(env, thiz));
    hamon_set_handle(env, thiz, NULL);
}
