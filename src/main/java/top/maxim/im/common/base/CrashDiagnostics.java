/*
 * Builds a one-line summary of an uncaught exception with process, thread, build and exception
 * details, and writes "unknown" for missing text.
 */
package top.maxim.im.common.base;

final class CrashDiagnostics {

    private CrashDiagnostics() {
    }

    /**
     * Both null and zero-length map to "unknown"; a whitespace-only string passes through
     * unchanged.
     */
    private static String emptyToUnknown(String value) {
        return value == null || value.length() == 0 ? "unknown" : value;
    }

    /**
     * A null throwable leaves out the exception part entirely. An exception with a null or empty
     * message ends in its class name with no colon, for example ",
     * exception=java.lang.IllegalStateException".
     */
    static String formatUncaughtException(
            Thread thread,
            Throwable throwable,
            int pid,
            String processName,
            boolean debuggable,
            String versionName,
            int versionCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("Uncaught exception before app restart");
        builder.append(", pid=").append(pid);
        builder.append(", process=").append(emptyToUnknown(processName));
        builder.append(", thread=").append(thread == null ? "unknown" : emptyToUnknown(thread.getName()));
        builder.append(", debug=").append(debuggable);
        builder.append(", version=").append(emptyToUnknown(versionName)).append('(').append(versionCode).append(')');
        if (throwable != null) {
            builder.append(", exception=").append(throwable.getClass().getName());
            String message = throwable.getMessage();
            if (message != null && message.length() > 0) {
                builder.append(": ").append(message);
            }
        }
        return builder.toString();
    }
}
