/*
 * Holds the mu, s and sinv arrays for drowsiness analysis. equals and hashCode compare and hash mu
 * element by element and s and sinv deeply, row by row, because the generated data class versions
 * would use array references.
 */
package jp.solnovia.common.model.entity.analysis.model_raw_data

data class DrowsinessAnalysisModelData(
    val mu: DoubleArray,
    val s: Array<DoubleArray>,
    val sinv: Array<DoubleArray>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrowsinessAnalysisModelData

        if (!mu.contentEquals(other.mu)) return false
        if (!s.contentDeepEquals(other.s)) return false
        if (!sinv.contentDeepEquals(other.sinv)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mu.contentHashCode()
        result = 31 * result + s.contentDeepHashCode()
        result = 31 * result + sinv.contentDeepHashCode()
        return result
    }
    /**
     * Prints each array as a list across indented lines, trimmed by trimIndent.
     */
    override fun toString(): String {
        return """
            DrowsinessAnalysisModelData(
                mu: ${mu.toList()},
                s: ${s.map { it.toList() }},
                sinv: ${sinv.map{ it.toList() }}
            )
        """.trimIndent()
    }
}
