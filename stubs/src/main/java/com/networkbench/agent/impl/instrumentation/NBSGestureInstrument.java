/*
 * Stand-in for the Tingyun monitoring agent's touch hook (the agent is not served by any
 * registry); the call does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;

public class NBSGestureInstrument {

    public static void dispatchTouchEvent(MotionEvent event) {
    }
}
