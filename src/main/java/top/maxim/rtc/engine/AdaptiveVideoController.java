/*
 * Walks an index along the configured profile ladder. Bad-network stats and repeated uplink
 * slowlinks propose a step to the next lower index, and a long enough quiet period proposes a step
 * up. Proposals come back as Decision objects and leave the index unchanged. The caller reports
 * back through onSwitchApplied or onSwitchFailed, which start a cooldown that blocks further
 * proposals. All public methods are synchronized, and callers supply the clock as nowMs.
 */
package top.maxim.rtc.engine;

import im.floo.floolib.BMXVideoProfile;

import java.util.List;

import top.maxim.rtc.AdaptiveVideoConfig;

public class AdaptiveVideoController {
    private AdaptiveVideoConfig config;
    private int currentIndex;
    private int consecutiveUplinkSlowlinks;
    private long lastSlowlinkAtMs;
    private long cooldownUntilMs;

    public AdaptiveVideoController(AdaptiveVideoConfig config) {
        updateConfig(config);
    }

    /**
     * Clamps the index into the ladder, so an out-of-range index yields the first or last profile.
     * The ladder must be non-empty, because an empty one still leads to get(0).
     */
    private BMXVideoProfile getProfileAt(int index) {
        List<BMXVideoProfile> profiles = config.getProfileLadder();
        int safeIndex = Math.max(0, Math.min(index, profiles.size() - 1));
        return profiles.get(safeIndex);
    }

    private int resolveIndex(AdaptiveVideoConfig config, BMXVideoProfile profile) {
        if (config == null || config.getProfileLadder() == null || config.getProfileLadder().isEmpty()) {
            return 0;
        }
        List<BMXVideoProfile> profiles = config.getProfileLadder();
        for (int i = 0; i < profiles.size(); i++) {
            // Profiles are matched by reference; a profile not in the ladder maps to index 1, or
            // to 0 for a one-entry ladder.
            if (profiles.get(i) == profile) {
                return i;
            }
        }
        return Math.min(1, profiles.size() - 1);
    }

    public synchronized BMXVideoProfile getCurrentProfile() {
        return getProfileAt(currentIndex);
    }

    public synchronized boolean isAdaptiveEnabled() {
        return config != null
                && config.isEnabled()
                && config.getProfileLadder() != null
                && !config.getProfileLadder().isEmpty();
    }

    public synchronized Decision onStatsBadNetwork(long nowMs) {
        if (!isAdaptiveEnabled()) {
            return null;
        }
        // The slowlink time is recorded before the cooldown check, so even ignored reports push
        // back the next upgrade.
        lastSlowlinkAtMs = nowMs;
        if (nowMs < cooldownUntilMs || currentIndex <= 0) {
            return null;
        }
        return new Decision(getProfileAt(currentIndex - 1), "stats_bad_network");
    }

    public synchronized void onSwitchApplied(BMXVideoProfile profile, long nowMs) {
        currentIndex = resolveIndex(config, profile);
        cooldownUntilMs = nowMs + config.getSwitchCooldownMs();
        consecutiveUplinkSlowlinks = 0;
    }

    public synchronized void onSwitchFailed(long nowMs) {
        cooldownUntilMs = nowMs + config.getFailureCooldownMs();
        consecutiveUplinkSlowlinks = 0;
    }

    public synchronized Decision onTick(long nowMs) {
        // Example with upgradeStableMs 10000 and the last slowlink at 5000: a tick at 12000
        // returns null, and a tick at 15000 proposes currentIndex + 1, unless a cooldown is
        // running or the index is already at the top.
        if (!isAdaptiveEnabled() || nowMs < cooldownUntilMs || currentIndex >= config.getProfileLadder().size() - 1) {
            return null;
        }
        if (nowMs - lastSlowlinkAtMs < config.getUpgradeStableMs()) {
            return null;
        }
        return new Decision(getProfileAt(currentIndex + 1), "stable_network");
    }

    public synchronized Decision onUplinkSlowlink(long nowMs, int slowlinkCount) {
        if (!isAdaptiveEnabled()) {
            return null;
        }
        lastSlowlinkAtMs = nowMs;
        if (nowMs < cooldownUntilMs || currentIndex <= 0) {
            // A report during cooldown or at the bottom of the ladder clears the run, so counting
            // restarts afterwards.
            consecutiveUplinkSlowlinks = 0;
            return null;
        }
        // Each call adds exactly one, whatever slowlinkCount is; with degradeEventCount 3, the
        // third counted call proposes a step down and resets the count.
        consecutiveUplinkSlowlinks += Math.max(1, slowlinkCount > 0 ? 1 : 0);
        if (consecutiveUplinkSlowlinks < Math.max(1, config.getDegradeEventCount())) {
            return null;
        }
        consecutiveUplinkSlowlinks = 0;
        return new Decision(getProfileAt(currentIndex - 1), "uplink_slowlink");
    }

    public synchronized void start(long nowMs) {
        currentIndex = resolveIndex(config, config.getInitialProfile());
        consecutiveUplinkSlowlinks = 0;
        // Unlike updateConfig, which zeroes it, start sets this to nowMs, so the first upgrade
        // waits a full stable period after start.
        lastSlowlinkAtMs = nowMs;
        cooldownUntilMs = 0L;
    }

    /**
     * The config must be non-null, because its initial profile is read at once; all other state is
     * reset.
     */
    public synchronized void updateConfig(AdaptiveVideoConfig config) {
        this.config = config;
        currentIndex = resolveIndex(config, config.getInitialProfile());
        consecutiveUplinkSlowlinks = 0;
        lastSlowlinkAtMs = 0L;
        cooldownUntilMs = 0L;
    }

    public static final class Decision {
        private final BMXVideoProfile targetProfile;
        private final String reason;

        Decision(BMXVideoProfile targetProfile, String reason) {
            this.targetProfile = targetProfile;
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        public BMXVideoProfile getTargetProfile() {
            return targetProfile;
        }
    }
}
