/*
 * Picks the app ID a login should use, falling back to the current one when the switch target is
 * null or empty, and reports a switch as needed only when that target is non-empty and differs
 * from the current ID.
 */
package top.maxim.im.login.view;

final class AccountSwitchAppIdPlan {

    private AccountSwitchAppIdPlan() {
    }

    static String resolveTargetAppId(String switchTargetAppId, String currentAppId) {
        return isEmpty(switchTargetAppId) ? currentAppId : switchTargetAppId;
    }

    static boolean shouldSwitchBeforeLogin(String currentAppId, String targetAppId) {
        return !isEmpty(targetAppId) && !equals(targetAppId, currentAppId);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static boolean equals(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
