/*
 * Wraps a native stress model described by two scalars, mean and std, rather than matrices. It can
 * be seeded from those scalars, from an AnalysisParam array or from a stored data snapshot.
 * getStress sends the RRI values, thresholds and mode to native code and returns the
 * AnalysisResult only on a success status. The data property reads mean and std back so the model
 * can be recreated, and dispose frees the native state.
 */
package jp.solnovia.common.utils.analysis

import jp.solnovia.common.model.entity.analysis.model_raw_data.StressAnalysisModelData

class StressAnalysisModel {

  // native側のハンドル
  private var mHandle: Long = 0

  /**
   * Each lower and upper default is equal within its pair, for example 80.0 and 80.0, so each pair
   * marks a single cut-off.
   */
  val defaultFirstLowerThreshold = 80.0
  val defaultFirstUpperThreshold = 80.0
  val defaultSecondLowerThreshold = 90.0
  val defaultSecondUpperThreshold = 90.0

  constructor(mean: Double, std: Double) {
    System.loadLibrary("hamon-stress-model")

    // native側に渡す(初期化)
    init(mean, std)
  }

  constructor(params: Array<AnalysisParam>) {
    System.loadLibrary("hamon-stress-model")

    // native側に渡す(初期化)
    initWithParams(params)
  }

  /**
   * @brief ストレスラベリングモデル取得
   *
   * @param rris RRIの配列
   * @param firstLowerThreshold 1つ目のストレスの閾値
   * @param firstUpperThreshold 1つ目のストレスの閾値
   * @param secondLowerThreshold 2つ目のストレスの閾値
   * @param secondUpperThreshold 2つ目のストレスの閾値
   * @param condition Hamonの実行モード
   */
  fun getStress(rris: List<Int>, firstLowerThreshold: Double, firstUpperThreshold: Double, secondLowerThreshold: Double, secondUpperThreshold: Double, condition: Int): AnalysisResult? {
    // This call resolves to the private external overload that takes an IntArray, not to this List
    // overload, so it does not recurse.
    val (code, result) = getStress(rris.toIntArray(), firstLowerThreshold, firstUpperThreshold, secondLowerThreshold, secondUpperThreshold, condition)
    return if (code.toInt() == AnalysisResultCode.success.rawValue) result else null
  }

  /**
   * native側のメモリを解放
   */
  fun dispose() {
    destroy()
  }

  /**
   * getter mean
   */
  fun getMean(): Double {
    return getMeanInner()
  }

  /**
   * getter std
   */
  fun getStd(): Double {
    return getStdInner()
  }

  val data: StressAnalysisModelData
    get() {
      return StressAnalysisModelData(mean = getMean(), std = getStd())
    }

  /**
   * Delegates to the mean/std constructor, so the library is loaded and init receives the stored
   * scalars.
   */
  constructor(data: StressAnalysisModelData) : this(data.mean, data.std) {}

  // Native way //

  // Core
  private external fun getStress(
          rris: IntArray,
          firstLowerThreshold: Double,
          firstUpperThreshold: Double,
          secondLowerThreshold: Double,
          secondUpperThreshold: Double,
          condition: Int): Pair<String, AnalysisResult>

  // Core
  private external fun destroy()

  // Core
  private external fun init(mean: Double, std: Double)

  // Core
  private external fun getMeanInner(): Double

  // Core
  private external fun getStdInner(): Double

  // Core
  private external fun initWithParams(params: Array<AnalysisParam>)
}
