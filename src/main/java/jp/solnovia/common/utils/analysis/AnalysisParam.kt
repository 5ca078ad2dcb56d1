/*
 * Mutable holder of four Double values, each defaulting to 0.0, passed to and from native code.
 */
package jp.solnovia.common.utils.analysis

data class AnalysisParam(
        var mean: Double = 0.0,
        var std: Double = 0.0,
        var lf: Double = 0.0,
        var hf: Double = 0.0
)
