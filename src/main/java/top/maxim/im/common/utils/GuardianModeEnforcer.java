/*
 * Decides whether a minor's safe mode must be forced on, and creates a random password for it.
 * shouldForceEnable parses the user-info JSON through isMinor, then forces only when no guardian
 * phone is given; generateRandomPassword works on its own, drawing from SecureRandom.
 */
package top.maxim.im.common.utils;

import android.text.TextUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未成年人安全模式的强制执行工具。
 *
 * <p>当用户为未成年人且未绑定监护人手机号时，需要强制开启安全模式。
 */
public final class GuardianModeEnforcer {

    private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int PASSWORD_LENGTH = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    private GuardianModeEnforcer() {
    }

    /**
     * 生成随机 4 位安全模式密码（包含大小写字母和数字）。
     */
    public static String generateRandomPassword() {
        StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Each of the 4 characters is drawn uniformly from the 62 listed characters, giving
            // 62^4 = 14,776,336 possible passwords.
            sb.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 判断用户是否为未成年人（用户信息 JSON 中 is_minor 字段为 true）。
     *
     * @param userInfoJson 用户信息 JSON 字符串，空值或解析失败返回 false
     * @return 用户为未成年人返回 true
     */
    private static boolean isMinor(String userInfoJson) {
        if (TextUtils.isEmpty(userInfoJson)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(userInfoJson);
            // has() prevents the exception getBoolean throws for a missing key; a value that is
            // present but not boolean still throws and is treated as not a minor.
            return obj.has("is_minor") && obj.getBoolean("is_minor");
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * 判断是否需要强制开启安全模式。
     *
     * <p>规则：未成年人 + 无监护人手机号 → 强制开启安全模式。</p>
     *
     * @param userInfoJson   用户信息 JSON 字符串
     * @param guardianPhone  绑定的监护人手机号
     */
    public static boolean shouldForceEnable(String userInfoJson, String guardianPhone) {
        if (!isMinor(userInfoJson)) {
            return false;
        }
        // Both null and "" count as no guardian phone, so a minor with either is forced into safe
        // mode.
        return TextUtils.isEmpty(guardianPhone);
    }
}
