/*
 * Builds the home screen in code: a column of entry buttons above a container that fills the rest
 * of the height. The web entry exists only when the "custom_page" config value passes
 * WebPageConfig.isWebTabEnabled, and tapping it swaps a WebFragment into that container. onCreate
 * loads the roster once and appends one chat button per member id. The create-group entry loads
 * the roster again and hands the ids to CreateGroupActivity. mFirstFetch makes the first roster
 * load, the one started from onCreate, the only call that passes true to
 * ContactRosterLoadStrategy.
 */
package top.maxim.im.contact.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import im.floo.floolib.BMXMessage;
import im.floo.floolib.ListOfLongLong;
import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.RosterManager;
import top.maxim.im.common.utils.CommonUtils;
import top.maxim.im.group.view.CreateGroupActivity;
import top.maxim.im.login.view.MorePersonalSettingActivity;
import top.maxim.im.login.view.PushNotificationSettingActivity;
import top.maxim.im.message.view.ChatBaseActivity;

/**
 * Home: the web tab (when configured), settings, create group and a chat with each roster member.
 */
public class HomeActivity extends Activity {

    private static final String WEB_PAGE_CONFIG_KEY = "custom_page";

    private LinearLayout mEntries;

    /**
     * Cleared on the first loadRoster call. Since onCreate makes that call, every tap on create
     * group passes false.
     */
    private boolean mFirstFetch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mEntries = new LinearLayout(this);
        mEntries.setOrientation(LinearLayout.VERTICAL);
        FrameLayout webContainer = new FrameLayout(this);
        // The container needs this id so the fragment transaction can find it.
        webContainer.setId(R.id.home_web_container);
        layout.addView(mEntries);
        layout.addView(webContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (WebPageConfig.isWebTabEnabled(CommonUtils.getAppConfigString(WEB_PAGE_CONFIG_KEY))) {
            // replace, rather than add, keeps repeated taps from stacking several WebFragment
            // instances in the container.
            addEntry(R.string.home_web, v -> getFragmentManager().beginTransaction()
                    .replace(R.id.home_web_container, new WebFragment()).commit());
        }
        addEntry(R.string.home_personal_settings, v -> MorePersonalSettingActivity.open(this));
        addEntry(R.string.home_push_settings, v -> PushNotificationSettingActivity.open(this));
        addEntry(R.string.home_create_group, v -> loadRoster(true));
        loadRoster(false);
    }

    private void addEntry(int textId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(listener);
        mEntries.addView(button);
    }

    private void loadRoster(boolean createGroup) {
        boolean forceRefresh = ContactRosterLoadStrategy.shouldForceFirstDetailRequest(mFirstFetch);
        mFirstFetch = false;
        RosterManager.getInstance().get(forceRefresh, (code, ids) -> {
            // A failed code or a null id list ends the load silently, with no message and no chat
            // buttons.
            if (!BaseManager.bmxFinish(code) || ids == null) {
                return;
            }
            ArrayList<Long> members = new ArrayList<>();
            // The ids are copied out of the library's ListOfLongLong into an ArrayList, which is
            // what CreateGroupActivity.start receives here.
            for (int i = 0; i < ids.size(); i++) {
                members.add(ids.get(i));
            }
            if (createGroup) {
                CreateGroupActivity.start(this, members);
                return;
            }
            // Only the onCreate call reaches this loop, so the chat buttons are added once, below
            // the fixed entries.
            for (final long id : members) {
                Button chat = new Button(this);
                chat.setText(getString(R.string.home_chat_with, String.valueOf(id)));
                chat.setOnClickListener(v -> ChatBaseActivity.startChatActivity(this,
                        BMXMessage.MessageType.Single, id));
                mEntries.addView(chat);
            }
        });
    }
}
