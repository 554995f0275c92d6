/*
 * Stand-in for the chat SDK's native bridge (the SDK's native library is not served). Instead of
 * calling into C++, each entry point works on an in-memory store of users, groups, conversations
 * and messages. Objects are addressed by long handles as native pointers would be: a handle maps to
 * a Java object, and one object always keeps the same handle. Deleting a wrapper frees nothing,
 * since other wrappers may share the handle; the collector reclaims what the store drops.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class flooJNI {

    static class User {
        long id;
        String name;
        String password;
        String token = "";
        String publicInfo = "";
        String privateInfo = "";
        BMXUserProfile.AddFriendAuthMode authMode = BMXUserProfile.AddFriendAuthMode.Open;
        String question = "";
        String answer = "";
        boolean pushEnabled = true;
        boolean pushDetail = true;
        boolean notificationSound = true;
        boolean notificationVibrate = true;
        String pushNickname = "";
        final Set<Long> roster = new LinkedHashSet<>();
    }

    static class Group {
        long id;
        String name;
        String description;
        boolean isPublic;
        long ownerId;
        final ArrayList<BMXGroup.Member> members = new ArrayList<>();
        final ArrayList<BMXGroup.BannedMember> banned = new ArrayList<>();
    }

    static class Msg {
        long id;
        long from;
        long to;
        BMXMessage.MessageType type;
        long conversationId;
        String content;
        long timestamp;
        boolean delivered;
        final Set<Long> readBy = new LinkedHashSet<>();
        final Set<Long> playedBy = new LinkedHashSet<>();
    }

    static class Conv {
        long id;
        BMXConversation.Type type;
        final ArrayList<Msg> messages = new ArrayList<>();
        int unread;
    }

    static class Page {
        ArrayList<Object> list = new ArrayList<>();
        long offset;
        String cursor = "";
    }

    private static final Map<Long, Object> OBJECTS = new HashMap<>();
    private static final Map<Object, Long> HANDLES = new IdentityHashMap<>();
    private static long sNextHandle = 1;

    static final Map<Long, User> USERS = new LinkedHashMap<>();
    static final Map<Long, Group> GROUPS = new LinkedHashMap<>();
    static final Map<Long, Conv> CONVERSATIONS = new LinkedHashMap<>();
    static final List<BMXChatServiceListener> LISTENERS = new ArrayList<>();
    static User sCurrentUser;
    private static long sNextId = 10000;
    private static long sLastTimestamp;

    static synchronized long ptr(Object object) {
        if (object == null) return 0;
        Long handle = HANDLES.get(object);
        if (handle == null) {
            handle = sNextHandle++;
            HANDLES.put(object, handle);
            OBJECTS.put(handle, object);
        }
        return handle;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T obj(long handle) {
        return (T) OBJECTS.get(handle);
    }

    static synchronized long nextId() {
        return sNextId++;
    }

    static synchronized long now() {
        sLastTimestamp = Math.max(System.currentTimeMillis(), sLastTimestamp + 1);
        return sLastTimestamp;
    }

    static long currentUserId() {
        return sCurrentUser == null ? 0 : sCurrentUser.id;
    }

    static synchronized Conv conversation(long id, BMXConversation.Type type, boolean create) {
        Conv conv = CONVERSATIONS.get(id);
        if (conv == null && create) {
            conv = new Conv();
            conv.id = id;
            conv.type = type;
            CONVERSATIONS.put(id, conv);
        }
        return conv;
    }

    private static BMXConversation.Type typeOf(BMXMessage.MessageType type) {
        return type == BMXMessage.MessageType.Group ? BMXConversation.Type.Group
                : type == BMXMessage.MessageType.System ? BMXConversation.Type.System : BMXConversation.Type.Single;
    }

    private static Msg findMessage(long msgId) {
        for (Conv conv : CONVERSATIONS.values()) {
            for (Msg msg : conv.messages) {
                if (msg.id == msgId) return msg;
            }
        }
        return null;
    }

    private static Msg copyOf(Msg source, long to, BMXMessage.MessageType type, long conversationId) {
        Msg copy = new Msg();
        copy.from = currentUserId();
        copy.to = to;
        copy.type = type;
        copy.conversationId = conversationId;
        copy.content = source.content;
        return copy;
    }

    /** Stores the message in its conversation with a new id and time and tells the listeners. */
    private static void send(Msg msg) {
        if (msg.id == 0 || findMessage(msg.id) != null) {
            msg.id = nextId();
        }
        msg.timestamp = now();
        conversation(msg.conversationId, typeOf(msg.type), true).messages.add(msg);
        long handle = ptr(msg);
        for (BMXChatServiceListener listener : new ArrayList<>(LISTENERS)) {
            listener.onStatusChanged(new BMXMessage(handle, false), BMXErrorCode.NoError);
        }
    }

    private static boolean remove(Msg msg) {
        Conv conv = CONVERSATIONS.get(msg.conversationId);
        return conv != null && conv.messages.remove(msg);
    }

    /** Users of the message's group other than its sender, in member order. */
    private static List<Long> groupReceivers(Msg msg) {
        List<Long> ids = new ArrayList<>();
        Group group = GROUPS.get(msg.to);
        if (group != null) {
            for (BMXGroup.Member member : group.members) {
                if (member.getMUid() != msg.from) ids.add(member.getMUid());
            }
        }
        return ids;
    }

    private static int fillReceivers(Msg msg, long listPtr, Set<Long> done, boolean wanted) {
        if (msg == null || listPtr == 0) return BMXErrorCode.InvalidParam.swigValue();
        List<Long> out = obj(listPtr);
        for (long id : groupReceivers(msg)) {
            if (done.contains(id) == wanted) out.add(id);
        }
        return BMXErrorCode.NoError.swigValue();
    }

    /** Messages of one conversation around refTime (0 = now): the newest before it going Up, the oldest after it going Down. */
    private static ArrayList<Object> window(List<Msg> messages, long refTime, long limit, boolean up) {
        ArrayList<Msg> picked = new ArrayList<>();
        for (Msg msg : messages) {
            if (up ? (refTime == 0 || msg.timestamp < refTime) : msg.timestamp > refTime) picked.add(msg);
        }
        int from = up ? (int) Math.max(0, picked.size() - limit) : 0;
        int to = up ? picked.size() : (int) Math.min(picked.size(), limit);
        return new ArrayList<>(picked.subList(from, to));
    }

    private static int search(String[] words, long offset, long limit, long listPtr, int direction) {
        if (listPtr == 0) return BMXErrorCode.InvalidParam.swigValue();
        List<Object> out = obj(listPtr);
        for (Conv conv : CONVERSATIONS.values()) {
            List<Msg> matched = new ArrayList<>();
            for (Msg msg : conv.messages) {
                boolean all = msg.content != null;
                for (String word : words) {
                    all = all && msg.content.contains(word);
                }
                if (all) matched.add(msg);
            }
            ArrayList<Object> found = window(matched, offset, limit, direction == BMXConversation.Direction.Up.swigValue());
            if (!found.isEmpty()) out.add(found);
        }
        return BMXErrorCode.NoError.swigValue();
    }

    // ---- BMXChatService ----

    public static void delete_BMXChatService(long cPtr) {
    }

    public static synchronized void BMXChatService_sendMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        send(obj(msgPtr));
    }

    /** A stored message is sent again as a new one; any other is simply sent. */
    public static synchronized void BMXChatService_resendMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        remove(msg);
        send(msg);
    }

    public static synchronized void BMXChatService_ackMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        msg.readBy.add(currentUserId());
    }

    public static synchronized void BMXChatService_ackMessageDelivered(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        msg.delivered = true;
    }

    /** The stored message with the same id takes the given message's content. */
    public static synchronized void BMXChatService_replaceMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        Msg stored = findMessage(msg.id);
        if (stored != null) stored.content = msg.content;
    }

    /** Messages here carry text only, so there is never an attachment to fetch. */
    public static void BMXChatService_downloadAttachmentByUrl(long cPtr, BMXChatService self, long chatType, String targetId, String callId) {
    }

    public static void BMXChatService_downloadAttachment(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
    }

    public static void BMXChatService_downloadThumbnail__SWIG_0(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, int strategy) {
    }

    public static void BMXChatService_downloadThumbnail__SWIG_1(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
    }

    /** Adds the messages to their conversations without telling the listeners; others' messages count as unread. */
    public static synchronized int BMXChatService_insertMessages(long cPtr, BMXChatService self, long listPtr, BMXMessageList list) {
        if (listPtr == 0) return BMXErrorCode.InvalidParam.swigValue();
        List<Msg> messages = obj(listPtr);
        for (Msg msg : messages) {
            if (msg.id == 0) msg.id = nextId();
            if (msg.timestamp == 0) msg.timestamp = now();
            Conv conv = conversation(msg.conversationId, typeOf(msg.type), true);
            conv.messages.add(msg);
            if (msg.from != currentUserId()) conv.unread++;
        }
        return BMXErrorCode.NoError.swigValue();
    }

    /** Sends a copy of each message, then the leave message if any, into the conversation. */
    public static synchronized int BMXChatService_forwardMessage__SWIG_0(long cPtr, BMXChatService self, long listPtr, BMXMessageList list, long convPtr, BMXConversation conversation, long leavePtr, BMXMessage leave) {
        if (listPtr == 0 || convPtr == 0) return BMXErrorCode.InvalidParam.swigValue();
        Conv conv = obj(convPtr);
        BMXMessage.MessageType type = conv.type == BMXConversation.Type.Group ? BMXMessage.MessageType.Group : BMXMessage.MessageType.Single;
        List<Msg> messages = obj(listPtr);
        for (Msg msg : new ArrayList<>(messages)) {
            send(copyOf(msg, conv.id, type, conv.id));
        }
        if (leavePtr != 0) {
            send(copyOf(obj(leavePtr), conv.id, type, conv.id));
        }
        return BMXErrorCode.NoError.swigValue();
    }

    /** The message already names its new target; a stored one is copied so the original stays. */
    public static synchronized void BMXChatService_forwardMessage__SWIG_1(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        send(findMessage(msg.id) == msg ? copyOf(msg, msg.to, msg.type, msg.conversationId) : msg);
    }

    public static synchronized void BMXChatService_recallMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        if (remove(msg)) {
            for (BMXChatServiceListener listener : new ArrayList<>(LISTENERS)) {
                listener.onRecallStatusChanged(message, BMXErrorCode.NoError);
            }
        }
    }

    public static synchronized int BMXChatService_getGroupAckMessageUnreadUserIdList(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, long listPtr, ListOfLongLong list) {
        Msg msg = obj(msgPtr);
        return fillReceivers(msg, listPtr, msg == null ? null : msg.readBy, false);
    }

    public static synchronized int BMXChatService_getGroupAckMessageUserIdList(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, long listPtr, ListOfLongLong list) {
        Msg msg = obj(msgPtr);
        return fillReceivers(msg, listPtr, msg == null ? null : msg.readBy, true);
    }

    /** Marks every message of the conversation up to this one as read and clears its unread count. */
    public static synchronized void BMXChatService_readAllMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        Conv conv = CONVERSATIONS.get(msg.conversationId);
        if (conv == null) return;
        for (Msg item : conv.messages) {
            if (item.timestamp <= msg.timestamp) item.readBy.add(currentUserId());
        }
        conv.unread = 0;
    }

    public static synchronized void BMXChatService_removeMessage__SWIG_0(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, boolean localOnly) {
        remove(obj(msgPtr));
    }

    public static synchronized void BMXChatService_removeMessage__SWIG_1(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        remove(obj(msgPtr));
    }

    /** Nothing is ever transferred, so there is nothing to cancel. */
    public static void BMXChatService_cancelUploadAttachment(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
    }

    public static void BMXChatService_cancelDownloadAttachment(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
    }

    /** offset is the reference time; each conversation with hits adds one list of at most limit messages. */
    public static synchronized int BMXChatService_searchMessages__SWIG_0(long cPtr, BMXChatService self, String keyword, long offset, long limit, long listPtr, BMXMessageListList list, int direction) {
        return search(new String[] {keyword}, offset, limit, listPtr, direction);
    }

    public static synchronized int BMXChatService_searchMessages__SWIG_1(long cPtr, BMXChatService self, String keyword, long offset, long limit, long listPtr, BMXMessageListList list) {
        return search(new String[] {keyword}, offset, limit, listPtr, BMXConversation.Direction.Up.swigValue());
    }

    /** A message matches when it holds every space-separated word. */
    public static synchronized int BMXChatService_searchMessagesByKeyWords__SWIG_0(long cPtr, BMXChatService self, String keywords, long offset, long limit, long listPtr, BMXMessageListList list, int direction) {
        return search(keywords.trim().split("\\s+"), offset, limit, listPtr, direction);
    }

    public static synchronized int BMXChatService_searchMessagesByKeyWords__SWIG_1(long cPtr, BMXChatService self, String keywords, long offset, long limit, long listPtr, BMXMessageListList list) {
        return search(keywords.trim().split("\\s+"), offset, limit, listPtr, BMXConversation.Direction.Up.swigValue());
    }

    /** Appends, oldest first, the newest limit messages sent before timestamp (0 = now). */
    public static synchronized int BMXChatService_retrieveHistoryMessages(long cPtr, BMXChatService self, long convPtr, BMXConversation conversation, long timestamp, long limit, long listPtr, BMXMessageList list) {
        if (convPtr == 0 || listPtr == 0) return BMXErrorCode.InvalidParam.swigValue();
        Conv conv = obj(convPtr);
        List<Object> out = obj(listPtr);
        out.addAll(window(conv.messages, timestamp, limit, true));
        return BMXErrorCode.NoError.swigValue();
    }

    public static synchronized long BMXChatService_getMessage(long cPtr, BMXChatService self, long msgId) {
        return ptr(findMessage(msgId));
    }

    public static synchronized long BMXChatService_getAllConversations(long cPtr, BMXChatService self) {
        return ptr(new ArrayList<Object>(CONVERSATIONS.values()));
    }

    public static synchronized int BMXChatService_getAllConversationsUnreadCount(long cPtr, BMXChatService self) {
        int count = 0;
        for (Conv conv : CONVERSATIONS.values()) {
            count += conv.unread;
        }
        return count;
    }

    /** Returns the conversation, creating it when fill is true; otherwise 0 for an unknown id. */
    public static synchronized long BMXChatService_openConversation__SWIG_0(long cPtr, BMXChatService self, long conversationId, int type, boolean fill) {
        return ptr(conversation(conversationId, BMXConversation.Type.swigToEnum(type), fill));
    }

    public static synchronized long BMXChatService_openConversation__SWIG_1(long cPtr, BMXChatService self, long conversationId, int type) {
        return ptr(conversation(conversationId, BMXConversation.Type.swigToEnum(type), true));
    }

    public static synchronized void BMXChatService_deleteConversation__SWIG_0(long cPtr, BMXChatService self, long conversationId, boolean localOnly) {
        CONVERSATIONS.remove(conversationId);
    }

    public static synchronized void BMXChatService_deleteConversation__SWIG_1(long cPtr, BMXChatService self, long conversationId) {
        CONVERSATIONS.remove(conversationId);
    }

    public static int BMXChatService_transferingNum(long cPtr, BMXChatService self) {
        return 0;
    }

    public static String BMXChatService_attachmentDirForConversation(long cPtr, BMXChatService self, long conversationId) {
        return BMXChatService_attachmentDir(cPtr, self) + "/" + conversationId;
    }

    public static String BMXChatService_attachmentDir(long cPtr, BMXChatService self) {
        return System.getProperty("java.io.tmpdir") + "/chat_attachments";
    }

    public static synchronized void BMXChatService_addChatListener(long cPtr, BMXChatService self, long listenerPtr, BMXChatServiceListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static synchronized void BMXChatService_removeChatListener(long cPtr, BMXChatService self, long listenerPtr, BMXChatServiceListener listener) {
        LISTENERS.remove(listener);
    }

    public static synchronized int BMXChatService_getGroupUnPlayAckMessageUserIdList(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, long listPtr, ListOfLongLong list) {
        Msg msg = obj(msgPtr);
        return fillReceivers(msg, listPtr, msg == null ? null : msg.playedBy, false);
    }

    public static synchronized int BMXChatService_getGroupPlayAckMessageUserIdList(long cPtr, BMXChatService self, long msgPtr, BMXMessage message, long listPtr, ListOfLongLong list) {
        Msg msg = obj(msgPtr);
        return fillReceivers(msg, listPtr, msg == null ? null : msg.playedBy, true);
    }

    /** The stored message with the same id takes the longer content the caller built. */
    public static synchronized void BMXChatService_appendMessageContent(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        BMXChatService_replaceMessage(cPtr, self, msgPtr, message);
    }

    public static synchronized void BMXChatService_ackPlayMessage(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        msg.playedBy.add(currentUserId());
    }

    public static synchronized void BMXChatService_readCancel(long cPtr, BMXChatService self, long msgPtr, BMXMessage message) {
        Msg msg = obj(msgPtr);
        msg.readBy.remove(currentUserId());
    }

    // ---- result pages: a page holds a copy of the list it was built from ----

    private static long newPage(long listPtr, long offset, String cursor) {
        Page page = new Page();
        if (listPtr != 0) page.list = new ArrayList<>((List<?>) obj(listPtr));
        page.offset = offset;
        page.cursor = cursor == null ? "" : cursor;
        return ptr(page);
    }

    private static long copyPage(long otherPtr) {
        if (otherPtr == 0) return newPage(0, 0, "");
        Page other = obj(otherPtr);
        return newPage(ptr(other.list), other.offset, other.cursor);
    }

    private static long pageCount(long pagePtr) {
        return ((Page) obj(pagePtr)).list.size();
    }

    private static long pageResult(long pagePtr) {
        return ptr(((Page) obj(pagePtr)).list);
    }

    private static long pageOffset(long pagePtr) {
        return ((Page) obj(pagePtr)).offset;
    }

    private static String pageCursor(long pagePtr) {
        return ((Page) obj(pagePtr)).cursor;
    }

    public static long BMXMessagePage_SWIGUpcast(long cPtr) {
        return cPtr;
    }

    /**
     * Empty here, whereas a delete entry generated by SWIG runs the C++ destructor on the object
     * behind the handle. The same holds for the other delete entries in this class.
     */
    public static void delete_BMXMessagePage(long cPtr) {
    }

    public static synchronized long BMXMessagePage_count(long cPtr, BMXMessagePage self) {
        return pageCount(cPtr);
    }

    public static synchronized long BMXMessagePage_result(long cPtr, BMXMessagePage self) {
        return pageResult(cPtr);
    }

    public static synchronized long BMXMessagePage_offset(long cPtr, BMXMessagePage self) {
        return pageOffset(cPtr);
    }

    public static synchronized String BMXMessagePage_cursor(long cPtr, BMXMessagePage self) {
        return pageCursor(cPtr);
    }

    public static synchronized long new_BMXMessagePage__SWIG_0() {
        return newPage(0, 0, "");
    }

    public static synchronized long new_BMXMessagePage__SWIG_1(long listPtr, BMXMessageList list, long offset) {
        return newPage(listPtr, offset, "");
    }

    public static synchronized long new_BMXMessagePage__SWIG_2(long listPtr, BMXMessageList list, String cursor) {
        return newPage(listPtr, 0, cursor);
    }

    public static synchronized long new_BMXMessagePage__SWIG_3(long otherPtr, BMXMessagePage other) {
        return copyPage(otherPtr);
    }

    public static long BMXGroupMemberResultPage_SWIGUpcast(long cPtr) {
        return cPtr;
    }

    public static void delete_BMXGroupMemberResultPage(long cPtr) {
    }

    public static synchronized long BMXGroupMemberResultPage_count(long cPtr, BMXGroupMemberResultPage self) {
        return pageCount(cPtr);
    }

    public static synchronized long BMXGroupMemberResultPage_result(long cPtr, BMXGroupMemberResultPage self) {
        return pageResult(cPtr);
    }

    public static synchronized long BMXGroupMemberResultPage_offset(long cPtr, BMXGroupMemberResultPage self) {
        return pageOffset(cPtr);
    }

    public static synchronized String BMXGroupMemberResultPage_cursor(long cPtr, BMXGroupMemberResultPage self) {
        return pageCursor(cPtr);
    }

    public static synchronized long new_BMXGroupMemberResultPage__SWIG_0() {
        return newPage(0, 0, "");
    }

    public static synchronized long new_BMXGroupMemberResultPage__SWIG_1(long listPtr, BMXGroupMemberList list, long offset) {
        return newPage(listPtr, offset, "");
    }

    public static synchronized long new_BMXGroupMemberResultPage__SWIG_2(long listPtr, BMXGroupMemberList list, String cursor) {
        return newPage(listPtr, 0, cursor);
    }

    public static synchronized long new_BMXGroupMemberResultPage__SWIG_3(long otherPtr, BMXGroupMemberResultPage other) {
        return copyPage(otherPtr);
    }

    public static long BMXGroupBannedMemberResultPage_SWIGUpcast(long cPtr) {
        return cPtr;
    }

    public static void delete_BMXGroupBannedMemberResultPage(long cPtr) {
    }

    public static synchronized long BMXGroupBannedMemberResultPage_count(long cPtr, BMXGroupBannedMemberResultPage self) {
        return pageCount(cPtr);
    }

    public static synchronized long BMXGroupBannedMemberResultPage_result(long cPtr, BMXGroupBannedMemberResultPage self) {
        return pageResult(cPtr);
    }

    public static synchronized long BMXGroupBannedMemberResultPage_offset(long cPtr, BMXGroupBannedMemberResultPage self) {
        return pageOffset(cPtr);
    }

    public static synchronized String BMXGroupBannedMemberResultPage_cursor(long cPtr, BMXGroupBannedMemberResultPage self) {
        return pageCursor(cPtr);
    }

    public static synchronized long new_BMXGroupBannedMemberResultPage__SWIG_0() {
        return newPage(0, 0, "");
    }

    public static synchronized long new_BMXGroupBannedMemberResultPage__SWIG_1(long listPtr, BMXGroupBannedMemberList list, long offset) {
        return newPage(listPtr, offset, "");
    }

    public static synchronized long new_BMXGroupBannedMemberResultPage__SWIG_2(long listPtr, BMXGroupBannedMemberList list, String cursor) {
        return newPage(listPtr, 0, cursor);
    }

    public static synchronized long new_BMXGroupBannedMemberResultPage__SWIG_3(long otherPtr, BMXGroupBannedMemberResultPage other) {
        return copyPage(otherPtr);
    }
}
