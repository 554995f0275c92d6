/*
 * Chooses the dialog's prefill text by comparing prefillAppId against two IDs. The account-switch
 * ID is checked first, so if both match, the login account wins. Otherwise a manual-login match
 * gives the password, and no match gives "".
 */
package top.maxim.im.login.view;

final class InfoDialogPrefillResolver {

    private InfoDialogPrefillResolver() {
    }

    static String resolve(
            String prefillAppId,
            String accountSwitchAppId,
            String manualLoginAppId,
            String loginAccount,
            String loginPassword) {
        if (equals(prefillAppId, accountSwitchAppId)) {
            return nullToEmpty(loginAccount);
        }
        if (equals(prefillAppId, manualLoginAppId)) {
            return nullToEmpty(loginPassword);
        }
        return "";
    }

    private static boolean equals(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
