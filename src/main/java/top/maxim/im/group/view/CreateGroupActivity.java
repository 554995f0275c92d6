/*
 * Screen for creating a group from a list of member IDs passed in the launching intent. A required
 * name, an optional description and invite text, and a public switch are collected into
 * group-creation options. The header's create action stays disabled until the trimmed name is
 * non-empty, and the counters show typed length against each field's cap. On success the screen
 * returns RESULT_OK, opens the new group's chat and closes; on failure it shows the error code's
 * name. The lifecycle and input overrides wrap the superclass calls in instrumentation hooks.
 */
package top.maxim.im.group.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import im.floo.floolib.BMXErrorCode;
import im.floo.floolib.BMXGroup;
import im.floo.floolib.BMXGroupService;
import im.floo.floolib.BMXMessage;
import im.floo.floolib.ListOfLongLong;

import java.util.ArrayList;

import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.GroupManager;
import top.maxim.im.common.base.BaseTitleActivity;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.common.view.Header;
import top.maxim.im.message.view.ChatBaseActivity;

@NBSInstrumented
public class CreateGroupActivity extends BaseTitleActivity {
    public static final String EXTRA_MEMBERS = "extra_members";
    /**
     * Each cap is used twice: as the field's input length filter and as the maximum shown in that
     * field's counter text.
     */
    private static final int GROUP_NAME_MAX_LENGTH = 20;
    private static final int GROUP_DESC_MAX_LENGTH = 100;

    private EditText mGroupNameEt;
    private EditText mGroupDescEt;
    private EditText mInviteMessageEt;
    private TextView mCreateTv;
    private TextView mClearGroupNameIv;
    private TextView mGroupNameCountTv;
    private TextView mGroupDescCountTv;
    private NestedScrollView mScrollView;
    private Switch mChatroomSwitch;
    /**
     * Starts empty, so buildMembers still works when the intent carries no member list.
     */
    private ArrayList<Long> mMembers = new ArrayList<>();

    public CreateGroupActivity() {
    }

    /**
     * The list goes in as a serializable extra under EXTRA_MEMBERS, which initDataFromFront reads
     * back with the same key.
     */
    public static void start(Context context, ArrayList<Long> members) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(EXTRA_MEMBERS, members);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rlContainer) {
        Header.Builder builder = new Header.Builder(this, rlContainer);
        builder.setBackIcon(R.drawable.close, v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });
        builder.setTitle(R.string.create_new_group);
        builder.setRightText(R.string.create, v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            createGroup();
            NBSActionInstrumentation.onClickEventExit();
        });
        Header header = builder.build();
        mCreateTv = header.getRightText();
        // mGroupNameEt may still be null here, and the guard in updateCreateAction returns early
        // then; setViewListener calls it again once the fields exist, so the button state is set
        // whichever runs first.
        updateCreateAction();
        return header;
    }

    @Override
    protected View onCreateView() {
        return View.inflate(this, R.layout.activity_create_group, null);
    }

    @Override
    protected void setViewListener() {
        mScrollView = findViewById(R.id.sl_scrollview);
        mGroupNameEt = findViewById(R.id.et_group_name);
        mGroupDescEt = findViewById(R.id.et_group_desc);
        mInviteMessageEt = findViewById(R.id.et_join_message);
        mClearGroupNameIv = findViewById(R.id.iv_clear_group_name);
        mGroupNameCountTv = findViewById(R.id.tv_group_name_count);
        mGroupDescCountTv = findViewById(R.id.tv_group_desc_count);
        mChatroomSwitch = findViewById(R.id.group_public);

        // Because input is capped, the counters can never show more than the maximum, e.g. at most
        // "20" of 20 for the name.
        mGroupNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GROUP_NAME_MAX_LENGTH)});
        mGroupDescEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GROUP_DESC_MAX_LENGTH)});
        mGroupNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateCreateAction();
                updateNameCount(s.length());
                // The clear icon uses the untrimmed length, so a name of only spaces shows the
                // icon while the create action stays disabled.
                mClearGroupNameIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mGroupDescEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDescCount(s.length());
            }
        });
        // Scroll the focused input into view once the keyboard has had time to open
        View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
            if (hasFocus) {
                view.postDelayed(() -> {
                    // The scroll target is the field's top within its parent; the value is read
                    // inside the delayed task, after layout may have shifted.
                    int viewTop = view.getTop();
                    mScrollView.smoothScrollTo(0, viewTop);
                }, 250);
            }
        };
        mGroupNameEt.setOnFocusChangeListener(focusChangeListener);
        mGroupDescEt.setOnFocusChangeListener(focusChangeListener);
        mInviteMessageEt.setOnFocusChangeListener(focusChangeListener);
        mClearGroupNameIv.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            mGroupNameEt.setText("");
            NBSActionInstrumentation.onClickEventExit();
        });

        // The watchers only fire on changes, so the counters and create state are initialised here
        // for the empty fields.
        updateNameCount(0);
        updateDescCount(0);
        updateCreateAction();
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        if (intent == null) {
            return;
        }
        // If the extra is absent, mMembers keeps its empty default; a present list replaces it
        // as-is.
        ArrayList<Long> members = (ArrayList<Long>) intent.getSerializableExtra(EXTRA_MEMBERS);
        if (members != null) {
            mMembers = members;
        }
    }

    private void createGroup() {
        // The name is checked again here, after trimming, so a whitespace-only name is rejected
        // with a prompt and no request is sent.
        String groupName = mGroupNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            ToastUtil.showTextViewPrompt(getString(R.string.group_name_cannot_be_empty));
            return;
        }
        String groupDesc = mGroupDescEt.getText().toString().trim();
        String inviteMessage = mInviteMessageEt.getText().toString().trim();
        boolean isPublic = mChatroomSwitch.isChecked();
        // The public switch's single state is passed for both boolean arguments.
        BMXGroupService.CreateGroupOptions options = new BMXGroupService.CreateGroupOptions(groupName, groupDesc, isPublic, isPublic);
        options.setMMessage(inviteMessage);
        options.setMMembers(buildMembers());
        // The loading dialog is dismissed first in the callback, on both the success and the
        // failure path.
        showLoadingDialog(true);
        GroupManager.getInstance().create(options, (code, group) -> {
            dismissLoadingDialog();
            if (BaseManager.bmxFinish(code)) {
                // The result is set before finish so the calling screen receives RESULT_OK; the
                // chat is opened with the created group's ID.
                setResult(Activity.RESULT_OK);
                ChatBaseActivity.startChatActivity(CreateGroupActivity.this, BMXMessage.MessageType.Group, group.groupId());
                finish();
            } else {
                // Shows the error code's enum name, or the generic failure string when the
                // callback gives no code.
                ToastUtil.showTextViewPrompt(code != null ? code.name() : getString(R.string.create_group_failed));
            }
        });
    }

    /**
     * Copies the IDs into the native list type the options expect, skipping null entries; with no
     * members the list is empty.
     */
    private ListOfLongLong buildMembers() {
        ListOfLongLong members = new ListOfLongLong();
        for (Long memberId : mMembers) {
            if (memberId != null) {
                members.add(memberId);
            }
        }
        return members;
    }

    private void updateCreateAction() {
        if (mCreateTv == null || mGroupNameEt == null) {
            return;
        }
        // Enabled only when the trimmed name has text; the colour switches between white and grey
        // to match.
        boolean enabled = !TextUtils.isEmpty(mGroupNameEt.getText().toString().trim());
        mCreateTv.setEnabled(enabled);
        mCreateTv.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.cCCCCCC));
    }

    private void updateNameCount(int length) {
        // Fills the character_count string with the current length and the cap, e.g. 7 typed name
        // characters give the arguments 7 and 20.
        mGroupNameCountTv.setText(getString(R.string.character_count, length, GROUP_NAME_MAX_LENGTH));
    }

    private void updateDescCount(int length) {
        mGroupDescCountTv.setText(getString(R.string.character_count, length, GROUP_DESC_MAX_LENGTH));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each override here and below forwards to instrumentation before or around the superclass
        // call; onStop reports before super, the others bracket it with begin and end calls.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Gives empty bodies for the two earlier callbacks so each watcher above only implements
     * afterTextChanged.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
