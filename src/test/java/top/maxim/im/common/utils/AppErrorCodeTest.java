/*
 * Checks that fromCode maps every AppErrorCode's number back to the same constant, that 429 gives
 * TOO_MANY_REQUESTS, and that an unknown number gives null.
 */
package top.maxim.im.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AppErrorCodeTest {

    @Test
    public void fromCodeFindsEachConstantByItsNumber() {
        for (AppErrorCode code : AppErrorCode.values()) {
            assertEquals(code, AppErrorCode.fromCode(code.code()));
        }
        assertEquals(AppErrorCode.TOO_MANY_REQUESTS, AppErrorCode.fromCode(429));
        assertNull(AppErrorCode.fromCode(-1));
    }
}
