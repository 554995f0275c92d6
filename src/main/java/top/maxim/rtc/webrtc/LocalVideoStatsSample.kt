/*
 * Holds one immutable snapshot of outbound video statistics: when it was collected, its counters
 * and frame metrics, and the ids of related report entries.
 */
package top.maxim.rtc.webrtc

/**
 * Only the timestamps and outboundRtpId are required; every other field may be null, so missing
 * values are null instead of zero.
 */
data class LocalVideoStatsSample(
    val collectedAtMs: Long,
    val reportTimestampUs: Double,
    val outboundRtpId: String,
    val remoteInboundRtpId: String?,
    val candidatePairId: String?,
    val roundTripTimeSeconds: Double?,
    val bytesSent: Long?,
    val packetsSent: Long?,
    val packetsLost: Long?,
    val framesEncoded: Long?,
    val framesSent: Long?,
    val framesPerSecond: Double?,
    val frameWidth: Int?,
    val frameHeight: Int?,
    val nackCount: Long?,
    val pliCount: Long?,
    val firCount: Long?
)
