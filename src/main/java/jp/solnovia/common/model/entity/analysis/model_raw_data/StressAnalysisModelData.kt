/*
 * Holds the mean and std pair for stress analysis; the generated equality suffices for two
 * Doubles.
 */
package jp.solnovia.common.model.entity.analysis.model_raw_data

data class StressAnalysisModelData(val mean:Double, val std:Double)
