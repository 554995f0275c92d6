/*
 * Holds the configured video send parameters, width, height and frame rate, that the local video
 * quality scorer compares samples against.
 */
package top.maxim.rtc.webrtc

data class RTCParametersStrategy(
    val videoWidth: Int,
    val videoHeight: Int,
    val videoFps: Int
)
