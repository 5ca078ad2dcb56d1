/*
 * Wraps a native drowsiness model that is seeded either from a mean vector with two matrices or
 * from an AnalysisParam array, and each constructor loads the library before seeding.
 * getDrowsiness passes the RRI values, four thresholds and a mode to native code, then turns the
 * string status into an AnalysisResult or null. The model state can be read back as mu, S and
 * Sinv, or as one data snapshot that the data constructor accepts again. The caller must call
 * dispose to release native memory.
 */
package jp.solnovia.common.utils.analysis

import jp.solnovia.common.model.entity.analysis.model_raw_data.DrowsinessAnalysisModelData

class DrowsinessAnalysisModel {

  // native側のハンドル
  private var mHandle: Long = 0

  /**
   * getDrowsiness does not fall back to these defaults, so callers must pass them in explicitly.
   */
  val defaultFirstLowerThreshold = 0.7
  val defaultFirstUpperThreshold = 0.9
  val defaultSecondLowerThreshold = 0.6
  val defaultSecondUpperThreshold = 0.957

  constructor(mu: DoubleArray, s: Array<DoubleArray>, sinv: Array<DoubleArray>) {
    System.loadLibrary("hamon-drowsiness-model")

    // native側に渡す(初期化)
    init(mu, s, sinv)
  }

  constructor(params: Array<AnalysisParam>) {
    System.loadLibrary("hamon-drowsiness-model")

    // native側に渡す(初期化)
    initWithParams(params)
  }

  /**
   * @brief 眠気ラベリングモデル取得
   *
   * @param rris RRIの配列
   * @param firstLowerThreshold 入眠期下限値の閾値
   * @param firstUpperThreshold 入眠期上限値の閾値
   * @param secondLowerThreshold 浅睡眠上限値の閾値
   * @param secondUpperThreshold 中睡眠上限値の閾値
   * @param condition Hamonの実行モード
   */
  fun getDrowsiness(rris: List<Int>,
                    firstLowerThreshold: Double,
                    firstUpperThreshold: Double,
                    secondLowerThreshold: Double,
                    secondUpperThreshold: Double,
                    condition: Int): AnalysisResult? {
    val (code, result) = getDrowsinessInner(rris.toIntArray(), firstLowerThreshold, firstUpperThreshold, secondLowerThreshold, secondUpperThreshold, condition)
    // The status string is parsed as an integer, and only 1 yields the result. For example "0"
    // gives null, and a non-numeric status throws NumberFormatException before the comparison.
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

  val data: DrowsinessAnalysisModelData
    get() {
      return DrowsinessAnalysisModelData(mu = getMu(), s = getS(), sinv = getSinv())
    }

  /**
   * Delegates to the mu/s/sinv constructor, so the library is loaded and init runs with the stored
   * arrays.
   */
  constructor(data: DrowsinessAnalysisModelData) : this(data.mu, data.s, data.sinv) {}

  // Native way //
  // Core
  private external fun getDrowsinessInner(rris: IntArray,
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
