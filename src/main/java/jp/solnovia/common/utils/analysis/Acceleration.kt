/*
 * Holds a Date with rows of integer readings, and exposes the date as fractional epoch seconds.
 */
package jp.solnovia.common.utils.analysis

import java.util.Date

data class Acceleration(
        val date: Date,
        val accs: Array<IntArray>
) {
    val timestamp: Double = date.time.toDouble() / 1000
}
