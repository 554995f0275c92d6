/*
 * Checks when guardian mode must be forced on, from a JSON profile and a guardian phone, and the
 * form of the generated password.
 */
package top.maxim.im.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardianModeEnforcerTest {

    @Test
    public void onlyAMinorWithoutGuardianPhoneIsForced() {
        // Forced only when is_minor is boolean true and the guardian phone is empty or null.
        assertTrue(GuardianModeEnforcer.shouldForceEnable("{\"is_minor\":true}", ""));
        assertTrue(GuardianModeEnforcer.shouldForceEnable("{\"is_minor\":true}", null));
        // A non-empty phone, false, a non-boolean value, text that is not JSON, or null JSON all
        // leave the mode off.
        assertFalse(GuardianModeEnforcer.shouldForceEnable("{\"is_minor\":true}", "13800000000"));
        assertFalse(GuardianModeEnforcer.shouldForceEnable("{\"is_minor\":false}", null));
        assertFalse(GuardianModeEnforcer.shouldForceEnable("{\"is_minor\":\"maybe\"}", null));
        assertFalse(GuardianModeEnforcer.shouldForceEnable("not json", null));
        assertFalse(GuardianModeEnforcer.shouldForceEnable(null, null));
    }

    @Test
    public void passwordIsFourLettersOrDigits() {
        // Exactly four ASCII letters or digits.
        assertTrue(GuardianModeEnforcer.generateRandomPassword().matches("[A-Za-z0-9]{4}"));
    }
}
