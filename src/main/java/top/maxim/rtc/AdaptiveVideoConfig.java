/*
 * Immutable settings for the adaptive video controller: an on/off switch, the starting profile,
 * the ordered profile ladder, and the event threshold and timings that govern stepping along it.
 * Values are stored as given, and only the ladder is copied.
 */
package top.maxim.rtc;

import im.floo.floolib.BMXVideoProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdaptiveVideoConfig {
    private final boolean enabled;
    private final BMXVideoProfile initialProfile;
    /**
     * Never null: a null ladder becomes an empty list, and a given list is copied into an
     * unmodifiable one, so later changes to the caller's list don't reach it.
     */
    private final List<BMXVideoProfile> profileLadder;
    /**
     * AdaptiveVideoController treats values below 1 as 1.
     */
    private final int degradeEventCount;
    /**
     * Millisecond durations, compared against the nowMs values passed to the controller.
     */
    private final long upgradeStableMs;
    private final long switchCooldownMs;
    private final long failureCooldownMs;

    public AdaptiveVideoConfig(
            boolean enabled,
            BMXVideoProfile initialProfile,
            List<BMXVideoProfile> profileLadder,
            int degradeEventCount,
            long upgradeStableMs,
            long switchCooldownMs,
            long failureCooldownMs) {
        this.enabled = enabled;
        this.initialProfile = initialProfile;
        this.profileLadder = profileLadder == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(profileLadder));
        this.degradeEventCount = degradeEventCount;
        this.upgradeStableMs = upgradeStableMs;
        this.switchCooldownMs = switchCooldownMs;
        this.failureCooldownMs = failureCooldownMs;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BMXVideoProfile getInitialProfile() {
        return initialProfile;
    }

    public List<BMXVideoProfile> getProfileLadder() {
        return profileLadder;
    }

    public int getDegradeEventCount() {
        return degradeEventCount;
    }

    public long getUpgradeStableMs() {
        return upgradeStableMs;
    }

    public long getSwitchCooldownMs() {
        return switchCooldownMs;
    }

    public long getFailureCooldownMs() {
        return failureCooldownMs;
    }
}
