/*
 * Decides whether to force the first detail request by returning the given first-fetch flag
 * unchanged.
 */
package top.maxim.im.contact.view;

final class ContactRosterLoadStrategy {

    private ContactRosterLoadStrategy() {
    }

    static boolean shouldForceFirstDetailRequest(boolean isFirstFetch) {
        return isFirstFetch;
    }
}
