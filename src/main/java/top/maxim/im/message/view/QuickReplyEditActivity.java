/*
 * Edits either a quick-reply group's name or one quick reply, depending on a mode value that one
 * of the two static launchers puts in the intent. initDataFromFront copies the intent extras into
 * fields, and both onCreateHeader and initDataForActivity read mMode from there, so they depend on
 * it having run first. Group edits are stored only through QuickReplyManager. Reply edits and
 * deletes that carry a server id go through QuickReplyApiManager first and change the local store
 * only in the success callback. Each success sets RESULT_OK and finishes, while each failure shows
 * a toast and leaves the screen open.
 */
package top.maxim.im.message.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import top.maxim.im.R;
import top.maxim.im.common.base.BaseTitleActivity;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.common.utils.dialog.CommonDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;
import top.maxim.im.common.view.Header;
import top.maxim.im.message.bean.QuickReply;
import top.maxim.im.message.bean.QuickReplyGroup;
import top.maxim.im.message.utils.QuickReplyApiManager;
import top.maxim.im.message.utils.QuickReplyManager;

public class QuickReplyEditActivity extends BaseTitleActivity {

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_GROUP_ID = "group_id";
    private static final String EXTRA_GROUP_NAME = "group_name";
    private static final String EXTRA_REPLY_ID = "reply_id";
    private static final String EXTRA_REPLY_CONTENT = "reply_content";
    private static final String EXTRA_REPLY_SERVER_ID = "reply_server_id";
    /**
     * Only these two values are checked, and an intent without a mode is treated as MODE_REPLY.
     */
    private static final int MODE_GROUP = 1;
    private static final int MODE_REPLY = 2;

    private TextView mGroupNameView;
    private EditText mContentEditView;
    private TextView mSaveView;
    private TextView mDeleteView;
    private QuickReplyManager mQuickReplyManager;
    private int mMode;
    private String mGroupId;
    private String mGroupName;
    private String mReplyId;
    /**
     * A value of -1 (or any value not above zero) means the reply has no server copy, so save
     * creates it remotely and delete stays local.
     */
    private long mReplyServerId = -1L;

    /**
     * A null group leaves the id and name extras unset, so saveGroup is later called with a null
     * id and the field starts empty.
     */
    public static void startForGroup(Activity act, QuickReplyGroup group, int requestCode) {
        Intent intent = new Intent(act, QuickReplyEditActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_GROUP);
        if (group != null) {
            intent.putExtra(EXTRA_GROUP_ID, group.getId());
            intent.putExtra(EXTRA_GROUP_NAME, group.getName());
        }
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * The server id extra is written only when the reply has one, so reading it back falls to the
     * -1 default and marks the reply as not yet on the server.
     */
    public static void startForReply(Activity act, QuickReplyGroup group, QuickReply reply,
                                     int requestCode) {
        Intent intent = new Intent(act, QuickReplyEditActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_REPLY);
        if (group != null) {
            intent.putExtra(EXTRA_GROUP_ID, group.getId());
            intent.putExtra(EXTRA_GROUP_NAME, group.getName());
        }
        if (reply != null) {
            intent.putExtra(EXTRA_REPLY_ID, reply.getId());
            intent.putExtra(EXTRA_REPLY_CONTENT, reply.getContent());
            if (reply.getServerId() != null) {
                intent.putExtra(EXTRA_REPLY_SERVER_ID, reply.getServerId());
            }
        }
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initDataForActivity() {
        mQuickReplyManager = QuickReplyManager.getInstance(this);
        String groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        // In group mode the edit field is prefilled with the group name, and in reply mode with
        // the reply's existing content.
        String content = mMode == MODE_GROUP ? groupName :
                getIntent().getStringExtra(EXTRA_REPLY_CONTENT);
        if (mMode == MODE_REPLY) {
            // When the launcher passed no group name, the name is looked up in the local store by
            // id; an unknown id shows an empty name after the prefix.
            if (TextUtils.isEmpty(groupName)) {
                QuickReplyGroup group = mQuickReplyManager.getGroupById(mGroupId);
                groupName = group == null ? "" : group.getName();
            }
            mGroupNameView.setText(getString(R.string.quick_reply_current_group_prefix, groupName));
            mGroupNameView.setVisibility(View.VISIBLE);
            mContentEditView.setHint(R.string.quick_reply_reply_hint);
        } else {
            mGroupNameView.setVisibility(View.GONE);
            mContentEditView.setHint(R.string.quick_reply_group_hint);
        }

        // Empty content is skipped so the hint stays visible; setSelection puts the cursor after
        // the last character.
        if (!TextUtils.isEmpty(content)) {
            mContentEditView.setText(content);
            mContentEditView.setSelection(content.length());
        }

        // Delete is offered only for a reply that already has a local id, so new replies and group
        // edits never show it.
        mDeleteView.setVisibility(mMode == MODE_REPLY && !TextUtils.isEmpty(mReplyId) ? View.VISIBLE
                : View.GONE);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteReply();
            }
        });
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // A missing mode falls back to MODE_REPLY, and a missing server id falls back to -1 below.
        mMode = intent.getIntExtra(EXTRA_MODE, MODE_REPLY);
        mGroupId = intent.getStringExtra(EXTRA_GROUP_ID);
        mGroupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        mReplyId = intent.getStringExtra(EXTRA_REPLY_ID);
        mReplyServerId = intent.getLongExtra(EXTRA_REPLY_SERVER_ID, -1L);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout container) {
        Header.Builder builder = new Header.Builder(this, container);
        // The title depends on mMode, so the extras must already be read when the header is built.
        builder.setTitle(mMode == MODE_GROUP ? R.string.quick_reply_group_edit_title :
                R.string.quick_reply_title);
        builder.setBackIcon(R.drawable.title_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View view = View.inflate(this, R.layout.act_quick_reply_edit, null);
        mGroupNameView = view.findViewById(R.id.tv_group_name);
        mContentEditView = view.findViewById(R.id.et_content);
        mSaveView = view.findViewById(R.id.tv_save);
        mDeleteView = view.findViewById(R.id.tv_delete);
        return view;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void save() {
        // The text is trimmed, so input made only of spaces counts as empty and is rejected with a
        // mode-specific prompt.
        String content = mContentEditView.getText() == null ? "" :
                mContentEditView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showTextViewPrompt(getString(mMode == MODE_GROUP ?
                    R.string.quick_reply_group_empty : R.string.quick_reply_reply_empty));
            return;
        }

        // Group names never reach the API; they are saved locally and the screen closes at once.
        if (mMode == MODE_GROUP) {
            mQuickReplyManager.saveGroup(mGroupId, content);
            setResult(RESULT_OK);
            finish();
            return;
        }

        String groupName = getApiGroupName();
        // Only a positive server id updates the existing remote reply; the local copy under
        // mReplyId is rewritten only after the server confirms.
        if (mReplyServerId > 0) {
            QuickReplyApiManager.getInstance().update(mReplyServerId, groupName, content,
                    new QuickReplyApiManager.Callback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // runOnUiThread runs the local save, setResult and finish on the main
                            // thread, wherever the API callback arrives.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mQuickReplyManager.saveReply(mReplyId, mGroupId, content);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is stored locally on failure, so the user can press
                                    // save again with the same text.
                                    ToastUtil.showTextViewPrompt(getString(R.string.quick_reply_sync_failed));
                                }
                            });
                        }
                    });
            return;
        }

        // Without a server id the reply is created remotely first, and the local save below
        // updates the reply under mReplyId, or adds one when there is none yet.
        QuickReplyApiManager.getInstance().create(groupName, content,
                new QuickReplyApiManager.Callback<QuickReply>() {
                    @Override
                    public void onSuccess(final QuickReply result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QuickReply reply = mQuickReplyManager.saveReply(mReplyId, mGroupId, content);
                                // The returned server id is copied onto the local reply and stored
                                // through updateReply; if the server returns none, the reply keeps
                                // no server id and a later save takes this create path again.
                                if (result != null && result.getServerId() != null) {
                                    reply.setServerId(result.getServerId());
                                    mQuickReplyManager.updateReply(reply);
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextViewPrompt(getString(R.string.quick_reply_sync_failed));
                            }
                        });
                    }
                });
    }

    private void confirmDeleteReply() {
        // Deletion runs only when the dialog is confirmed; cancel does nothing and the screen
        // stays open.
        DialogUtils.getInstance().showDialog(this, getString(R.string.prompt),
                getString(R.string.quick_reply_delete_confirm), new CommonDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        deleteReply();
                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    private void deleteReply() {
        // Without a local id there is nothing to remove, so the call returns without changing the
        // result.
        if (TextUtils.isEmpty(mReplyId)) {
            return;
        }
        // A reply known to the server is deleted remotely first, and the local copy is removed
        // only in the success callback, so a failed request leaves both copies in place.
        if (mReplyServerId > 0) {
            QuickReplyApiManager.getInstance().delete(mReplyServerId,
                    new QuickReplyApiManager.Callback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mQuickReplyManager.deleteReply(mReplyId);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showTextViewPrompt(getString(R.string.quick_reply_sync_failed));
                                }
                            });
                        }
                    });
            return;
        }
        // A reply with no server id exists only locally, so it is removed at once with no network
        // call.
        mQuickReplyManager.deleteReply(mReplyId);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Prefers the group name from the local store and falls back to the name passed by the
     * launcher. For example, a stored group with an empty name and an extra of "Work" gives
     * "Work", and an empty string is returned when neither has a name.
     */
    private String getApiGroupName() {
        QuickReplyGroup group = mQuickReplyManager.getGroupById(mGroupId);
        if (group != null && !TextUtils.isEmpty(group.getName())) {
            return group.getName();
        }
        return !TextUtils.isEmpty(mGroupName) ? mGroupName : "";
    }
}
