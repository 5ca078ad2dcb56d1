/*
 * Maps the two outcomes to integer codes: success is 1 and failed is 0.
 */
package jp.solnovia.common.utils.analysis

enum class AnalysisResultCode {
    success,
    failed;

    val rawValue: Int
        get() = when (this) {
            success -> 1
            failed -> 0
        }
}
