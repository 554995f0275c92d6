/*
 * Stand-in for the chat SDK's group service (the real SDK is not served): creates groups in
 * flooJNI's store and reads their members and banned members, whole or a page at a time. A page
 * cursor is the index of the next entry as text; the last page has an empty cursor.
 */
package im.floo.floolib;

import java.util.List;

public class BMXGroupService {

    public static class CreateGroupOptions {
        private final String mName;
        private final String mDescription;
        private final boolean mIsPublic;
        private final boolean mIsChatroom;
        private String mMessage = "";
        private ListOfLongLong mMembers = new ListOfLongLong();

        public CreateGroupOptions(String name, String description, boolean isPublic, boolean isChatroom) {
            mName = name;
            mDescription = description;
            mIsPublic = isPublic;
            mIsChatroom = isChatroom;
        }

        public void setMMessage(String message) {
            mMessage = message;
        }

        public void setMMembers(ListOfLongLong members) {
            mMembers = members;
        }
    }

    /** The signed-in user owns the new group and is its first member, followed by the given members. */
    public BMXErrorCode create(CreateGroupOptions options, BMXGroup group) {
        synchronized (flooJNI.class) {
            if (flooJNI.sCurrentUser == null) return BMXErrorCode.UserNotLogin;
            if (options.mName == null || options.mName.isEmpty()) return BMXErrorCode.InvalidParam;
            flooJNI.Group created = new flooJNI.Group();
            created.id = flooJNI.nextId();
            created.name = options.mName;
            created.description = options.mDescription;
            created.isPublic = options.mIsPublic;
            created.ownerId = flooJNI.sCurrentUser.id;
            created.members.add(new BMXGroup.Member(created.ownerId));
            for (int i = 0; i < options.mMembers.size(); i++) {
                long uid = options.mMembers.get(i);
                if (uid != created.ownerId) created.members.add(new BMXGroup.Member(uid));
            }
            flooJNI.GROUPS.put(created.id, created);
            group.swigReset(flooJNI.ptr(created));
            return BMXErrorCode.NoError;
        }
    }

    public BMXErrorCode getGroupInfo(long groupId, BMXGroup group, boolean forceRefresh) {
        synchronized (flooJNI.class) {
            flooJNI.Group found = flooJNI.GROUPS.get(groupId);
            if (found == null) return BMXErrorCode.NotFound;
            group.swigReset(flooJNI.ptr(found));
            return BMXErrorCode.NoError;
        }
    }

    public BMXErrorCode getMembers(BMXGroup group, BMXGroupMemberList list, boolean forceRefresh) {
        synchronized (flooJNI.class) {
            flooJNI.Group found = flooJNI.GROUPS.get(group.groupId());
            if (found == null) return BMXErrorCode.NotFound;
            List<Object> out = flooJNI.obj(BMXGroupMemberList.getCPtr(list));
            out.addAll(found.members);
            return BMXErrorCode.NoError;
        }
    }

    /** Bans members; a member banned again is listed once, at the end. */
    public BMXErrorCode banMembers(BMXGroup group, ListOfLongLong members, String reason) {
        synchronized (flooJNI.class) {
            flooJNI.Group found = flooJNI.GROUPS.get(group.groupId());
            if (found == null) return BMXErrorCode.NotFound;
            for (int i = 0; i < members.size(); i++) {
                long uid = members.get(i);
                found.banned.removeIf(banned -> banned.getMUid() == uid);
                found.banned.add(new BMXGroup.BannedMember(uid));
            }
            return BMXErrorCode.NoError;
        }
    }

    private static String page(List<?> source, String cursor, int pageSize, List<Object> out) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(source.size(), from + pageSize);
        out.addAll(source.subList(Math.min(from, to), to));
        return to < source.size() ? String.valueOf(to) : "";
    }

    /** Returns null for an unknown group. */
    public BMXGroupMemberResultPage getMembersPage(BMXGroup group, String cursor, int pageSize) {
        synchronized (flooJNI.class) {
            flooJNI.Group found = flooJNI.GROUPS.get(group.groupId());
            if (found == null) return null;
            BMXGroupMemberList list = new BMXGroupMemberList();
            String next = page(found.members, cursor, pageSize, flooJNI.obj(BMXGroupMemberList.getCPtr(list)));
            return new BMXGroupMemberResultPage(list, next);
        }
    }

    /** Returns null for an unknown group. */
    public BMXGroupBannedMemberResultPage getBannedMembersPage(BMXGroup group, String cursor, int pageSize) {
        synchronized (flooJNI.class) {
            flooJNI.Group found = flooJNI.GROUPS.get(group.groupId());
            if (found == null) return null;
            BMXGroupBannedMemberList list = new BMXGroupBannedMemberList();
            String next = page(found.banned, cursor, pageSize, flooJNI.obj(BMXGroupBannedMemberList.getCPtr(list)));
            return new BMXGroupBannedMemberResultPage(list, next);
        }
    }
}
