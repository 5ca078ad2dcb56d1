/*
 * Holds the mu, s and sinv arrays for hyperthermia analysis, with equality and hashing by content,
 * deep for the nested arrays, instead of the generated reference-based comparison.
 */
package jp.solnovia.common.model.entity.analysis.model_raw_data

data class HyperthermiaAnalysisModelData(
    val mu: DoubleArray,
    val s: Array<DoubleArray>,
    val sinv: Array<DoubleArray>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HyperthermiaAnalysisModelData

        if (!mu.contentEquals(other.mu)) return false
        if (!s.contentDeepEquals(other.s)) return false
        if (!sinv.contentDeepEquals(other.sinv)) return false

        return true
    }

    /**
     * Combines the three content hashes with the factor 31, so equal contents give equal hashes.
     */
    override fun hashCode(): Int {
        var result = mu.contentHashCode()
        result = 31 * result + s.contentDeepHashCode()
        result = 31 * result + sinv.contentDeepHashCode()
        return result
    }
    /**
     * Single-line form in which contentDeepToString prints nested rows as values.
     */
    override fun toString(): String {
        return "HyperthermiaAnalysisModelData(mu=${mu.contentToString()}, s=${s.contentDeepToString()}, sinv=${sinv.contentDeepToString()})"
    }
}
