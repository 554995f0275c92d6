/*
 * Base of the managers over the chat SDK: one shared client, a check for a successful result, and
 * the step that runs an SDK call on the IO thread and answers its callback on the main thread.
 */
package top.maxim.im.bmxmanager;

import im.floo.BMXCallBack;
import im.floo.BMXDataCallBack;
import im.floo.floolib.BMXClient;
import im.floo.floolib.BMXErrorCode;

import top.maxim.im.common.utils.TaskDispatcher;

public class BaseManager {

    protected static final BMXClient bmxClient = BMXClient.getInstance();

    /** An SDK call that fills data and returns its error code. */
    protected interface SdkCall {
        BMXErrorCode run();
    }

    public static boolean bmxFinish(BMXErrorCode code) {
        return code == BMXErrorCode.NoError;
    }

    protected static void call(SdkCall sdkCall, BMXCallBack callback) {
        TaskDispatcher.postIOThread(() -> {
            BMXErrorCode code = sdkCall.run();
            if (callback != null) {
                TaskDispatcher.postMain(() -> callback.onResult(code));
            }
        });
    }

    /** Hands the filled data to the callback with the code, or null data when the call failed. */
    protected static <T> void call(SdkCall sdkCall, T data, BMXDataCallBack<T> callback) {
        TaskDispatcher.postIOThread(() -> {
            BMXErrorCode code = sdkCall.run();
            T result = bmxFinish(code) ? data : null;
            if (callback != null) {
                TaskDispatcher.postMain(() -> callback.onResult(code, result));
            }
        });
    }
}
