/*
 * Loads a native library when constructed and turns its string-coded answers into Kotlin values: a
 * parameter array or null, and a fall-down boolean.
 */
package jp.solnovia.common.utils.analysis

class AnalysisWrapper {

  init {
    System.loadLibrary("hamon-analysis-wrapper")
  }

  fun getParams(rris: List<Int>): Array<AnalysisParam>? {
    val (code, params) = getParamsInner(rris.toIntArray())
    // Only a code that parses to 0 gives null, so any other number returns params, and a
    // non-numeric code makes toInt throw NumberFormatException.
    return if (code.toInt() == AnalysisResultCode.failed.rawValue) {
      null
    } else {
      params
    }
  }

  fun getIsFallDown(accelerations: List<Acceleration>): Boolean {
    // Only the exact string "1" counts as true.
    return getIsFallDownInner(accelerations.toTypedArray()) == "1"
  }

  // Core
  private external fun getParamsInner(rris: IntArray): Pair<String, Array<AnalysisParam>>

  // Core
  private external fun getIsFallDownInner(accelerations: Array<Acceleration>): String
}
