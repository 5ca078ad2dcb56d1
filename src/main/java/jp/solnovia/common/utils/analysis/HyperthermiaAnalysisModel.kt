/*
 * Wraps a native hyperthermia model built from a mean vector with two matrices, from an
 * AnalysisParam array, or from a stored data snapshot, and loads its library before each native
 * init. getHyperthermia converts the RRI list to an IntArray, sends it with four thresholds and a
 * mode, and maps the native string status to the result or null. The mu, S and Sinv getters read
 * the current state back from native code. The data property bundles that state so a later
 * instance can be rebuilt from it, and dispose frees the native memory.
 */
package jp.solnovia.common.utils.analysis

import jp.solnovia.common.model.entity.analysis.model_raw_data.HyperthermiaAnalysisModelData

class HyperthermiaAnalysisModel {

    // native側のハンドル
    private var mHandle: Long = 0

    /**
     * Both threshold pairs share the same defaults, 0.8 lower and 0.999 upper, and the caller must
     * pass them explicitly.
     */
    val defaultFirstLowerThreshold = 0.8
    val defaultFirstUpperThreshold = 0.999
    val defaultSecondLowerThreshold = 0.8
    val defaultSecondUpperThreshold = 0.999

    constructor(mu: DoubleArray, s: Array<DoubleArray>, sinv: Array<DoubleArray>) {
        System.loadLibrary("hamon-hyperthermia-model")

        // native側に渡す(初期化)
        init(mu, s, sinv)
    }

    constructor(params: Array<AnalysisParam>) {
        System.loadLibrary("hamon-hyperthermia-model")

        // native側に渡す(初期化)
        initWithParams(params)
    }

    /**
     * @brief 熱中症ラベリングモデル取得
     *
     * @param rris RRIの配列
     * @param firstLowerThreshold 1つ目の熱中症の閾値
     * @param firstUpperThreshold 1つ目の熱中症の閾値
     * @param secondLowerThreshold 2つ目の熱中症の閾値
     * @param secondUpperThreshold 2つ目の熱中症の閾値
     * @param condition Hamonの実行モード
     */
    fun getHyperthermia(rris: List<Int>,
                        firstLowerThreshold: Double,
                        firstUpperThreshold: Double,
                        secondLowerThreshold: Double,
                        secondUpperThreshold: Double,
	                    condition: Int): AnalysisResult? {
        val (code, result) = getHyperthermiaInner(rris.toIntArray(), firstLowerThreshold, firstUpperThreshold, secondLowerThreshold, secondUpperThreshold, condition)
	    // A status that parses to 1 returns the result, any other integer gives null, and
	    // non-numeric text makes toInt throw.
	    return if (code.toInt() == AnalysisResultCode.success.rawValue) result else null
    }

    /**
     * native側のメモリを解放
     */
    fun dispose() {
        destroy()
    }

    /**
     * getter mu
     */
    fun getMu(): DoubleArray {
        return getMuInner()
    }

    /**
     * getter S
     */
    fun getS(): Array<DoubleArray> {
        return getSInner()
    }

    /**
     * getter Sinv
     */
    fun getSinv(): Array<DoubleArray> {
        return getSinvInner()
    }

    /**
     * Each read makes three native calls and builds a fresh snapshot, with no caching on the
     * Kotlin side.
     */
    val data: HyperthermiaAnalysisModelData
        get() {
            return HyperthermiaAnalysisModelData(mu = getMu(), s = getS(), sinv = getSinv())
        }

    /**
     * Routes through the primary constructor so the library load and init happen exactly as they
     * do for raw arrays.
     */
    constructor(data: HyperthermiaAnalysisModelData) : this(data.mu, data.s, data.sinv) {}

    // Native way //

    // Core
    private external fun getHyperthermiaInner(rris: IntArray,
                                              firstLowerThreshold: Double,
                                              firstUpperThreshold: Double,
                                              secondLowerThreshold: Double,
                                              secondUpperThreshold: Double,
                                              condition: Int): Pair<String, AnalysisResult>

    // Core
    private external fun destroy()

    // Core
    private external fun init(mu: DoubleArray, s: Array<DoubleArray>, sinv: Array<DoubleArray>)

    // Core
    private external fun getMuInner(): DoubleArray

    // Core
    private external fun getSInner(): Array<DoubleArray>

    // Core
    private external fun getSinvInner(): Array<DoubleArray>

    // Core
    private external fun initWithParams(params: Array<AnalysisParam>)
}
