/*
 * Builds one LocalVideoStatsSample for the outgoing video stream from a WebRTC stats report, or
 * returns null when the report has no video outbound-rtp entry. It takes that outbound stat, then
 * the remote-inbound-rtp stat linked to it and the selected candidate pair. It reads
 * fields from each through the lenient read helpers, which return null or false for a missing
 * stat, a missing key or a value of the wrong type.
 */
package top.maxim.rtc.webrtc

import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

object LocalVideoStatsParser {
    fun parse(
        report: RTCStatsReport,
        timestamp: Long = System.currentTimeMillis(),
    ): LocalVideoStatsSample? {
        val stats = report.statsMap.values

        // Only the first match in the map's iteration order is used.
        val outbound = stats.firstOrNull {
            it.type == "outbound-rtp" && isVideoStat(it)
        } ?: return null

        val remoteInbound = stats.firstOrNull {
            it.type == "remote-inbound-rtp" && matchesOutbound(it, outbound)
        }
        // The transport names the active pair; without it, the first pair that looks selected.
        val transportPairId = stats.firstOrNull { it.type == "transport" }
            ?.let { readString(it, "selectedCandidatePairId") }
        val selectedPair = report.statsMap[transportPairId] ?: stats.firstOrNull {
            it.type == "candidate-pair" && isSelectedCandidatePair(it)
        }

        // RTT prefers the remote-side roundTripTime and falls back to the candidate pair's
        // currentRoundTripTime. packetsLost comes from the remote-inbound stat, and every other
        // counter comes from the outbound stat.
        return LocalVideoStatsSample(
            collectedAtMs = timestamp,
            reportTimestampUs = report.timestampUs,
            outboundRtpId = outbound.id,
            remoteInboundRtpId = remoteInbound?.id,
            candidatePairId = selectedPair?.id,
            roundTripTimeSeconds = readDouble(remoteInbound, "roundTripTime")
                ?: readDouble(selectedPair, "currentRoundTripTime"),
            bytesSent = readLong(outbound, "bytesSent"),
            packetsSent = readLong(outbound, "packetsSent"),
            packetsLost = readLong(remoteInbound, "packetsLost"),
            framesEncoded = readLong(outbound, "framesEncoded"),
            framesSent = readLong(outbound, "framesSent"),
            framesPerSecond = readDouble(outbound, "framesPerSecond"),
            frameWidth = readInt(outbound, "frameWidth"),
            frameHeight = readInt(outbound, "frameHeight"),
            nackCount = readLong(outbound, "nackCount"),
            pliCount = readLong(outbound, "pliCount"),
            firCount = readLong(outbound, "firCount"),
        )
    }

    private fun isSelectedCandidatePair(stats: RTCStats): Boolean {
        // Any one of the three markers is enough to count the pair as selected.
        return readBoolean(stats, "selected") ||
            readBoolean(stats, "nominated") ||
            readString(stats, "state") == "succeeded"
    }

    private fun isVideoStat(stats: RTCStats): Boolean {
        // Both key names are checked, so a stat reporting either one is accepted.
        return readString(stats, "kind") == "video" || readString(stats, "mediaType") == "video"
    }

    private fun matchesOutbound(remoteInbound: RTCStats, outbound: RTCStats): Boolean {
        // An explicit localId link takes precedence over SSRC comparison.
        if (readString(remoteInbound, "localId") == outbound.id) {
            return true
        }
        // Fall back to SSRC matching only when the outbound stream reports one.
        val outboundSsrc = readString(outbound, "ssrc")
        return outboundSsrc != null && outboundSsrc == readString(remoteInbound, "ssrc")
    }

    private fun readBoolean(stats: RTCStats?, key: String): Boolean {
        // A missing stat, a missing key or a non-Boolean value all read as false.
        return stats?.members?.get(key) as? Boolean ?: false
    }

    private fun readDouble(stats: RTCStats?, key: String): Double? {
        // Any numeric member type is accepted; readInt and readLong truncate through the Number
        // conversions.
        return (stats?.members?.get(key) as? Number)?.toDouble()
    }

    private fun readInt(stats: RTCStats?, key: String): Int? {
        return (stats?.members?.get(key) as? Number)?.toInt()
    }

    private fun readLong(stats: RTCStats?, key: String): Long? {
        return (stats?.members?.get(key) as? Number)?.toLong()
    }

    private fun readString(stats: RTCStats?, key: String): String? {
        // Values are compared as text via toString, so numeric members such as ssrc still match.
        return stats?.members?.get(key)?.toString()
    }
}
