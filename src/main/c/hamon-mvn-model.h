/*
 * Model shared by the drowsiness and hyperthermia libraries: a multivariate normal distribution of
 * the HRV parameters (mean RR, its standard deviation, LF, HF) given by mu, S and S's inverse Sinv.
 * A series is scored by the chi-square probability of its Mahalanobis distance from mu (0 to 1).
 */
#include "hamon-common.h"

typedef struct { int d, level; double *mu, *s, *sinv; } mvn_model;

static inline void mvn_free(mvn_model *m)
{
    if (!m) return;
    free(m->mu); free(m->s); free(m->sinv); free(m);
}

static inline mvn_model *mvn_alloc(int d)
{
    mvn_model *m = calloc(1, sizeof(mvn_model));
    m->d = d;
    m->mu = calloc(d + 1, sizeof(double));
    m->s = calloc(d * d + 1, sizeof(double));
    m->sinv = calloc(d * d + 1, sizeof(double));
    return m;
}

static inline void mvn_set(JNIEnv *env, jobject thiz, mvn_model *m)
{
    mvn_free(hamon_handle(env, thiz));
    hamon_set_handle(env, thiz, m);
}

/* Inverse of the d x d matrix a into inv by Gauss-Jordan elimination; 0 when a is singular. */
static inline int mvn_invert(const double *a, double *inv, int d)
{
    double *w = malloc(d * d * sizeof(double)), scale = 0;
    int i, j, k, ok = 1;

    for (i = 0; i < d * d; i++) { w[i] = a[i]; scale = fmax(scale, fabs(a[i])); }
    for (i = 0; i < d; i++) for (j = 0; j < d; j++) inv[i * d + j] = i == j;
    for (k = 0; k < d && ok; k++) {
        int p = k;
        for (i = k + 1; i < d; i++) if (fabs(w[i * d + k]) > fabs(w[p * d + k])) p = i;
        if (fabs(w[p * d + k]) <= scale * 1e-12) { ok = 0; break; }
        for (j = 0; j < d; j++) {
            double t = w[k * d + j]; w[k * d + j] = w[p * d + j]; w[p * d + j] = t;
            t = inv[k * d + j]; inv[k * d + j] = inv[p * d + j]; inv[p * d + j] = t;
        }
        double piv = w[k * d + k];
        for (j = 0; j < d; j++) { w[k * d + j] /= piv; inv[k * d + j] /= piv; }
        for (i = 0; i < d; i++) {
            double f = w[i * d + k];
            if (i == k || f == 0) continue;
            for (j = 0; j < d; j++) { w[i * d + j] -= f * w[k * d + j]; inv[i * d + j] -= f * inv[k * d + j]; }
        }
    }
    free(w);
    return ok;
}

/* chi-square distribution function with d degrees of freedom: regularized gamma P(d/2, x/2) */
static inline double mvn_chi2(double x, int d)
{
    double a = d / 2.0, h = x / 2, sum = 1 / a, del = sum;
    int n;

    if (h <= 0) return 0;
    if (h > a + 40) return 1;
    for (n = 1; n < 1000 && fabs(del) > fabs(sum) * 1e-14; n++) {
        del *= h / (a + n);
        sum += del;
    }
    return fmin(1, sum * exp(-h + a * log(h) - lgamma(a)));
}

/* rows of a Java double[][] into a d x d matrix; 0 when its shape is not d x d */
static inline int mvn_read_matrix(JNIEnv *env, jobjectArray rows, double *out, int d)
{
    int i;
    if ((*env)->GetArrayLength(env, rows) != d) return 0;
    for (i = 0; i < d; i++) {
        jdoubleArray r = (*env)->GetObjectArrayElement(env, rows, i);
        int ok = (*env)->GetArrayLength(env, r) == d;
        if (ok) (*env)->GetDoubleArrayRegion(env, r, 0, d, out + i * d);
        (*env)->DeleteLocalRef(env, r);
        if (!ok) return 0;
    }
    return 1;
}

static inline void mvn_init(JNIEnv *env, jobject thiz, jdoubleArray mu, jobjectArray s, jobjectArray sinv)
{
    int d = (*env)->GetArrayLength(env, mu);
    mvn_model *m = mvn_alloc(d);

    (*env)->GetDoubleArrayRegion(env, mu, 0, d, m->mu);
    if (!mvn_read_matrix(env, s, m->s, d) || !mvn_read_matrix(env, sinv, m->sinv, d)) {
        mvn_free(m);
        hamon_throw(env, "java/lang/IllegalArgumentException", "s and sinv must be square, sized as mu");
        return;
    }
    mvn_set(env, thiz, m);
}

/* mu, covariance S and its inverse from parameter windows */
static inline void mvn_init_params(JNIEnv *env, jobject thiz, jobjectArray params)
{
    hrv_param *p;
    int n = hamon_read_params(env, params, &p), i, j, k;
    mvn_model *m = mvn_alloc(4);

    for (k = 0; k < n; k++) {
        double v[4] = { p[k].mean, p[k].std, p[k].lf, p[k].hf };
        for (i = 0; i < 4; i++) m->mu[i] += v[i] / n;
    }
    for (k = 0; k < n; k++) {
        double v[4] = { p[k].mean, p[k].std, p[k].lf, p[k].hf };
        for (i = 0; i < 4; i++)
            for (j = 0; j < 4; j++) m->s[i * 4 + j] += (v[i] - m->mu[i]) * (v[j] - m->mu[j]) / (n - 1);
    }
    free(p);
    if (n <= 4 || !mvn_invert(m->s, m->sinv, 4)) {
        mvn_free(m);
        hamon_throw(env, "java/lang/IllegalArgumentException", "parameters give no invertible covariance");
        return;
    }
    mvn_set(env, thiz, m);
}

/* Scores the last window of rris against the model and labels it; Pair(status, AnalysisResult). */
static inline jobject mvn_get(JNIEnv *env, jobject thiz, jintArray rris, jdouble fl, jdouble fu,
                              jdouble sl, jdouble su, jint condition)
{
    mvn_model *m = hamon_handle(env, thiz);
    hrv_param *p = NULL;
    int nw, i, j;
    double x[4], d2 = 0;

    if (!m || m->d != 4 || !(nw = hrv_params_of(env, rris, &p))) return hamon_pair(env, 0, NULL);
    x[0] = p[nw - 1].mean - m->mu[0];
    x[1] = p[nw - 1].std - m->mu[1];
    x[2] = p[nw - 1].lf - m->mu[2];
    x[3] = p[nw - 1].hf - m->mu[3];
    free(p);
    for (i = 0; i < 4; i++)
        for (j = 0; j < 4; j++) d2 += x[i] * m->sinv[i * 4 + j] * x[j];
    return hamon_pair(env, 1, hamon_result(env, hamon_label(&m->level, mvn_chi2(d2, 4), fl, fu, sl, su), condition));
}

static inline mvn_model *mvn_live(JNIEnv *env, jobject thiz)
{
    mvn_model *m = hamon_handle(env, thiz);
    if (!m) hamon_throw(env, "java/lang/IllegalStateException", "model disposed");
    return m;
}

static inline jdoubleArray mvn_mu(JNIEnv *env, jobject thiz)
{
    mvn_model *m = mvn_live(env, thiz);
    jdoubleArray a;
    if (!m) return NULL;
    a = (*env)->NewDoubleArray(env, m->d);
    (*env)->SetDoubleArrayRegion(env, a, 0, m->d, m->mu);
    return a;
}

/* m->s or m->sinv as a Java double[][] */
static inline jobjectArray mvn_matrix(JNIEnv *env, jobject thiz, int inverse)
{
    mvn_model *m = mvn_live(env, thiz);
    jobjectArray rows;
    int i;
    if (!m) return NULL;
    rows = (*env)->NewObjectArray(env, m->d, (*env)->FindClass(env, "[D"), NULL);
    for (i = 0; i < m->d; i++) {
        jdoubleArray r = (*env)->NewDoubleArray(env, m->d);
        (*env)->SetDoubleArrayRegion(env, r, 0, m->d, (inverse ? m->sinv : m->s) + i * m->d);
        (*env)->SetObjectArrayElement(env, rows, i, r);
        (*env)->DeleteLocalRef(env, r);
    }
    return rows;
}

static inline void mvn_destroy(JNIEnv *env, jobject thiz)
{
    mvn_free(hamon_handle(env, thiz));
    hamon_set_handle(env, thiz, NULL);
}
