/*
 * Stand-in for the Tingyun monitoring agent's activity lifecycle hooks (the agent is not served
 * by any registry); every call does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.app.Activity;

public class NBSAppInstrumentation {

    public static void activityCreateBeginIns(Activity activity) {
    }

    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(Activity activity) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(Activity activity) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartBeginIns(Activity activity) {
    }

    public static void activityStartEndIns() {
    }

    public static void activityStop(Activity activity) {
    }
}
