/*
 * Checks a registration password against a minimum length and a character-variety rule.
 */
package top.maxim.im.common.utils;

import android.text.TextUtils;

public final class PasswordUtils {
    private PasswordUtils() {
    }

    /**
     * Registration password rule:
     * at least 8 chars and at least 2 character categories
     * (letters, digits, and other non-whitespace characters).
     */
    public static boolean isValidRegistrationPassword(String password) {
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            return false;
        }
        int score = 0;
        boolean hasLetter = false;
        boolean hasDigit = false;
        boolean hasSpecial = false;
        // Each character counts toward one category at most; whitespace adds to the 8-character
        // length but to no category, and isLetter also accepts non-Latin letters.
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            if (Character.isLetter(ch)) {
                hasLetter = true;
            } else if (Character.isDigit(ch)) {
                hasDigit = true;
            } else if (!Character.isWhitespace(ch)) {
                hasSpecial = true;
            }
        }
        if (hasLetter) {
            score++;
        }
        if (hasDigit) {
            score++;
        }
        if (hasSpecial) {
            score++;
        }
        // Any two categories pass: "abcd1234" and "1234567!" score 2 and pass, while "abcdefgh"
        // scores 1 and fails.
        return score >= 2;
    }
}
