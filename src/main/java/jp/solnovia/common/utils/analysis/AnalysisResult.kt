/*
 * Immutable pair of integers, a value and a condition, produced by the native model calls.
 */
package jp.solnovia.common.utils.analysis

data class AnalysisResult(
        val value: Int,
        val condition: Int
)
