/*
 * Stand-in for the chat SDK's roster service (the real SDK is not served): the signed-in user's
 * contacts in flooJNI's store. Adding a contact takes effect at once on both sides.
 */
package im.floo.floolib;

import java.util.List;

public class BMXRosterService {

    /** Fills list with the signed-in user's contact ids. */
    public BMXErrorCode get(ListOfLongLong list, boolean forceRefresh) {
        synchronized (flooJNI.class) {
            if (flooJNI.sCurrentUser == null) return BMXErrorCode.UserNotLogin;
            for (long id : flooJNI.sCurrentUser.roster) {
                list.add(id);
            }
            return BMXErrorCode.NoError;
        }
    }

    /** Fills list with the users among ids that exist; unknown ids are skipped. */
    public BMXErrorCode search(ListOfLongLong ids, BMXRosterItemList list, boolean forceRefresh) {
        synchronized (flooJNI.class) {
            List<Object> out = flooJNI.obj(BMXRosterItemList.getCPtr(list));
            for (int i = 0; i < ids.size(); i++) {
                flooJNI.User user = flooJNI.USERS.get(ids.get(i));
                if (user != null) out.add(user);
            }
            return BMXErrorCode.NoError;
        }
    }

    public BMXErrorCode apply(long rosterId, String reason) {
        synchronized (flooJNI.class) {
            if (flooJNI.sCurrentUser == null) return BMXErrorCode.UserNotLogin;
            flooJNI.User other = flooJNI.USERS.get(rosterId);
            if (other == null) return BMXErrorCode.NotFound;
            flooJNI.sCurrentUser.roster.add(rosterId);
            other.roster.add(flooJNI.sCurrentUser.id);
            return BMXErrorCode.NoError;
        }
    }
}
