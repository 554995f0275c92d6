/*
 * Checks the registration password rule: at least eight characters drawn from two kinds, such as
 * letters and digits or digits and a symbol.
 */
package top.maxim.im.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordUtilsTest {

    @Test
    public void needsEightCharactersOfTwoCategories() {
        assertTrue(PasswordUtils.isValidRegistrationPassword("abcd1234"));
        assertTrue(PasswordUtils.isValidRegistrationPassword("1234567!"));
        // Eight letters is one kind only, and six characters is too short.
        assertFalse(PasswordUtils.isValidRegistrationPassword("abcdefgh"));
        assertFalse(PasswordUtils.isValidRegistrationPassword("abc123"));
        // Eight characters of digits and spaces is still rejected, and null gives false instead of
        // throwing.
        assertFalse(PasswordUtils.isValidRegistrationPassword("1234    "));
        assertFalse(PasswordUtils.isValidRegistrationPassword(null));
    }
}
