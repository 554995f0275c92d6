/*
 * Maps a configured web-page value to the URL to show. A trimmed value equal to "none", in any
 * case, disables the web tab and gives an empty string, a null or blank value falls back to the
 * given default, and any other value is returned trimmed.
 */
package top.maxim.im.contact.view;

public final class WebPageConfig {

    public static final String APP_CONFIG_KEY = "custom_page";
    public static final String DEFAULT_URL = "https://www.messenger.example";

    private static final String DISABLED_VALUE = "none";

    private WebPageConfig() {
    }

    public static String resolveUrl(String configuredValue, String defaultUrl) {
        if (isDisabled(configuredValue)) {
            return "";
        }
        String url = safeTrim(configuredValue);
        return url.isEmpty() ? defaultUrl : url;
    }

    public static boolean isWebTabEnabled(String configuredValue) {
        return !isDisabled(configuredValue);
    }

    private static boolean isDisabled(String configuredValue) {
        // Trimming happens before the compare, so " NONE " also disables the tab, and null is
        // treated as "" rather than throwing.
        return DISABLED_VALUE.equalsIgnoreCase(safeTrim(configuredValue));
    }

    private static String safeTrim(String value) {
        return value == null ? "" : value.trim();
    }
}
