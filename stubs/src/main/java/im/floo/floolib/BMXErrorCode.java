/*
 * Stand-in for the chat SDK's error codes (the real SDK is not served): only the codes the stand-in
 * answers with.
 */
package im.floo.floolib;

public enum BMXErrorCode {
    NoError,
    GeneralError,
    InvalidParam,
    NotFound,
    UserNotLogin,
    UserAlreadyExist,
    UserAuthFailed,
    GroupMemberExist;

    public final int swigValue() {
        return ordinal();
    }

    public static BMXErrorCode swigToEnum(int swigValue) {
        return values()[swigValue];
    }
}
