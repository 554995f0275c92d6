/*
 * Shows and edits the signed-in user's profile extras: public info, private info, the add-friend
 * authentication mode, and the authentication question with its answer. onCreateView builds every
 * row in code under ll_setting. initDataForActivity fetches the profile through UserManager and
 * initUser binds it to those rows. Row clicks open dialogs whose confirm handlers call setUserInfo
 * or setAuthQuestion, which save through UserManager and, on success, update the same views
 * directly instead of reloading. Dialog titles and option labels double as dispatch keys:
 * setUserInfo decides what to save by comparing them with string resources, so labels and logic
 * must stay in step.
 */
package top.maxim.im.login.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import im.floo.BMXCallBack;
import im.floo.floolib.BMXErrorCode;
import im.floo.floolib.BMXUserProfile;

import java.util.Timer;
import java.util.TimerTask;

import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.UserManager;
import top.maxim.im.common.base.BaseTitleActivity;
import top.maxim.im.common.utils.ScreenUtils;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.common.utils.dialog.CommonCustomDialog;
import top.maxim.im.common.utils.dialog.CommonEditDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;
import top.maxim.im.common.view.Header;
import top.maxim.im.common.view.ItemLine;
import top.maxim.im.common.view.ItemLineArrow;

@NBSInstrumented
public class MorePersonalSettingActivity extends BaseTitleActivity {
    /**
     * Text size in dp for the public and private content rows only; the question and answer rows
     * and the dialog options use 15 dp.
     */
    private static final int INFO_CONTENT_TEXT_SIZE_DP = 13;

    /**
     * The two content TextViews and the divider lines under them start hidden. initUser and
     * setUserInfo show both only when the matching text is non-empty, so a view and its line must
     * always be toggled together.
     */
    private ItemLineArrow.Builder mSetPublic;
    private ItemLineArrow.Builder mSetPrivate;
    private View mLinePublic;
    private View mLinePrivate;
    private TextView mTvPublic;
    private TextView mTvPrivate;

    /**
     * mLlAuthQuestion holds the set-question row and the question and answer texts, so one
     * visibility switch in bindAddFriendAuth shows or hides them all.
     */
    private ItemLineArrow.Builder mSetAddFriendAuthMode;
    private LinearLayout mLlAuthQuestion;
    private ItemLineArrow.Builder mSetAddFriendQuestion;
    private TextView mTvQuestion;
    private TextView mTvAnswer;

    /**
     * Passes no extras, because the screen fetches all of its data itself in initDataForActivity.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MorePersonalSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout parent) {
        Header.Builder builder = new Header.Builder(this, parent);
        builder.setTitle(R.string.personal_information);
        // The enter and exit calls bracket the click for instrumentation; finish runs between
        // them.
        builder.setBackIcon(R.mipmap.f_back, v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        // The null checks let this layout leave out the status-bar mask or the gender icon; either
        // one is hidden if present.
        View view = View.inflate(this, R.layout.activity_more_personal_setting, null);
        LinearLayout llSetting = view.findViewById(R.id.ll_setting);

        View maskStatus = view.findViewById(R.id.mask_status_bar);
        ImageView ivGender = view.findViewById(R.id.iv_gender);
        if (maskStatus != null) {
            maskStatus.setVisibility(View.GONE);
        }
        if(ivGender != null) {
            ivGender.setVisibility(View.GONE);
        }

        // The lambda reads mTvPublic and mTvPrivate when the row is tapped, not when it is built,
        // so it works even though those views are created further down. The clicked label goes
        // first to the prefill resolver, followed by both labels and both current texts.
        mSetPublic = new ItemLineArrow.Builder(this)
                .setStartContent(getString(R.string.public_label))
                .setOnItemClickListener(arrow -> showSettingDialog(getString(R.string.public_label),
                        InfoDialogPrefillResolver.resolve(
                                getString(R.string.public_label),
                                getString(R.string.public_label),
                                getString(R.string.private_label),
                                mTvPublic.getText().toString(),
                                mTvPrivate.getText().toString())));
        // Views are appended in order: row, divider, content text, divider. This sequence sets the
        // on-screen order, so inserting rows means keeping it.
        llSetting.addView(mSetPublic.build());
        addLineView(llSetting);

        mTvPublic = new TextView(this);
        LinearLayout.LayoutParams textParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvPublic.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        mTvPublic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INFO_CONTENT_TEXT_SIZE_DP);
        mTvPublic.setTextColor(getResources().getColor(R.color.color_262626));
        mTvPublic.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        mTvPublic.setLayoutParams(textParams);
        mTvPublic.setVisibility(View.GONE);
        llSetting.addView(mTvPublic);
        // The divider under the content text is kept in a field so it can be hidden and shown
        // together with the text.
        mLinePublic = addLineView(llSetting);
        mLinePublic.setVisibility(View.GONE);

        // Built the same way as the public row, but the private label is passed first to the
        // resolver and becomes the dialog title.
        mSetPrivate = new ItemLineArrow.Builder(this)
                .setStartContent(getString(R.string.private_label))
                .setOnItemClickListener(arrow -> showSettingDialog(getString(R.string.private_label),
                        InfoDialogPrefillResolver.resolve(
                                getString(R.string.private_label),
                                getString(R.string.public_label),
                                getString(R.string.private_label),
                                mTvPublic.getText().toString(),
                                mTvPrivate.getText().toString())));
        llSetting.addView(mSetPrivate.build());
        addLineView(llSetting);

        mTvPrivate = new TextView(this);
        LinearLayout.LayoutParams textPrivateParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvPrivate.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        mTvPrivate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INFO_CONTENT_TEXT_SIZE_DP);
        mTvPrivate.setTextColor(getResources().getColor(R.color.color_262626));
        mTvPrivate.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        mTvPrivate.setLayoutParams(textPrivateParams);
        mTvPrivate.setVisibility(View.GONE);
        llSetting.addView(mTvPrivate);
        mLinePrivate = addLineView(llSetting);
        mLinePrivate.setVisibility(View.GONE);

        // Tapping opens the four-option picker; the current mode is shown as end content by
        // bindAddFriendAuth.
        mSetAddFriendAuthMode = new ItemLineArrow.Builder(this)
                .setStartContent(getString(R.string.add_friend_authentication))
                .setOnItemClickListener(arrow -> showSetAddFriendAuthMode());
        llSetting.addView(mSetAddFriendAuthMode.build());
        addLineView(llSetting);

        // The container must exist before buildAuthQuestion runs, because that method adds all its
        // children to mLlAuthQuestion.
        mLlAuthQuestion = new LinearLayout(this);
        mLlAuthQuestion.setOrientation(LinearLayout.VERTICAL);
        llSetting.addView(mLlAuthQuestion, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buildAuthQuestion();

        return view;
    }

    /**
     * Builds a divider indented 15 dp, adds it to parent, and returns it so callers may keep it
     * for later visibility changes.
     */
    private View addLineView(ViewGroup parent) {
        View lineView = new ItemLine.Builder(this, parent)
                .setMarginLeft(ScreenUtils.dp2px(15f))
                .build();
        parent.addView(lineView);
        return lineView;
    }

    /**
     * Adds the row, a divider, the question text, a divider and the answer text, with no divider
     * after the answer. These children are never hidden one by one; only the container's
     * visibility changes.
     */
    private void buildAuthQuestion() {
        mSetAddFriendQuestion = new ItemLineArrow.Builder(this)
                .setStartContent(getString(R.string.set_question))
                .setOnItemClickListener(arrow -> showSetAddFriendQuestion());
        mLlAuthQuestion.addView(mSetAddFriendQuestion.build());
        addLineView(mLlAuthQuestion);

        mTvQuestion = new TextView(this);
        LinearLayout.LayoutParams textParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvQuestion.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        mTvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        mTvQuestion.setTextColor(getResources().getColor(R.color.color_262626));
        mTvQuestion.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        mTvQuestion.setLayoutParams(textParams);
        mLlAuthQuestion.addView(mTvQuestion);
        addLineView(mLlAuthQuestion);

        mTvAnswer = new TextView(this);
        LinearLayout.LayoutParams textAnswerParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvAnswer.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        mTvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        mTvAnswer.setTextColor(getResources().getColor(R.color.color_262626));
        mTvAnswer.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        mTvAnswer.setLayoutParams(textAnswerParams);
        mLlAuthQuestion.addView(mTvAnswer);
    }

    /**
     * Loads the profile twice: at once with isRefresh false, then 200 ms later with isRefresh true
     * from the Timer's thread. Each successful callback rebinds every view, so the later result
     * overwrites the earlier one.
     */
    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        initData(false);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                initData(true);
            }
        }, 200);
    }

    /**
     * Binds only when bmxFinish accepts the code and the profile is non-null; otherwise the views
     * keep their state and no error is shown.
     */
    private void initData(boolean isRefresh) {
        UserManager.getInstance().getProfile(isRefresh, (responseCode, value) -> {
            if (BaseManager.bmxFinish(responseCode) && value != null) {
                initUser(value);
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or "" value hides the text and its divider
     * and leaves the old text in place.
     */
    private void initUser(BMXUserProfile user) {
        String publicInfo = user.publicInfo();
        if (TextUtils.isEmpty(publicInfo)) {
            mTvPublic.setVisibility(View.GONE);
            mLinePublic.setVisibility(View.GONE);
        } else {
            mTvPublic.setVisibility(View.VISIBLE);
            mLinePublic.setVisibility(View.VISIBLE);
            mTvPublic.setText(publicInfo);
        }
        String privateInfo = user.privateInfo();
        if (TextUtils.isEmpty(privateInfo)) {
            mTvPrivate.setVisibility(View.GONE);
            mLinePrivate.setVisibility(View.GONE);
        } else {
            mTvPrivate.setVisibility(View.VISIBLE);
            mLinePrivate.setVisibility(View.VISIBLE);
            mTvPrivate.setText(privateInfo);
        }

        // add Friend Auth Mode
        bindAddFriendAuth("", user.addFriendAuthMode());

        // Auth Question
        bindAddFriendAuthQuestion(user.authQuestion());
    }

    /**
     * A non-empty content wins over mode for the end text. For example, initUser passes "" with
     * NeedApproval, which shows the need_verification label and hides the question group.
     * setUserInfo passes the answer_auth_question label with a null mode, which shows that label
     * and the group.
     */
    private void bindAddFriendAuth(String content, BMXUserProfile.AddFriendAuthMode mode) {
        mSetAddFriendAuthMode.setEndContent(TextUtils.isEmpty(content) ? getAddFriendAuthContent(mode) : content);
        if (TextUtils.equals(content, getString(R.string.answer_auth_question)) || mode == BMXUserProfile.AddFriendAuthMode.AnswerQuestion) {
            mLlAuthQuestion.setVisibility(View.VISIBLE);
        } else {
            mLlAuthQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * A null authQuestion yields empty strings, so both rows still show their format prefixes with
     * nothing after them.
     */
    private void bindAddFriendAuthQuestion(BMXUserProfile.AuthQuestion authQuestion) {
        String question = authQuestion != null ? authQuestion.getMQuestion() : "";
        String answer = authQuestion != null ? authQuestion.getMAnswer() : "";
        mTvQuestion.setText(getString(R.string.question_format) + question);
        mTvAnswer.setText(getString(R.string.answer_format) + answer);
    }

    /**
     * Maps each of the four known modes to its option label; null or any other value gives "", so
     * the row's end content is blank.
     */
    private String getAddFriendAuthContent(BMXUserProfile.AddFriendAuthMode mode) {
        if (mode == null) return "";
        if (mode == BMXUserProfile.AddFriendAuthMode.Open) {
            return getString(R.string.allow_all);
        } else if (mode == BMXUserProfile.AddFriendAuthMode.NeedApproval) {
            return getString(R.string.need_verification);
        } else if (mode == BMXUserProfile.AddFriendAuthMode.AnswerQuestion) {
            return getString(R.string.answer_auth_question);
        } else if (mode == BMXUserProfile.AddFriendAuthMode.RejectAll) {
            return getString(R.string.reject_all);
        }
        return "";
    }

    /**
     * 显示修改信息的弹框
     */
    private void showSettingDialog(String title, String content) {
        // The title is also the key setUserInfo uses to choose the field to save, so it must equal
        // the public_label or private_label string exactly. Cancel does nothing.
        DialogUtils.getInstance().showEditDialog(MorePersonalSettingActivity.this, title, content,
                getString(R.string.ensure), getString(R.string.cancel), new CommonEditDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener(String content) {
                        setUserInfo(title, content);
                    }
                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    /**
     * Empty content is dropped only for the auth-mode title, which covers confirming the picker
     * without a tap. Public and private info may be saved empty, which clears them and hides their
     * text.
     */
    private void setUserInfo(String title, String content) {
        if (TextUtils.equals(title, getString(R.string.add_friend_authentication))
                && TextUtils.isEmpty(content)) {
            return;
        }
        // Each branch that sends a request relies on the listener to dismiss this dialog. The auth
        // branch dismisses it itself when no label matches.
        showLoadingDialog(true);
        // Shared by all three saves. On failure it toasts the response code name, or unknown_error
        // if the code is null, and leaves the views as they were. On success it updates only the
        // views for this title from the submitted content, with no refetch.
        BMXCallBack listener = (responseCode) -> {
            dismissLoadingDialog();
            if (!BaseManager.bmxFinish(responseCode)) {
                ToastUtil.showTextViewPrompt(responseCode != null ? responseCode.name() : getString(R.string.unknown_error));
                return;
            }
            if (TextUtils.equals(title, getString(R.string.public_label))) {
                boolean isEmpty = TextUtils.isEmpty(content);
                mTvPublic.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mLinePublic.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mTvPublic.setText(TextUtils.isEmpty(content) ? "" : content);
            } else if (TextUtils.equals(title, getString(R.string.private_label))) {
                boolean isEmpty = TextUtils.isEmpty(content);
                mTvPrivate.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mLinePrivate.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mTvPrivate.setText(TextUtils.isEmpty(content) ? "" : content);
            } else if (TextUtils.equals(title, getString(R.string.add_friend_authentication))) {
                // Passing the label with a null mode makes bindAddFriendAuth show the chosen
                // label, and show the question group only when that label is answer_auth_question.
                bindAddFriendAuth(content, null);
            }
        };

        // The save method is chosen from the title; the listener then uses the same title to
        // choose which views to update.
        if (TextUtils.equals(title, getString(R.string.public_label))) {
            UserManager.getInstance().setPublicInfo(content, listener);
        } else if (TextUtils.equals(title, getString(R.string.private_label))) {
            UserManager.getInstance().setPrivateInfo(content, listener);
        } else if (TextUtils.equals(title, getString(R.string.add_friend_authentication))) {
            // Reverses getAddFriendAuthContent: each option label maps back to its mode, and an
            // unrecognised label leaves null, so no request is sent.
            BMXUserProfile.AddFriendAuthMode addFriendAuthMode = null;
            if (TextUtils.equals(content, getString(R.string.allow_all))) {
                addFriendAuthMode = BMXUserProfile.AddFriendAuthMode.Open;
            } else if (TextUtils.equals(content, getString(R.string.need_verification))) {
                addFriendAuthMode = BMXUserProfile.AddFriendAuthMode.NeedApproval;
            } else if (TextUtils.equals(content, getString(R.string.answer_auth_question))) {
                addFriendAuthMode = BMXUserProfile.AddFriendAuthMode.AnswerQuestion;
            } else if (TextUtils.equals(content, getString(R.string.reject_all))) {
                addFriendAuthMode = BMXUserProfile.AddFriendAuthMode.RejectAll;
            }
            if (addFriendAuthMode != null) {
                UserManager.getInstance().setAddFriendAuthMode(addFriendAuthMode, listener);
            } else {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Builds four option TextViews inside a vertical container. The choice is kept in a
     * one-element array so the click lambdas can write it. It starts null, and no option is
     * preselected from the current mode, so confirming without a tap sends null, which setUserInfo
     * discards.
     */
    private void showSetAddFriendAuthMode() {
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final String[] addFriendAuth = {
                getString(R.string.allow_all),
                getString(R.string.need_verification),
                getString(R.string.answer_auth_question),
                getString(R.string.reject_all)};
        final String[] selectContent = new String[1];
        for (String content : addFriendAuth) {
            TextView tv = new TextView(this);
            tv.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            tv.setTextColor(getResources().getColor(R.color.color_262626));
            tv.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            tv.setText(content);
            tv.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                selectContent[0] = content;
                // Recolours every child, turning the tapped option red and resetting the others to
                // the default colour. The cast holds because only these option TextViews are ever
                // added to parent.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    TextView child = (TextView) parent.getChildAt(i);
                    if (TextUtils.equals(child.getText().toString(), content)) {
                        child.setTextColor(Color.RED);
                    } else {
                        child.setTextColor(getResources().getColor(R.color.color_262626));
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            parent.addView(tv, params);
        }
        DialogUtils.getInstance().showCustomDialog(this, parent,
                getString(R.string.add_friend_authentication), getString(R.string.ensure), getString(R.string.cancel),
                new CommonCustomDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        // Sends the chosen label, not a mode; setUserInfo converts it back to an
                        // AddFriendAuthMode.
                        setUserInfo(getString(R.string.add_friend_authentication), selectContent[0]);
                    }
                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    /**
     * Both values must be non-empty; otherwise a tip is shown and no request is made. On success
     * the locally built AuthQuestion is bound, rather than a refetched profile. On failure the
     * code name is toasted and the rows keep their old text.
     */
    private void setAuthQuestion(String question, String answer) {
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
            ToastUtil.showTextViewPrompt(getString(R.string.answer_add_friend_tips));
            return;
        }
        showLoadingDialog(true);
        BMXUserProfile.AuthQuestion authQuestion = new BMXUserProfile.AuthQuestion();
        authQuestion.setMQuestion(question);
        authQuestion.setMAnswer(answer);
        UserManager.getInstance().setAuthQuestion(authQuestion, (responseCode) -> {
            dismissLoadingDialog();
            if (BaseManager.bmxFinish(responseCode)) {
                bindAddFriendAuthQuestion(authQuestion);
            } else {
                ToastUtil.showTextViewPrompt(responseCode != null ? responseCode.name() : getString(R.string.unknown_error));
            }
        });
    }

    /**
     * Builds a dialog with a label and an input for the question, then the same for the answer.
     * The inputs start empty rather than prefilled with the current question, and the dialog
     * reuses the add_friend_authentication title.
     */
    private void showSetAddFriendQuestion() {
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins apply to the two EditTexts only; the labels use the plain params.
        lp.setMargins(ScreenUtils.dp2px(10f), ScreenUtils.dp2px(5f), ScreenUtils.dp2px(10f), ScreenUtils.dp2px(5f));

        TextView tvQuestionTerm = new TextView(this);
        tvQuestionTerm.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        tvQuestionTerm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tvQuestionTerm.setTextColor(getResources().getColor(R.color.color_262626));
        tvQuestionTerm.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tvQuestionTerm.setText(getString(R.string.question_term));
        parent.addView(tvQuestionTerm, params);

        EditText editQuestion = new EditText(this);
        editQuestion.setBackgroundResource(R.drawable.edit_radius_5_gray);
        editQuestion.setPadding(ScreenUtils.dp2px(5f), 0, ScreenUtils.dp2px(5f), 0);
        editQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editQuestion.setTextColor(getResources().getColor(R.color.color_262626));
        editQuestion.setMinHeight(ScreenUtils.dp2px(40f));
        parent.addView(editQuestion, lp);

        TextView tvAnswerTerm = new TextView(this);
        tvAnswerTerm.setPadding(ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f), ScreenUtils.dp2px(15f));
        tvAnswerTerm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tvAnswerTerm.setTextColor(getResources().getColor(R.color.color_262626));
        tvAnswerTerm.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tvAnswerTerm.setText(getString(R.string.answer_term));
        parent.addView(tvAnswerTerm, params);

        EditText editAnswer = new EditText(this);
        editAnswer.setBackgroundResource(R.drawable.edit_radius_5_gray);
        editAnswer.setPadding(ScreenUtils.dp2px(5f), 0, ScreenUtils.dp2px(5f), 0);
        editAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editAnswer.setTextColor(getResources().getColor(R.color.color_262626));
        editAnswer.setMinHeight(ScreenUtils.dp2px(40f));
        parent.addView(editAnswer, lp);

        DialogUtils.getInstance().showCustomDialog(this, parent, getString(R.string.add_friend_authentication),
                getString(R.string.ensure), getString(R.string.cancel), new CommonCustomDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        // Trimming makes whitespace-only input count as empty in setAuthQuestion's
                        // check.
                        String question = editQuestion.getEditableText().toString().trim();
                        String answer = editAnswer.getEditableText().toString().trim();
                        setAuthQuestion(question, answer);
                    }
                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is reported to instrumentation first, and normal dispatch still decides the
        // return value.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Begin and end markers bracket super.onCreate so its duration is recorded; the base
        // class's setup runs between them.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the key code; key handling is left entirely to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start below follow the same pattern: begin marker, superclass call,
        // end marker.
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
        // Stop records a single marker before the superclass call rather than a begin and end
        // pair.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
