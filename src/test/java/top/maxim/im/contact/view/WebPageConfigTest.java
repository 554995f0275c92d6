/*
 * Checks the web tab setting: none in any letter case, with padding, turns the tab off and gives
 * an empty URL; null or blank falls back to the default; any other value is trimmed.
 */
package top.maxim.im.contact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebPageConfigTest {

    @Test
    public void noneDisablesBlankFallsBackOtherIsTrimmed() {
        assertFalse(WebPageConfig.isWebTabEnabled(" NONE "));
        assertEquals("", WebPageConfig.resolveUrl("none", "https://d.test"));
        assertTrue(WebPageConfig.isWebTabEnabled(null));
        assertEquals("https://d.test", WebPageConfig.resolveUrl("  ", "https://d.test"));
        assertEquals("https://a.test", WebPageConfig.resolveUrl(" https://a.test ", "https://d.test"));
    }
}
