/*
 * Three quality levels, declared from GOOD through DEGRADED to BAD.
 */
package top.maxim.rtc.engine;

public enum LocalVideoNetworkQuality {
    GOOD,
    DEGRADED,
    BAD
}
