/*
 * Tests the adaptive video pieces. AdaptiveVideoController moves along a ladder of video profiles,
 * down on bad-network or uplink-slowlink reports and back up after stable time.
 * LocalVideoStatsParser turns a WebRTC RTCStatsReport into a sample, which LocalVideoQualityScorer
 * grades. The controller only proposes a switch, and currentProfile changes once onSwitchApplied
 * is called. Reports are built by hand from RTCStats entries keyed by id, with timestamps in
 * microseconds, while controller and sample times are in milliseconds.
 */
package top.maxim.rtc.engine

import im.floo.floolib.BMXVideoProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport
import top.maxim.rtc.AdaptiveVideoConfig
import top.maxim.rtc.webrtc.LocalVideoStatsParser
import top.maxim.rtc.webrtc.RTCParametersStrategy

class AdaptiveVideoTest {
    @Test
    fun ladderStepsDownWaitsOutCooldownAndStepsUp() {
        val low = BMXVideoProfile()
        val mid = BMXVideoProfile()
        val high = BMXVideoProfile()
        val controller = AdaptiveVideoController(
            AdaptiveVideoConfig(true, high, listOf(low, mid, high), 3, 10_000, 5_000, 8_000)
        )
        controller.start(0)

        // A bad-network report proposes the next profile down, mid, but currentProfile stays high
        // until onSwitchApplied confirms it.
        val down = controller.onStatsBadNetwork(1_000)
        assertSame(mid, down.targetProfile)
        assertSame(high, controller.currentProfile)
        controller.onSwitchApplied(down.targetProfile, 1_000)
        assertSame(mid, controller.currentProfile)

        // A second bad report 2 000 ms after the applied switch proposes nothing.
        assertNull(controller.onStatsBadNetwork(3_000))
        // The step up waits: nothing at 12 000, while at 13 000, which is 10 000 ms after the bad
        // report at 3 000, high is proposed with reason stable_network.
        assertNull(controller.onTick(12_000))
        val up = controller.onTick(13_000)
        assertSame(high, up.targetProfile)
        assertEquals("stable_network", up.reason)
    }

    @Test
    fun uplinkSlowlinksStepDownOnlyAfterTheConfiguredCount() {
        val low = BMXVideoProfile()
        val high = BMXVideoProfile()
        val controller = AdaptiveVideoController(
            AdaptiveVideoConfig(true, high, listOf(low, high), 2, 10_000, 5_000, 8_000)
        )
        controller.start(0)
        // With a count of 2 configured, the first slowlink report proposes nothing and the second,
        // at 200, proposes low.
        assertNull(controller.onUplinkSlowlink(100, 4))
        assertSame(low, controller.onUplinkSlowlink(200, 1).targetProfile)
        // After a failed switch, the test expects the reports at 400 and 8 400 to propose nothing
        // and the one at 8 500 to propose a step again.
        controller.onSwitchFailed(300)
        assertNull(controller.onUplinkSlowlink(400, 1))
        assertNull(controller.onUplinkSlowlink(8_400, 1))
        assertNotNull(controller.onUplinkSlowlink(8_500, 1))
    }

    @Test
    fun disabledControllerProposesNothing() {
        val profile = BMXVideoProfile()
        val controller = AdaptiveVideoController(
            AdaptiveVideoConfig(false, profile, listOf(BMXVideoProfile(), profile), 1, 0, 0, 0)
        )
        controller.start(0)
        // With the first flag false, neither a bad report nor a tick a minute later proposes
        // anything.
        assertNull(controller.onStatsBadNetwork(1_000))
        assertNull(controller.onTick(60_000))
    }

    /**
     * Builds a report with a video outbound-rtp entry and a remote-inbound-rtp entry. The remote
     * entry's ssrc is the string "42" against the outbound's number 42L. The report also holds a
     * succeeded candidate pair and an audio outbound entry.
     */
    private fun report(timestampUs: Long, bytesSent: Long, rtt: Double, lost: Long, fps: Double): RTCStatsReport {
        val outbound = RTCStats(timestampUs, "outbound-rtp", "out", mapOf(
            "kind" to "video", "ssrc" to 42L, "bytesSent" to bytesSent, "packetsSent" to 1_000L,
            "framesPerSecond" to fps, "nackCount" to 0L, "pliCount" to 0L,
        ))
        val remote = RTCStats(timestampUs, "remote-inbound-rtp", "rin", mapOf(
            "ssrc" to "42", "roundTripTime" to rtt, "packetsLost" to lost,
        ))
        val pair = RTCStats(timestampUs, "candidate-pair", "pair", mapOf(
            "state" to "succeeded", "currentRoundTripTime" to 0.9,
        ))
        val audio = RTCStats(timestampUs, "outbound-rtp", "audio", mapOf("kind" to "audio"))
        // The audio entry comes first in the linked map, so the parser must pick the video
        // outbound by its kind rather than by order.
        return RTCStatsReport(timestampUs, linkedMapOf("audio" to audio, "out" to outbound, "rin" to remote, "pair" to pair))
    }

    @Test
    fun statsReportIsParsedAndScoredGoodThenBad() {
        val strategy = RTCParametersStrategy(640, 480, 30)
        val scorer = LocalVideoQualityScorer()

        val first = LocalVideoStatsParser.parse(report(1_000_000, 100_000, 0.05, 10, 30.0), 1_000)!!
        assertEquals("out", first.outboundRtpId)
        assertEquals("rin", first.remoteInboundRtpId)
        assertEquals("pair", first.candidatePairId)
        // The remote-inbound RTT of 0.05 is used, not the pair's 0.9, so the ssrc match holds
        // across the string and number forms.
        assertEquals(0.05, first.roundTripTimeSeconds!!, 0.0)
        assertEquals(LocalVideoNetworkQuality.GOOD, scorer.evaluate(first, strategy).quality)

        val second = LocalVideoStatsParser.parse(report(2_000_000, 250_000, 0.6, 100, 30.0), 2_000)!!
        val bad = scorer.evaluate(second, strategy)
        // The scorer keeps the first sample: (250 000 − 100 000) bytes × 8 over the 1 second
        // between reports gives 1 200 000 bps.
        assertEquals(1_200_000L, bad.estimatedBitrateBps)
        // The lists are compared exactly, so the reasons must come in this order, RTT before loss.
        assertEquals(listOf("rtt_high", "packet_loss_high"), bad.reasons)
        assertEquals(LocalVideoNetworkQuality.BAD, bad.quality)
    }

    @Test
    fun reportWithoutVideoOutboundGivesNoSample() {
        val audio = RTCStats(1, "outbound-rtp", "audio", mapOf("kind" to "audio"))
        // A report with only audio outbound yields null instead of a sample.
        assertNull(LocalVideoStatsParser.parse(RTCStatsReport(1, mapOf("audio" to audio)), 1))
    }

    @Test
    fun candidatePairRttIsUsedWhenNoRemoteInboundMatches() {
        val outbound = RTCStats(1, "outbound-rtp", "out", mapOf("mediaType" to "video", "ssrc" to 7L))
        val remote = RTCStats(1, "remote-inbound-rtp", "rin", mapOf("ssrc" to 8L, "roundTripTime" to 0.1))
        val pair = RTCStats(1, "candidate-pair", "pair", mapOf("nominated" to true, "currentRoundTripTime" to 0.5))
        val sample = LocalVideoStatsParser.parse(
            RTCStatsReport(1, mapOf("out" to outbound, "rin" to remote, "pair" to pair)), 1
        )!!
        // The remote entry's ssrc 8 does not match the outbound's 7, so no remote-inbound id is
        // kept and the nominated pair's 0.5 s RTT is used. Here the video kind comes from
        // mediaType instead of kind.
        assertNull(sample.remoteInboundRtpId)
        assertEquals(0.5, sample.roundTripTimeSeconds!!, 0.0)
        assertEquals(listOf("rtt_high"), LocalVideoQualityScorer().evaluate(sample, RTCParametersStrategy(640, 480, 30)).reasons)
    }

    @Test
    fun lowFpsAndGrowingRetransmissionsDegradeASample() {
        val strategy = RTCParametersStrategy(1280, 720, 30)
        val scorer = LocalVideoQualityScorer()
        // Builds a video-only sample at time at in milliseconds, with the report timestamp at ×
        // 1000 microseconds.
        fun sample(at: Long, fps: Double, nack: Long) = LocalVideoStatsParser.parse(RTCStatsReport(at * 1000, mapOf(
            "out" to RTCStats(at * 1000, "outbound-rtp", "out", mapOf("kind" to "video", "framesPerSecond" to fps, "nackCount" to nack))
        )), at)!!
        // Against a 1280×720, 30 fps strategy, 20 fps is reported as fps_low.
        assertEquals(listOf("fps_low"), scorer.evaluate(sample(1_000, 20.0, 0), strategy).reasons)
        // nackCount rising from 0 to 5 between samples degrades a sample whose fps meets the
        // target.
        assertEquals(LocalVideoNetworkQuality.DEGRADED, scorer.evaluate(sample(2_000, 30.0, 5), strategy).quality)
        // reset drops the previous sample, so nackCount 9 has nothing to grow from and the sample
        // scores GOOD.
        scorer.reset()
        assertEquals(LocalVideoNetworkQuality.GOOD, scorer.evaluate(sample(3_000, 30.0, 9), strategy).quality)
    }
}
