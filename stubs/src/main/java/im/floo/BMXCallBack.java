/*
 * Stand-in for the chat SDK's result callback (the real SDK is not served): receives the error code
 * of a call that returns no data.
 */
package im.floo;

import im.floo.floolib.BMXErrorCode;

public interface BMXCallBack {
    void onResult(BMXErrorCode code);
}
