/*
 * Stand-in for the chat SDK's data callback (the real SDK is not served): receives the error code
 * and the data of a call.
 */
package im.floo;

import im.floo.floolib.BMXErrorCode;

public interface BMXDataCallBack<T> {
    void onResult(BMXErrorCode code, T data);
}
