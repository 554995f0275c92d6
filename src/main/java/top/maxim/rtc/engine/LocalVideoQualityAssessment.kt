/*
 * Immutable result of one LocalVideoQualityScorer evaluation, carrying the computed metrics used
 * for scoring.
 */
package top.maxim.rtc.engine

internal data class LocalVideoQualityAssessment(
    val quality: LocalVideoNetworkQuality,
    val reasons: List<String>,
    val estimatedBitrateBps: Long?,
    val targetBitrateBps: Long?,
    val packetLossRate: Double?,
)
