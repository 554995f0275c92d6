/*
 * Checks history paging, removal and forwarding on BMXChatService, and cursor paging of group
 * members and banned members. Each test signs in a fresh user first, because the messages and the
 * group belong to that session. contents and uids turn a result list into a comma-joined string so
 * a whole page can be compared in one assertion.
 */
package im.floo.floolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The first commit's SDK wrappers (BMXChatService, the result pages) over the stand-in store. */
public class ChatServicePagingTest {

    private static final BMXClient CLIENT = BMXClient.getInstance();

    private static String contents(BMXMessageList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            text.append(i == 0 ? "" : ",").append(list.get(i).content());
        }
        return text.toString();
    }

    private static String uids(BMXGroupMemberList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            text.append(i == 0 ? "" : ",").append(list.get(i).getMUid());
        }
        return text.toString();
    }

    @Test
    public void sentMessagesPageBackwardsAndRemoveAndForwardActOnTheStore() {
        CLIENT.signUpNewUser("pager", "pw");
        CLIENT.signInByName("pager", "pw");
        BMXChatService chat = CLIENT.getChatService();
        BMXConversation conversation = chat.openConversation(880001, BMXConversation.Type.Single, true);
        for (String text : new String[] {"m1", "m2", "m3", "m4", "m5"}) {
            chat.sendMessage(BMXMessage.createMessage(CLIENT.getUserId(), 880001, BMXMessage.MessageType.Single, 880001, text));
        }

        BMXMessageList newest = new BMXMessageList();
        // Reference 0 with limit 2 gives the newest two, oldest first.
        assertEquals(BMXErrorCode.NoError, chat.retrieveHistoryMessages(conversation, 0, 2, newest));
        assertEquals("m4,m5", contents(newest));
        BMXMessageList older = new BMXMessageList();
        // Using the oldest shown message's server timestamp as the reference gives the two before
        // it, m2 and m3.
        chat.retrieveHistoryMessages(conversation, newest.get(0).serverTimestamp(), 2, older);
        assertEquals("m2,m3", contents(older));

        // Removes m2, then forwards m5 to a second conversation.
        chat.removeMessage(older.get(0));
        BMXMessageList forward = new BMXMessageList();
        forward.add(chat.getMessage(newest.get(1).msgId()));
        BMXConversation other = chat.openConversation(880002, BMXConversation.Type.Single, true);
        assertEquals(BMXErrorCode.NoError, chat.forwardMessage(forward, other, null));

        BMXMessageList all = new BMXMessageList();
        chat.retrieveHistoryMessages(conversation, 0, 10, all);
        // Only m2 is gone, and forwarding left m5 in place in the source conversation.
        assertEquals("m1,m3,m4,m5", contents(all));
        BMXMessageList forwarded = new BMXMessageList();
        chat.retrieveHistoryMessages(other, 0, 10, forwarded);
        // The target conversation holds only the forwarded copy.
        assertEquals("m5", contents(forwarded));
    }

    @Test
    public void memberAndBannedPagesFollowTheirCursors() {
        CLIENT.signUpNewUser("page_owner", "pw");
        CLIENT.signInByName("page_owner", "pw");
        ListOfLongLong members = new ListOfLongLong();
        for (long uid = 990001; uid <= 990004; uid++) {
            members.add(uid);
        }
        BMXGroupService.CreateGroupOptions options = new BMXGroupService.CreateGroupOptions("Pages", "", false, false);
        options.setMMembers(members);
        BMXGroup group = new BMXGroup();
        BMXGroupService groups = CLIENT.getGroupService();
        assertEquals(BMXErrorCode.NoError, groups.create(options, group));

        BMXGroupMemberResultPage first = groups.getMembersPage(group, "", 2);
        assertEquals(CLIENT.getUserId() + ",990001", uids(first.result()));
        BMXGroupMemberResultPage second = groups.getMembersPage(group, first.cursor(), 2);
        assertEquals("990002,990003", uids(second.result()));
        BMXGroupMemberResultPage last = groups.getMembersPage(group, second.cursor(), 2);
        assertEquals("990004", uids(last.result()));
        assertEquals("", last.cursor());

        ListOfLongLong banned = new ListOfLongLong();
        banned.add(990002);
        banned.add(990003);
        groups.banMembers(group, banned, "spam");
        // Two banned members read one per page come back in ban order, and the second page ends
        // with an empty cursor.
        BMXGroupBannedMemberResultPage bannedFirst = groups.getBannedMembersPage(group, "", 1);
        assertEquals(1, bannedFirst.result().size());
        assertEquals(990002, bannedFirst.result().get(0).getMUid());
        BMXGroupBannedMemberResultPage bannedNext = groups.getBannedMembersPage(group, bannedFirst.cursor(), 1);
        assertNotNull(bannedNext);
        assertEquals(990003, bannedNext.result().get(0).getMUid());
        assertEquals("", bannedNext.cursor());
    }
}
