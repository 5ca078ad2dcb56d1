/*
 * Shared part of the analysis libraries: HRV parameters of an RR series, the threshold labelling
 * and JNI helpers. Each library's .c includes it, so every .so stays self-contained.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define HAMON_PKG "jp/solnovia/common/utils/analysis/"
#define HRV_WINDOW_MS 120000.0 /* one analysis window: two minutes of beats */
#define HRV_STEP_MS 30000.0    /* a new window starts every 30 s */
#define HRV_FS 4.0             /* rate (Hz) the RR series is resampled at */
#define HRV_N 480              /* samples in a window: HRV_WINDOW_MS / 1000 * HRV_FS */

typedef struct { double mean, std, lf, hf; } hrv_param;

/* Second derivatives c of the natural cubic spline through the points (t[i], rr[i]). */
static inline void hrv_spline(const jint *rr, const double *t, int n, double *c)
{
    double *u = malloc(n * sizeof(double));
    int i;

    c[0] = c[n - 1] = u[0] = 0;
    for (i = 1; i < n - 1; i++) { /* forward sweep of the tridiagonal system */
        double h0 = t[i] - t[i - 1], h1 = t[i + 1] - t[i], den = 2 * (h0 + h1) - h0 * u[i - 1];
        u[i] = h1 / den;
        c[i] = (6 * ((rr[i + 1] - rr[i]) / h1 - (rr[i] - rr[i - 1]) / h0) - h0 * c[i - 1]) / den;
    }
    for (i = n - 2; i > 0; i--) c[i] -= u[i] * c[i + 1];
    free(u);
}

/*
 * Parameters of the window [start, start + HRV_WINDOW_MS] of intervals rr ending at times t (ms),
 * c being their spline's second derivatives.
 */
static inline void hrv_window(const jint *rr, const double *t, const double *c, int n, double start, hrv_param *p)
{
    double x[HRV_N], sum = 0, sq = 0, m = 0, w2 = 0;
    int i, j = 0, k, b, cnt = 0;

    for (i = 0; i < n; i++) {
        if (t[i] > start && t[i] <= start + HRV_WINDOW_MS) { sum += rr[i]; sq += (double)rr[i] * rr[i]; cnt++; }
    }
    p->mean = sum / cnt;
    p->std = cnt > 1 ? sqrt(fmax(0, (sq - sum * sum / cnt) / (cnt - 1))) : 0;

    /* evenly resampled series by cubic spline interpolation between beats */
    for (k = 0; k < HRV_N; k++) {
        double g = start + k * 1000.0 / HRV_FS, h, a;
        while (j + 1 < n && t[j + 1] <= g) j++;
        if (g <= t[j] || j + 1 == n) {
            x[k] = rr[j];
        } else {
            h = t[j + 1] - t[j];
            a = (t[j + 1] - g) / h;
            x[k] = a * rr[j] + (1 - a) * rr[j + 1] + ((a * a * a - a) * c[j] + ((1 - a) * (1 - a) * (1 - a) - (1 - a)) * c[j + 1]) * h * h / 6;
        }
        m += x[k];
    }
    m /= HRV_N;
    for (k = 0; k < HRV_N; k++) {
        double w = 0.5 - 0.5 * cos(2 * M_PI * k / HRV_N); /* Hann window */
        x[k] = (x[k] - m) * w;
        w2 += w * w;
    }
    /* one-sided periodogram (ms^2) summed over the LF and HF bands */
    p->lf = p->hf = 0;
    for (b = 1; b < HRV_N / 2; b++) {
        double f = b * HRV_FS / HRV_N, re = 0, im = 0, pw;
        if (f < 0.04 || f > 0.4) continue;
        for (k = 0; k < HRV_N; k++) {
            re += x[k] * cos(2 * M_PI * b * k / HRV_N);
            im -= x[k] * sin(2 * M_PI * b * k / HRV_N);
        }
        pw = 2 * (re * re + im * im) / (HRV_N * w2);
        if (f < 0.15) p->lf += pw; else p->hf += pw;
    }
}

/*
 * Parameters of every window of an RR series (ms). Returns the window count, *out allocated with
 * malloc; 0 when the series is shorter than one window or holds a non-positive interval.
 */
static inline int hrv_params(const jint *rr, int n, hrv_param **out)
{
    double *t = malloc((n + 1) * sizeof(double)), *c = malloc((n + 1) * sizeof(double)), total = 0;
    int i, nw = 0;

    for (i = 0; i < n; i++) {
        if (rr[i] <= 0) { free(t); free(c); return 0; }
        total += rr[i];
        t[i] = total;
    }
    if (total >= HRV_WINDOW_MS) {
        hrv_spline(rr, t, n, c);
        nw = (int)((total - HRV_WINDOW_MS) / HRV_STEP_MS) + 1;
        *out = malloc(nw * sizeof(hrv_param));
        for (i = 0; i < nw; i++) hrv_window(rr, t, c, n, i * HRV_STEP_MS, &(*out)[i]);
    }
    free(t);
    free(c);
    return nw;
}

/* Parameters of a Java int[] of RR intervals, as hrv_params. */
static inline int hrv_params_of(JNIEnv *env, jintArray rris, hrv_param **out)
{
    jint n = (*env)->GetArrayLength(env, rris);
    jint *rr = (*env)->GetIntArrayElements(env, rris, NULL);
    int nw = hrv_params(rr, n, out);
    (*env)->ReleaseIntArrayElements(env, rris, rr, JNI_ABORT);
    return nw;
}

/* Reads an Array<AnalysisParam>; returns its length, *out allocated with malloc. */
static inline int hamon_read_params(JNIEnv *env, jobjectArray params, hrv_param **out)
{
    jclass c = (*env)->FindClass(env, HAMON_PKG "AnalysisParam");
    jfieldID fm = (*env)->GetFieldID(env, c, "mean", "D"), fs = (*env)->GetFieldID(env, c, "std", "D");
    jfieldID fl = (*env)->GetFieldID(env, c, "lf", "D"), fh = (*env)->GetFieldID(env, c, "hf", "D");
    jint i, n = (*env)->GetArrayLength(env, params);

    *out = malloc((n + 1) * sizeof(hrv_param));
    for (i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, params, i);
        (*out)[i].mean = (*env)->GetDoubleField(env, p, fm);
        (*out)[i].std = (*env)->GetDoubleField(env, p, fs);
        (*out)[i].lf = (*env)->GetDoubleField(env, p, fl);
        (*out)[i].hf = (*env)->GetDoubleField(env, p, fh);
        (*env)->DeleteLocalRef(env, p);
    }
    return n;
}

/* kotlin.Pair(status, value): status "1" on success, "0" on failure */
static inline jobject hamon_pair(JNIEnv *env, int ok, jobject value)
{
    jclass c = (*env)->FindClass(env, "kotlin/Pair");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, c, init, (*env)->NewStringUTF(env, ok ? "1" : "0"), value);
}

static inline jobject hamon_result(JNIEnv *env, int value, int condition)
{
    jclass c = (*env)->FindClass(env, HAMON_PKG "AnalysisResult");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(II)V");
    return (*env)->NewObject(env, c, init, value, condition);
}

static inline void hamon_throw(JNIEnv *env, const char *cls, const char *msg)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

/* native state behind the object's mHandle field */
static inline void *hamon_handle(JNIEnv *env, jobject thiz)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mHandle", "J");
    return (void *)(intptr_t)(*env)->GetLongField(env, thiz, f);
}

static inline void hamon_set_handle(JNIEnv *env, jobject thiz, void *h)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mHandle", "J");
    (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)h);
}

/*
 * Label 0, 1 or 2 of a score. Each threshold pair bounds one stage: the stage is entered when the
 * score reaches its upper threshold and kept while the score stays at or above its lower one, so
 * *level holds the model's last label.
 */
static inline int hamon_label(int *level, double score, double fl, double fu, double sl, double su)
{
    if (score >= su || (*level == 2 && score >= sl)) *level = 2;
    else if (score >= fu || (*level >= 1 && score >= fl)) *level = 1;
    else *level = 0;
    return *level;
}
