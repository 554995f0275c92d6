/*
 * Stand-in for the Tingyun monitoring agent's action hooks (the agent is not served by any
 * registry); every call does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSActionInstrumentation {

    public static void onClickEventEnter(View view) {
    }

    public static void onClickEventExit() {
    }

    public static void onKeyDownAction(int keyCode) {
    }
}
