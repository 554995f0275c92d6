/*
 * Grades one sample of local video sending stats as GOOD, DEGRADED or BAD by counting how many of
 * five checks fail: round-trip time, packet loss, sending bitrate against a resolution-based
 * target, frame rate against the configured rate, and growth in NACK/PLI counters. The bitrate and
 * retransmission checks compare the sample with the one kept from the previous evaluate call.
 * Samples must therefore be passed in collection order. Call reset when that sequence restarts, so
 * that a stale sample is not diffed against a new one.
 */
package top.maxim.rtc.engine

import top.maxim.rtc.webrtc.LocalVideoStatsSample
import top.maxim.rtc.webrtc.RTCParametersStrategy

internal class LocalVideoQualityScorer {
    /**
     * Sample from the last evaluate call. It is null before the first call and after reset, and
     * while it is null the two delta-based checks cannot fire.
     */
    private var previousSample: LocalVideoStatsSample? = null

    fun reset() {
        previousSample = null
    }

    fun evaluate(
        sample: LocalVideoStatsSample,
        strategy: RTCParametersStrategy,
    ): LocalVideoQualityAssessment {
        val previous = previousSample
        val reasons = mutableListOf<String>()
        val estimatedBitrateBps = estimateBitrateBps(previous, sample)
        val targetBitrateBps = estimateTargetBitrateBps(strategy)
        val packetLossRate = calculatePacketLossRate(sample)

        // A missing RTT is treated as 0, so it never triggers this check.
        if ((sample.roundTripTimeSeconds ?: 0.0) > 0.4) {
            reasons += "rtt_high"
        }
        if ((packetLossRate ?: 0.0) > 0.08) {
            reasons += "packet_loss_high"
        }
        if (
            estimatedBitrateBps != null &&
            targetBitrateBps != null &&
            estimatedBitrateBps < targetBitrateBps * 0.6
        ) {
            reasons += "bitrate_low"
        }
        // A missing fps falls back to the configured fps and so passes. With videoFps 30, anything
        // under 21.0 fps is flagged.
        if ((sample.framesPerSecond ?: strategy.videoFps.toDouble()) < strategy.videoFps * 0.7) {
            reasons += "fps_low"
        }
        if (hasRetransmissionGrowth(previous, sample)) {
            reasons += "nack_pli_growing"
        }

        // This is stored only after the delta checks above have read the old previousSample.
        previousSample = sample

        // Only the count of failed checks matters, not which ones failed. For example, rtt_high
        // plus fps_low gives BAD, and a lone bitrate_low gives DEGRADED.
        val quality = when {
            reasons.size >= 2 -> LocalVideoNetworkQuality.BAD
            reasons.size == 1 -> LocalVideoNetworkQuality.DEGRADED
            else -> LocalVideoNetworkQuality.GOOD
        }

        return LocalVideoQualityAssessment(
            quality = quality,
            reasons = reasons,
            estimatedBitrateBps = estimatedBitrateBps,
            targetBitrateBps = targetBitrateBps,
            packetLossRate = packetLossRate,
        )
    }

    private fun calculatePacketLossRate(sample: LocalVideoStatsSample): Double? {
        val packetsSent = sample.packetsSent ?: return null
        val packetsLost = sample.packetsLost ?: return null
        // The loss rate is lost / (sent + lost). For example, 950 sent and 50 lost gives 0.05.
        val totalPackets = packetsSent + packetsLost
        if (totalPackets <= 0) {
            return null
        }
        return packetsLost.toDouble() / totalPackets.toDouble()
    }

    private fun estimateBitrateBps(
        previous: LocalVideoStatsSample?,
        current: LocalVideoStatsSample,
    ): Long? {
        if (previous == null) {
            return null
        }

        val previousBytes = previous.bytesSent ?: return null
        val currentBytes = current.bytesSent ?: return null
        val deltaBytes = currentBytes - previousBytes
        val deltaTimeMs = current.collectedAtMs - previous.collectedAtMs
        // A zero or negative byte delta, such as a counter that went back or no new data, or a
        // non-advancing clock, yields null rather than a bogus rate.
        if (deltaBytes <= 0L || deltaTimeMs <= 0L) {
            return null
        }
        // This converts bytes per millisecond to bits per second. For example, 250,000 bytes over
        // 2,000 ms gives 1,000,000 bps.
        return deltaBytes * 8000L / deltaTimeMs
    }

    private fun estimateTargetBitrateBps(parameters: RTCParametersStrategy): Long? {
        if (parameters.videoWidth <= 0 || parameters.videoHeight <= 0 || parameters.videoFps <= 0) {
            return null
        }

        val pixels = parameters.videoWidth * parameters.videoHeight
        val targetKbpsAt25Fps = when {
            pixels <= 320 * 240 -> 250L
            pixels <= 480 * 360 -> 400L
            pixels <= 640 * 480 -> 600L
            pixels <= 960 * 720 -> 1000L
            pixels <= 1280 * 720 -> 1500L
            else -> 2500L
        }
        // The tier value is scaled linearly from 25 fps. For example, 1280x720 at 30 fps gives
        // 1500 * 1000 * 30 / 25 = 1,800,000 bps.
        return targetKbpsAt25Fps * 1000L * parameters.videoFps.toLong() / 25L
    }

    private fun hasRetransmissionGrowth(
        previous: LocalVideoStatsSample?,
        current: LocalVideoStatsSample,
    ): Boolean {
        if (previous == null) {
            return false
        }

        // A null counter counts as 0. If a counter is absent before and present now, its whole
        // value counts as growth.
        val nackDelta = (current.nackCount ?: 0L) - (previous.nackCount ?: 0L)
        val pliDelta = (current.pliCount ?: 0L) - (previous.pliCount ?: 0L)
        return nackDelta + pliDelta > 0L
    }
}
