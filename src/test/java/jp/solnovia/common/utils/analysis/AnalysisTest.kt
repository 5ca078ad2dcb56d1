/*
 * Checks the heart-rate-variability analysis on synthetic RR-interval series built by rr().
 * AnalysisWrapper.getParams must turn a series into per-window parameters (mean, std, lf, hf) that
 * match the generating sine waves. A 10-minute baseline, built afresh for each test instance,
 * seeds the drowsiness, hyperthermia and stress models. Each model must label a calm series 0 and
 * a stressed one 2 however it is built, keep equal data and give null after dispose(). Short or
 * zero-containing series must give null everywhere, stress stages must hold between thresholds,
 * and a fall must be told apart from walking and from a late impact.
 */
package jp.solnovia.common.utils.analysis

import org.junit.Assert.*
import org.junit.Test
import java.util.Date
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

class AnalysisTest {
    /** RR intervals (ms): mean [base] with LF (0.1 Hz) and HF (0.25 Hz) waves of the given amplitudes and noise. */
    private fun rr(minutes: Int, base: Double, lf: Double, hf: Double, noise: Double, seed: Long): List<Int> {
        // A fixed seed makes every series, and so every expected label, repeatable from run to
        // run.
        val r = Random(seed)
        val out = ArrayList<Int>()
        var t = 0
        while (t < minutes * 60000) {
            // The waves are sampled at the beat's start time t, converted from ms to seconds, and
            // toInt() truncates, so the series mean sits just below base.
            val v = (base + lf * sin(2 * PI * 0.1 * t / 1000) + hf * sin(2 * PI * 0.25 * t / 1000) + noise * r.nextGaussian()).toInt()
            out += v
            // Time advances by the interval itself, so a series ends with the first beat that
            // reaches minutes * 60000 ms; at 850 ms that is about 70 beats a minute.
            t += v
        }
        return out
    }

    private val wrapper = AnalysisWrapper()
    /**
     * The test expects this series to give windows, so !! fails the test at construction if it
     * gives none.
     */
    private val baseline = wrapper.getParams(rr(10, 850.0, 30.0, 40.0, 20.0, 1))!!
    private val calm = rr(3, 850.0, 30.0, 40.0, 20.0, 3)
    /**
     * A shorter mean interval with weak HF and stronger LF raises LF/HF, which the stress test
     * expects to label 2.
     */
    private val stressed = rr(3, 650.0, 40.0, 5.0, 20.0, 2)

    @Test
    fun paramsOfEachWindow() {
        val params = wrapper.getParams(rr(5, 800.0, 20.0, 40.0, 0.0, 0))!!
        // A 5-minute series holds windows starting at 0, 0.5, ... 3 minutes, so (5 - 2) / 0.5 + 1
        // = 7.
        assertEquals(7, params.size) // 2-minute windows every 30 s
        for (p in params) {
            assertEquals(800.0, p.mean, 3.0)
            assertEquals(31.6, p.std, 1.0) // sqrt(20²/2 + 40²/2)
            // With no noise, each band's power is its wave's variance: LF 20² / 2 = 200 and HF 40²
            // / 2 = 800 ms².
            assertEquals(200.0, p.lf, 10.0)
            assertEquals(800.0, p.hf, 30.0)
        }
    }

    @Test
    fun tooShortOrBrokenSeriesGivesNull() {
        val short = rr(1, 850.0, 30.0, 40.0, 20.0, 3)
        // One interval is set to 0 and the rest equal calm, so only that zero can make the result
        // null.
        val broken = calm.toMutableList().apply { this[100] = 0 }
        val stress = StressAnalysisModel(baseline)
        for (s in listOf(short, broken)) {
            assertNull(wrapper.getParams(s))
            assertNull(DrowsinessAnalysisModel(baseline).getDrowsiness(s, 0.7, 0.9, 0.6, 0.957, 0))
            assertNull(HyperthermiaAnalysisModel(baseline).getHyperthermia(s, 0.8, 0.999, 0.8, 0.999, 0))
            assertNull(stress.getStress(s, 80.0, 80.0, 90.0, 90.0, 0))
        }
    }

    /** mu and S are the windows' mean and covariance, Sinv is S's inverse */
    private fun assertBuiltFromBaseline(mu: DoubleArray, s: Array<DoubleArray>, sinv: Array<DoubleArray>) {
        val lf = baseline.map { it.lf }
        assertEquals(lf.average(), mu[2], 1e-9)
        // This is the sample variance with n - 1, so S[2][2] must be the unbiased variance of lf.
        assertEquals(lf.sumOf { (it - mu[2]) * (it - mu[2]) } / (lf.size - 1), s[2][2], 1e-6)
        // S times Sinv must give the 4x4 identity, so each window carries four parameters.
        for (i in 0..3) for (j in 0..3) assertEquals(if (i == j) 1.0 else 0.0, (0..3).sumOf { s[i][it] * sinv[it][j] }, 1e-9)
    }

    @Test
    fun drowsinessModelsLabelAndKeepTheirData() {
        val data = DrowsinessAnalysisModel(baseline).data
        assertBuiltFromBaseline(data.mu, data.s, data.sinv)
        // Each model is built three ways, from windows, from mu, S and Sinv, and from the data
        // object, and all three must act alike.
        for (m in listOf(DrowsinessAnalysisModel(baseline), DrowsinessAnalysisModel(data.mu, data.s, data.sinv), DrowsinessAnalysisModel(data))) {
            assertEquals(AnalysisResult(0, 3), m.getDrowsiness(calm, 0.7, 0.9, 0.6, 0.957, 3))
            assertEquals(AnalysisResult(2, 3), m.getDrowsiness(stressed, 0.7, 0.9, 0.6, 0.957, 3))
            assertEquals(data, m.data)
            m.dispose()
            assertNull(m.getDrowsiness(calm, 0.7, 0.9, 0.6, 0.957, 3))
        }
    }

    @Test
    fun hyperthermiaModelsLabelAndKeepTheirData() {
        val data = HyperthermiaAnalysisModel(baseline).data
        assertBuiltFromBaseline(data.mu, data.s, data.sinv)
        for (m in listOf(HyperthermiaAnalysisModel(baseline), HyperthermiaAnalysisModel(data.mu, data.s, data.sinv), HyperthermiaAnalysisModel(data))) {
            assertEquals(AnalysisResult(0, 2), m.getHyperthermia(calm, 0.8, 0.999, 0.8, 0.999, 2))
            assertEquals(AnalysisResult(2, 2), m.getHyperthermia(stressed, 0.8, 0.999, 0.8, 0.999, 2))
            assertEquals(data, m.data)
            m.dispose()
            assertNull(m.getHyperthermia(calm, 0.8, 0.999, 0.8, 0.999, 2))
        }
    }

    @Test
    fun stressModelsLabelAndKeepTheirData() {
        val data = StressAnalysisModel(baseline).data
        assertEquals(baseline.map { it.lf / it.hf }.average(), data.mean, 1e-9)
        for (m in listOf(StressAnalysisModel(baseline), StressAnalysisModel(data.mean, data.std), StressAnalysisModel(data))) {
            assertEquals(AnalysisResult(0, 1), m.getStress(calm, 80.0, 80.0, 90.0, 90.0, 1))
            assertEquals(AnalysisResult(2, 1), m.getStress(stressed, 80.0, 80.0, 90.0, 90.0, 1))
            assertEquals(data, m.data)
            m.dispose()
            assertNull(m.getStress(calm, 80.0, 80.0, 90.0, 90.0, 1))
        }
    }

    @Test
    fun stageIsKeptUntilScoreFallsBelowItsLowerThreshold() {
        val last = wrapper.getParams(calm)!!.last()
        // With the mean at the last calm window's LF/HF and std 1.0, that window scores 50.
        val fresh = StressAnalysisModel(last.lf / last.hf, 1.0) // calm scores 50
        val entered = StressAnalysisModel(last.lf / last.hf, 1.0)
        assertEquals(0, fresh.getStress(calm, 40.0, 60.0, 90.0, 95.0, 0)!!.value)
        // Per the test's name, the first two arguments are stage 1's lower and upper thresholds;
        // 50 reaches the upper 45, so the stage is entered.
        assertEquals(1, entered.getStress(calm, 40.0, 45.0, 90.0, 95.0, 0)!!.value)
        // The same model keeps stage 1: 50 is under the new upper 60 but not below the lower 40.
        assertEquals(1, entered.getStress(calm, 40.0, 60.0, 90.0, 95.0, 0)!!.value)
        // 50 is below the lower 55, so the stage drops back to 0.
        assertEquals(0, entered.getStress(calm, 55.0, 60.0, 90.0, 95.0, 0)!!.value)
    }

    /** 25 samples (milli-g, along z) a second */
    private fun accelerations(mg: IntArray) = mg.toList().chunked(25).mapIndexed { i, s ->
        Acceleration(Date(i * 1000L), s.map { intArrayOf(0, 0, it) }.toTypedArray())
    }

    @Test
    fun fallIsToldFromWalkAndLateImpact() {
        // Two seconds at 1 g; 25 samples make one Acceleration per second.
        val stand = IntArray(50) { 1000 }
        // Eight samples near free fall (0.32 s at 100 mg), an impact of 3500 and 3000 mg, then
        // standing again.
        val fall = stand + IntArray(8) { 100 } + intArrayOf(3500, 3000) + stand
        // Ten seconds of a 2 Hz swing of ±400 mg around 1 g, which must not count as a fall.
        val walk = IntArray(250) { (1000 + 400 * sin(2 * PI * 2 * it / 25)).toInt() }
        // Here 1.6 s of 1 g separates the free fall from the impact, which must then not count as
        // a fall.
        val lateImpact = stand + IntArray(8) { 100 } + IntArray(40) { 1000 } + intArrayOf(3500) + stand
        assertTrue(wrapper.getIsFallDown(accelerations(fall)))
        assertFalse(wrapper.getIsFallDown(accelerations(walk)))
        assertFalse(wrapper.getIsFallDown(accelerations(lateImpact)))
    }
}
