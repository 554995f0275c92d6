/*
 * Opens a single or group conversation from the chat type and id in the launching intent and
 * builds the screen in code. The layout is a row of actions, a scrolling message list and an input
 * bar. loadMessages rebuilds the list from the conversation history, both at start and on every
 * message status change reported to mListener. The listener is registered in onCreate and removed
 * in onDestroy. Quick-reply text comes back through onActivityResult into the input.
 */
package top.maxim.im.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.floo.floolib.BMXChatService;
import im.floo.floolib.BMXChatServiceListener;
import im.floo.floolib.BMXClient;
import im.floo.floolib.BMXConversation;
import im.floo.floolib.BMXErrorCode;
import im.floo.floolib.BMXMessage;
import im.floo.floolib.BMXMessageList;
import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.GroupManager;
import top.maxim.im.common.view.ImageRequestConfig;
import top.maxim.im.common.view.ShapeImageView;
import top.maxim.im.message.utils.GroupAvatarManager;
import top.maxim.im.videocall.SingleCallActivity;

/**
 * Chat with a user or a group: lists the conversation's messages and sends typed text through
 * BMXChatService; quick replies fill the input.
 */
public class ChatBaseActivity extends Activity {

    /**
     * Intent extra keys shared by startChatActivity and onCreate.
     */
    private static final String CHAT_TYPE = "chatType";

    private static final String CHAT_ID = "chatId";

    /**
     * Matched in onActivityResult to tell the quick-reply result apart.
     */
    private static final int REQUEST_QUICK_REPLY = 1001;

    /**
     * Caps how many messages loadMessages fetches and shows.
     */
    private static final int HISTORY_LIMIT = 50;

    private final BMXChatService mChatService = BMXClient.getInstance().getChatService();

    private BMXMessage.MessageType mChatType;

    private long mChatId;

    private BMXConversation mConversation;

    private LinearLayout mMessages;

    private EditText mInput;

    /**
     * Every status change of any message triggers a full reload. The reload is posted to the UI
     * thread because it rebuilds views.
     */
    private final BMXChatServiceListener mListener = new BMXChatServiceListener() {
        @Override
        public void onStatusChanged(BMXMessage msg, BMXErrorCode error) {
            runOnUiThread(() -> loadMessages());
        }
    };

    public static void startChatActivity(Context context, BMXMessage.MessageType chatType, long chatId) {
        Intent intent = new Intent(context, ChatBaseActivity.class);
        intent.putExtra(CHAT_TYPE, chatType);
        intent.putExtra(CHAT_ID, chatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which is not Group, so the screen falls back to a single
        // chat. A missing id gives 0.
        mChatType = (BMXMessage.MessageType) getIntent().getSerializableExtra(CHAT_TYPE);
        mChatId = getIntent().getLongExtra(CHAT_ID, 0);
        boolean isGroup = mChatType == BMXMessage.MessageType.Group;
        mConversation = mChatService.openConversation(mChatId,
                isGroup ? BMXConversation.Type.Group : BMXConversation.Type.Single);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actions = new LinearLayout(this);
        if (isGroup) {
            ShapeImageView avatar = new ShapeImageView(this);
            avatar.setId(R.id.chat_group_avatar);
            // The avatar is 120 by 120 pixels.
            actions.addView(avatar, new LinearLayout.LayoutParams(120, 120));
            ImageRequestConfig config = new ImageRequestConfig.Builder()
                    .showImageForEmptyUri(R.drawable.default_group_avatar)
                    .showImageOnFail(R.drawable.default_group_avatar).build();
            // The group info arrives through a callback, and the avatar is filled only when the
            // code counts as finished. Otherwise the view stays as created.
            GroupManager.getInstance().getGroupInfo(mChatId, false, (code, group) -> {
                if (BaseManager.bmxFinish(code)) {
                    GroupAvatarManager.getInstance().show(group, avatar, config);
                }
            });
        } else {
            // One-to-one chats get audio and video call buttons, both opening the call as
            // initiator.
            addButton(actions, R.id.chat_audio_call, R.string.chat_audio_call,
                    () -> SingleCallActivity.openCall(this, mChatId, false, true));
            addButton(actions, R.id.chat_video_call, R.string.chat_video_call,
                    () -> SingleCallActivity.openCall(this, mChatId, true, true));
        }
        addButton(actions, R.id.chat_quick_reply, R.string.chat_quick_reply,
                () -> QuickReplyActivity.startForResult(this, REQUEST_QUICK_REPLY));
        layout.addView(actions);

        ScrollView scroll = new ScrollView(this);
        mMessages = new LinearLayout(this);
        mMessages.setId(R.id.chat_messages);
        mMessages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mMessages);
        // Height 0 with weight 1 makes the list take all space left between the action row and the
        // input bar.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        mInput = new EditText(this);
        mInput.setId(R.id.chat_input);
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addButton(inputBar, R.id.chat_send, R.string.chat_send, this::sendText);
        layout.addView(inputBar);
        setContentView(layout);

        // Registered after mMessages exists, because the listener's reload writes into it.
        mChatService.addChatListener(mListener);
        loadMessages();
    }

    /**
     * Each button runs its action on click; the given id lets other code find it.
     */
    private void addButton(LinearLayout parent, int id, int textId, Runnable action) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(textId);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    /**
     * Text is trimmed first, so input of only spaces sends nothing and leaves the field as it is.
     */
    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mChatService.sendMessage(BMXMessage.createMessage(BMXClient.getInstance().getUserId(),
                mChatId, mChatType, mChatId, text));
        mInput.setText("");
    }

    /**
     * With reference 0 the service fills the newest HISTORY_LIMIT messages, oldest first
     * (ChatServicePagingTest sees "m4,m5" for a limit of 2 over m1 to m5). The old rows are
     * removed before the new ones are added, so repeated reloads do not duplicate entries.
     */
    private void loadMessages() {
        BMXMessageList list = new BMXMessageList();
        mChatService.retrieveHistoryMessages(mConversation, 0, HISTORY_LIMIT, list);
        mMessages.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView item = new TextView(this);
            item.setText(list.get(i).content());
            mMessages.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data and non-empty text replaces the input. Cancelling leaves the
        // typed text alone.
        if (requestCode == REQUEST_QUICK_REPLY && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra(QuickReplyActivity.EXTRA_RESULT_TEXT);
            if (!TextUtils.isEmpty(text)) {
                mInput.setText(text);
                // Puts the cursor after the inserted reply.
                mInput.setSelection(text.length());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so status changes no longer reload into a destroyed activity.
        mChatService.removeChatListener(mListener);
        super.onDestroy();
    }
}
