/*
 * Lets the user switch push notifications, notification sound, vibration and message detail on or
 * off, and set the name shown in notifications. onCreateView builds every row in code and keeps
 * each row's Builder in a field. loadProfile fetches the user profile on data init and on every
 * resume, and bindPushSetting copies its message settings onto the rows. Each toggle shows a
 * loading dialog and sends the new value through UserManager; on failure it toasts the error and
 * flips the switch back. The sound and vibration rows are shown only while push is enabled.
 */
package top.maxim.im.login.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import im.floo.floolib.BMXErrorCode;
import im.floo.floolib.BMXUserProfile;

import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.UserManager;
import top.maxim.im.common.base.BaseTitleActivity;
import top.maxim.im.common.utils.ScreenUtils;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.common.utils.dialog.CommonEditDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;
import top.maxim.im.common.view.Header;
import top.maxim.im.common.view.ItemLine;
import top.maxim.im.common.view.ItemLineArrow;
import top.maxim.im.common.view.ItemLineSwitch;

@NBSInstrumented
public class PushNotificationSettingActivity extends BaseTitleActivity {

    /**
     * The Builders are kept, not just their views, because later code sets check status and end
     * text through them.
     */
    private ItemLineSwitch.Builder mSettingPush;
    private ItemLineSwitch.Builder mPushDetail;
    private ItemLineArrow.Builder mPushName;

    private TextView mInAppNotification;
    /**
     * The built views of the sound and vibrate rows are kept separately so they can be hidden or
     * shown as push is turned off or on.
     */
    private View mPushVibrateView;
    private ItemLineSwitch.Builder mPushVibrate;
    private View mPushSoundView;
    private ItemLineSwitch.Builder mPushSound;

    public static void open(Context context){
        // No extras are passed, because the screen reads all its state from the user profile.
        Intent intent = new Intent(context,PushNotificationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {

        Header.Builder builder = new Header.Builder(this, headerLayout);
        builder.setTitle(R.string.PushNotificationSetting);
        builder.setBackIcon(R.drawable.icon_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View contentView = View.inflate(this, R.layout.activity_push_notification_setting, null);
        LinearLayout mainLayout = contentView.findViewById(R.id.setting_main_layout);
        // Each switch listener sends its change to the server at once; there is no separate save
        // step.
        mSettingPush = new ItemLineSwitch.Builder(this).setLeftText(
                getString(R.string.push_setting))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemSwitchListener() {
                    @Override
                    public void onChecked(View view, boolean isChecked) {
                        setPushEnable(isChecked);
                    }
                });
        mainLayout.addView(mSettingPush.build());

        // in-app notification
        mInAppNotification = new TextView(this);
        mInAppNotification.setPadding(ScreenUtils.dp2px(15), ScreenUtils.dp2px(5),
                ScreenUtils.dp2px(15), ScreenUtils.dp2px(5));
        mInAppNotification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mInAppNotification.setTextColor(getResources().getColor(R.color.color_h_gray));
        mInAppNotification.setText(getString(R.string.in_app_notification));
        mainLayout.addView(mInAppNotification);

        // push sound
        mPushSound = new ItemLineSwitch.Builder(this)
                .setLeftText(getString(R.string.push_sound_setting))
                .setMarginTop(1)
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemSwitchListener() {
                    @Override
                    public void onChecked(View view, boolean isChecked) {
                        setPushSoundEnable(isChecked);
                    }
                });
        // Built once and stored so that bindPushSetting and setPushEnable can change its
        // visibility.
        mPushSoundView = mPushSound.build();
        mainLayout.addView(mPushSoundView);

        // line
        mainLayout.addView(new ItemLine.Builder(this, mainLayout)
                .setMarginLeft(ScreenUtils.dp2px(15))
                .build());

        // push vibrate
        mPushVibrate = new ItemLineSwitch.Builder(this)
                .setLeftText(getString(R.string.push_vibrate_setting))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemSwitchListener() {
                    @Override
                    public void onChecked(View view, boolean isChecked) {
                        setPushVibrateEnable(isChecked);
                    }
                });
        mPushVibrateView = mPushVibrate.build();
        mainLayout.addView(mPushVibrateView);

        // notification detail
        mPushDetail = new ItemLineSwitch.Builder(this)
                .setLeftText(getString(R.string.push_detail_setting))
                .setMarginTop(ScreenUtils.dp2px(20))
                .setOnItemSwitchListener(new ItemLineSwitch.OnItemSwitchListener() {
                    @Override
                    public void onChecked(View view, boolean isChecked) {
                        setPushDetailEnable(isChecked);
                    }
                });
        mainLayout.addView(mPushDetail.build());

        // line
        mainLayout.addView(new ItemLine.Builder(this, mainLayout)
                .setMarginLeft(ScreenUtils.dp2px(15))
                .build());

        // push name
        mPushName = new ItemLineArrow.Builder(this)
                .setStartContent(getString(R.string.notification_display_name_setting))
                .setOnItemClickListener(v -> showPushNameDialog());
        mainLayout.addView(mPushName.build());

        return contentView;
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        // The profile is loaded here and again in onResume, so the switches match the stored
        // profile whenever the screen comes back to the front.
        loadProfile();
    }

    @Override
    protected void onResume() {
        // The begin and end calls bracket super.onResume and the reload, so the instrumentation
        // agent times the whole resume.
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        loadProfile();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are reported to the gesture instrumentation before normal dispatch.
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

    private void loadProfile() {
        // A failed call or a null profile is ignored and the rows keep their current state. On
        // success the profile is bound to the rows.
        UserManager.getInstance().getProfile(false, (code, profile) -> {
            if (!BaseManager.bmxFinish(code) || profile == null) {
                return;
            }
            bindPushSetting(profile);
        });
    }

    private void bindPushSetting(BMXUserProfile profile) {
        // A missing message setting counts as all options off: push, detail, sound and vibrate all
        // become false, so the sound and vibrate rows are hidden.
        BMXUserProfile.MessageSetting setting = profile.messageSetting();
        boolean pushEnabled = setting != null && setting.getMPushEnabled();
        boolean detailEnabled = setting != null && setting.getMPushDetail();
        boolean soundEnabled = setting != null && setting.getMNotificationSound();
        boolean vibrateEnabled = setting != null && setting.getMNotificationVibrate();
        mSettingPush.setCheckStatus(pushEnabled);
        mPushDetail.setCheckStatus(detailEnabled);
        // Sound and vibrate check states are refreshed only when push is on. While hidden, they
        // keep the state they last had.
        if (pushEnabled) {
            mPushSoundView.setVisibility(View.VISIBLE);
            mPushVibrateView.setVisibility(View.VISIBLE);
            mPushSound.setCheckStatus(soundEnabled);
            mPushVibrate.setCheckStatus(vibrateEnabled);
        } else {
            mPushSoundView.setVisibility(View.GONE);
            mPushVibrateView.setVisibility(View.GONE);
        }
        // A null or empty nickname shows an empty end text.
        String endText = setting != null && !TextUtils.isEmpty(setting.getMPushNickname())
                ? setting.getMPushNickname() : "";
        mPushName.setEndContent(endText);
    }

    /**
     * The switch already shows the new state when this runs. On success only the visibility of the
     * sound and vibrate rows changes. On failure the switch is set back; for example, turning push
     * off with a failing call gives enable=false and then setCheckStatus(true).
     */
    private void setPushEnable(boolean enable) {
        showLoadingDialog(true);
        UserManager.getInstance().setEnablePush(enable, code -> {
            dismissLoadingDialog();
            if (BaseManager.bmxFinish(code)) {
                if (enable) {
                    mPushSoundView.setVisibility(View.VISIBLE);
                    mPushVibrateView.setVisibility(View.VISIBLE);
                } else {
                    mPushSoundView.setVisibility(View.GONE);
                    mPushVibrateView.setVisibility(View.GONE);
                }
            } else {
                toastError(code);
                mSettingPush.setCheckStatus(!enable);
            }
        });
    }

    /**
     * Follows the setPushEnable pattern but changes no visibility. The loading dialog closes on
     * every result, and a failed call restores the previous switch state.
     */
    private void setPushDetailEnable(boolean enable) {
        showLoadingDialog(true);
        UserManager.getInstance().setEnablePushDetaile(enable, code -> {
            dismissLoadingDialog();
            if (!BaseManager.bmxFinish(code)) {
                toastError(code);
                mPushDetail.setCheckStatus(!enable);
            }
        });
    }

    /**
     * Works like setPushDetailEnable, applied to the notification sound switch.
     */
    private void setPushSoundEnable(boolean enable) {
        showLoadingDialog(true);
        UserManager.getInstance().setNotificationSound(enable, code -> {
            dismissLoadingDialog();
            if (!BaseManager.bmxFinish(code)) {
                toastError(code);
                mPushSound.setCheckStatus(!enable);
            }
        });
    }

    /**
     * Works like setPushDetailEnable, applied to the vibrate switch.
     */
    private void setPushVibrateEnable(boolean enable) {
        showLoadingDialog(true);
        UserManager.getInstance().setNotificationVibrate(enable, code -> {
            dismissLoadingDialog();
            if (!BaseManager.bmxFinish(code)) {
                toastError(code);
                mPushVibrate.setCheckStatus(!enable);
            }
        });
    }

    /**
     * The cancel handler does nothing. The confirm handler passes the typed text to setPushName as
     * it is, with no check in this class.
     */
    private void showPushNameDialog() {
        DialogUtils.getInstance().showEditDialog(this,
                getString(R.string.notification_display_name_setting),
                getString(R.string.input_notification_content_described),
                getString(R.string.cancel),
                new CommonEditDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener(String inputString) {
                        setPushName(inputString);
                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    private void setPushName(String name) {
        showLoadingDialog(true);
        UserManager.getInstance().setPushNickname(name, code -> {
            dismissLoadingDialog();
            if (BaseManager.bmxFinish(code)) {
                // The row shows the submitted name only after the server accepts it. On failure
                // the old text stays.
                mPushName.setEndContent(name);
            } else {
                toastError(code);
            }
        });
    }

    /**
     * Shows the error code's enum constant name, or a generic unknown-error string when the code
     * is null.
     */
    private void toastError(BMXErrorCode code) {
        ToastUtil.showTextViewPrompt(code != null ? code.name() : getString(R.string.unknown_error));
    }
}
