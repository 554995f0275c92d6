/*
 * Shows quick-reply groups and the replies of one selected group in two lists. Tapping a reply
 * returns its text to the calling chat screen; the screen also manages groups, replies, CSV import
 * and CSV export. Local data lives in QuickReplyManager and is mirrored to a server through
 * QuickReplyApiManager. On start the local data is shown at once and then replaced by the remote
 * list. mSelectedGroupId is the shared state that reloadData and reloadReplies keep valid after
 * every change. Editing happens in QuickReplyEditActivity, whose OK result triggers a full reload,
 * while import chains a local import, a remote fetch, deletion of every remote reply and re-upload
 * of local replies.
 */
package top.maxim.im.message.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.maxim.im.R;
import top.maxim.im.common.base.BaseTitleActivity;
import top.maxim.im.common.bean.RightMenuBean;
import top.maxim.im.common.utils.IntentUriGrantHelper;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.common.utils.dialog.CommonDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;
import top.maxim.im.common.view.Header;
import top.maxim.im.common.view.RightMenuPopWindow;
import top.maxim.im.message.adapter.QuickReplyAdapter;
import top.maxim.im.message.adapter.QuickReplyGroupAdapter;
import top.maxim.im.message.bean.QuickReply;
import top.maxim.im.message.bean.QuickReplyGroup;
import top.maxim.im.message.utils.QuickReplyApiManager;
import top.maxim.im.message.utils.QuickReplyManager;

public class QuickReplyActivity extends BaseTitleActivity {

    /**
     * Result extra key read by the caller; it is set only when a reply with non-empty content is
     * tapped, so closing the screen any other way returns no text.
     */
    public static final String EXTRA_RESULT_TEXT = "quick_reply_result_text";

    /**
     * Menu flags are matched against RightMenuBean.getFlag(); 1 to 4 make up the header menu and 5
     * to 6 the long-press group menu, so each value must stay distinct within its menu.
     */
    private static final int MENU_ADD_GROUP = 1;
    private static final int MENU_ADD_REPLY = 2;
    private static final int MENU_IMPORT = 3;
    private static final int MENU_EXPORT = 4;
    private static final int MENU_RENAME_GROUP = 5;
    private static final int MENU_DELETE_GROUP = 6;

    /**
     * Request codes checked in onActivityResult; both edit codes lead to the same full reload,
     * while the import code carries the picked file URI.
     */
    private static final int REQUEST_EDIT_GROUP = 4001;
    private static final int REQUEST_EDIT_REPLY = 4002;
    private static final int REQUEST_IMPORT_CSV = 4003;

    private RecyclerView mGroupRecyclerView;
    private RecyclerView mReplyRecyclerView;
    private View mEmptyView;
    private View mContentView;
    private View mEmptyGroupView;
    private TextView mCreateGroupView;
    private TextView mCreateReplyView;

    private QuickReplyManager mQuickReplyManager;
    private QuickReplyGroupAdapter mGroupAdapter;
    private QuickReplyAdapter mReplyAdapter;

    /**
     * Id of the group whose replies are shown; null only when no group exists, and reloadData
     * resets it to the first group whenever it points at a group that is gone.
     */
    private String mSelectedGroupId;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        Header.Builder builder = new Header.Builder(this, headerLayout);
        builder.setTitle(R.string.message_setting_quick_reply);
        builder.setBackIcon(R.drawable.lib_chat_back_arrow_dark, v -> finish());
        builder.setRightIcon(R.drawable.lib_chat_quick_reply_header_add_64, this::showActionMenu);
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View view = View.inflate(this, R.layout.activity_quick_reply, null);
        mGroupRecyclerView = view.findViewById(R.id.rv_group);
        mReplyRecyclerView = view.findViewById(R.id.rv_reply);
        mEmptyView = view.findViewById(R.id.ll_empty_reply);
        mContentView = view.findViewById(R.id.ll_reply_content);
        mEmptyGroupView = view.findViewById(R.id.ll_empty_group);
        mCreateGroupView = view.findViewById(R.id.tv_create_group);
        mCreateReplyView = view.findViewById(R.id.tv_create_reply);
        initAdapters();
        return view;
    }

    @Override
    protected void setViewListener() {
        // Tapping a group changes the selection and reloads the reply list for it, then moves the
        // adapter's highlight to match.
        mGroupAdapter.setOnItemClickListener((parent, view, position, id) -> {
            QuickReplyGroup group = mGroupAdapter.getItem(position);
            if (group == null) {
                return;
            }
            mSelectedGroupId = group.getId();
            reloadReplies();
            mGroupAdapter.setSelectedGroupId(mSelectedGroupId);
        });
        mGroupAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            QuickReplyGroup group = mGroupAdapter.getItem(position);
            // The default group gets no rename or delete menu; returning true consumes the long
            // press either way.
            if (group != null && !group.isDefault()) {
                showGroupMenu(view, group);
            }
            return true;
        });
        mReplyAdapter.setOnItemClickListener((parent, view, position, id) -> {
            QuickReply reply = mReplyAdapter.getItem(position);
            // Tapping a reply ends the screen with its text as the result; replies with empty
            // content are ignored so the caller never receives blank text.
            if (reply == null || TextUtils.isEmpty(reply.getContent())) {
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_TEXT, reply.getContent());
            setResult(RESULT_OK, data);
            finish();
        });
        mReplyAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            QuickReply reply = mReplyAdapter.getItem(position);
            if (reply == null) {
                return true;
            }
            // Long press opens the editor for this reply, passing the owning group looked up by
            // the reply's group id.
            QuickReplyEditActivity.startForReply(this,
                    mQuickReplyManager.getGroupById(reply.getGroupId()), reply, REQUEST_EDIT_REPLY);
            return true;
        });
        mCreateGroupView.setOnClickListener(v -> QuickReplyEditActivity.startForGroup(QuickReplyActivity.this, null, REQUEST_EDIT_GROUP));
        mCreateReplyView.setOnClickListener(v -> startCreateReply());
    }

    @Override
    protected void initDataForActivity() {
        // The first group is preselected before the first reload, so local data shows at once;
        // fetchRemoteData later overwrites it with the server list.
        mQuickReplyManager = QuickReplyManager.getInstance(this);
        List<QuickReplyGroup> groups = mQuickReplyManager.getGroups();
        if (!groups.isEmpty()) {
            mSelectedGroupId = groups.get(0).getId();
        }
        reloadData();
        fetchRemoteData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled editor or picker results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_EDIT_GROUP || requestCode == REQUEST_EDIT_REPLY) {
            reloadData();
        } else if (requestCode == REQUEST_IMPORT_CSV && data != null) {
            try {
                // importFromUri may throw IOException while reading; then nothing is reloaded or
                // synced and only a failure toast shows. The returned count is only passed on to
                // the success toast.
                int count = mQuickReplyManager.importFromUri(data.getData());
                reloadData();
                syncImportedReplies(count);
            } catch (IOException e) {
                ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_failed));
            }
        }
    }

    /**
     * Both lists use vertical linear layouts; setViewListener attaches listeners to these
     * adapters, so they must exist before it runs.
     */
    private void initAdapters() {
        mGroupAdapter = new QuickReplyGroupAdapter(this);
        mReplyAdapter = new QuickReplyAdapter(this);
        mGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mReplyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mGroupRecyclerView.setAdapter(mGroupAdapter);
        mReplyRecyclerView.setAdapter(mReplyAdapter);
    }

    /**
     * Rebuilds the whole screen from QuickReplyManager. Example: groups A and B with selection C,
     * which was just deleted: C is not found in the loop, so the selection becomes A. With no
     * groups the content area is hidden, the empty-group view is shown and the selection is
     * cleared.
     */
    private void reloadData() {
        List<QuickReplyGroup> groups = mQuickReplyManager.getGroups();
        boolean hasGroup = !groups.isEmpty();
        mContentView.setVisibility(hasGroup ? View.VISIBLE : View.GONE);
        mEmptyGroupView.setVisibility(hasGroup ? View.GONE : View.VISIBLE);
        mSelectedGroupId = hasGroup ? mSelectedGroupId : null;
        if (TextUtils.isEmpty(mSelectedGroupId) && !groups.isEmpty()) {
            mSelectedGroupId = groups.get(0).getId();
        }
        // Fall back to the first group when the selected one no longer exists
        boolean selectionFound = false;
        for (QuickReplyGroup group : groups) {
            if (TextUtils.equals(group.getId(), mSelectedGroupId)) {
                selectionFound = true;
                break;
            }
        }
        if (!selectionFound && !groups.isEmpty()) {
            mSelectedGroupId = groups.get(0).getId();
        }
        mGroupAdapter.replaceList(groups);
        // The per-group reply counts shown in the group list are refreshed together with the
        // groups, so they match after every edit or import.
        mGroupAdapter.setCountMap(mQuickReplyManager.getReplyCountMap());
        mGroupAdapter.setSelectedGroupId(mSelectedGroupId);
        reloadReplies();
    }

    /**
     * Shows the replies of the selected group. With no selection, both the empty hint and the list
     * are hidden, because the empty-group view already covers that state.
     */
    private void reloadReplies() {
        if (TextUtils.isEmpty(mSelectedGroupId)) {
            mReplyAdapter.replaceList(null);
            mEmptyView.setVisibility(View.GONE);
            mReplyRecyclerView.setVisibility(View.GONE);
            return;
        }
        List<QuickReply> replies = mQuickReplyManager.getRepliesByGroup(mSelectedGroupId);
        mReplyAdapter.replaceList(replies);
        mEmptyView.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
        mReplyRecyclerView.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showActionMenu(View anchor) {
        RightMenuPopWindow popWindow = new RightMenuPopWindow(this, anchor);
        popWindow.setMenuData(buildActionMenu());
        popWindow.setOnMenuClickListener(menuBean -> {
            if (menuBean == null) {
                return;
            }
            // Flags other than the four header items fall through and do nothing.
            switch (menuBean.getFlag()) {
                case MENU_ADD_GROUP:
                    QuickReplyEditActivity.startForGroup(QuickReplyActivity.this, null, REQUEST_EDIT_GROUP);
                    break;
                case MENU_ADD_REPLY:
                    startCreateReply();
                    break;
                case MENU_IMPORT:
                    openImportSelector();
                    break;
                case MENU_EXPORT:
                    exportCsv();
                    break;
                default:
                    break;
            }
        });
        popWindow.showMenu();
    }

    private void showGroupMenu(View anchor, QuickReplyGroup group) {
        RightMenuPopWindow popWindow = new RightMenuPopWindow(this, anchor);
        List<RightMenuBean> menuBeans = new ArrayList<>();
        menuBeans.add(buildMenuItem(MENU_RENAME_GROUP, getString(R.string.message_setting_quick_reply_rename_group)));
        menuBeans.add(buildMenuItem(MENU_DELETE_GROUP, getString(R.string.f_delete)));
        popWindow.setMenuData(menuBeans);
        popWindow.setOnMenuClickListener(menuBean -> {
            if (menuBean == null) {
                return;
            }
            if (menuBean.getFlag() == MENU_RENAME_GROUP) {
                QuickReplyEditActivity.startForGroup(QuickReplyActivity.this, group, REQUEST_EDIT_GROUP);
            } else if (menuBean.getFlag() == MENU_DELETE_GROUP) {
                confirmDeleteGroup(group);
            }
        });
        // The group menu is placed horizontally at the reply list's left edge on screen and
        // vertically at the top of the long-pressed row.
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int[] listLocation = new int[2];
        mReplyRecyclerView.getLocationOnScreen(listLocation);
        popWindow.showMenuAt(listLocation[0], anchorLocation[1]);
    }

    private List<RightMenuBean> buildActionMenu() {
        List<RightMenuBean> menuBeans = new ArrayList<>();
        menuBeans.add(buildMenuItem(MENU_ADD_GROUP, getString(R.string.message_setting_quick_reply_add_group)));
        menuBeans.add(buildMenuItem(MENU_ADD_REPLY, getString(R.string.message_setting_quick_reply_add_item)));
        menuBeans.add(buildMenuItem(MENU_IMPORT, getString(R.string.message_setting_quick_reply_import)));
        menuBeans.add(buildMenuItem(MENU_EXPORT, getString(R.string.message_setting_quick_reply_export)));
        return menuBeans;
    }

    /**
     * Builds one menu row; the flag is the value the click listeners switch on.
     */
    private RightMenuBean buildMenuItem(int flag, String title) {
        RightMenuBean bean = new RightMenuBean();
        bean.setFlag(flag);
        bean.setTitle(title);
        return bean;
    }

    private void startCreateReply() {
        // A reply needs a group, so with no group selected the create action does nothing.
        if (TextUtils.isEmpty(mSelectedGroupId)) {
            return;
        }
        QuickReplyEditActivity.startForReply(this,
                mQuickReplyManager.getGroupById(mSelectedGroupId), null, REQUEST_EDIT_REPLY);
    }

    /**
     * Deletion runs only after the user confirms; cancel does nothing.
     */
    private void confirmDeleteGroup(QuickReplyGroup group) {
        DialogUtils.getInstance().showDialog(this, getString(R.string.f_delete),
                getString(R.string.message_setting_quick_reply_delete_group_confirm, group.getName()),
                new CommonDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        deleteGroup(group);
                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    /**
     * Deletes the group's replies on the server first and removes the group locally only after
     * every remote delete has succeeded. Replies without a positive server id were never uploaded
     * and are skipped. If none remain, the group is deleted locally at once.
     */
    private void deleteGroup(QuickReplyGroup group) {
        if (group == null || TextUtils.isEmpty(group.getId())) {
            return;
        }
        List<QuickReply> sourceReplies = mQuickReplyManager.getRepliesByGroup(group.getId());
        List<Long> remoteIds = new ArrayList<>();
        for (QuickReply reply : sourceReplies) {
            if (reply == null || reply.getServerId() == null || reply.getServerId() <= 0) {
                continue;
            }
            remoteIds.add(reply.getServerId());
        }
        if (remoteIds.isEmpty()) {
            mQuickReplyManager.deleteGroup(group.getId());
            reloadData();
            return;
        }
        final int total = remoteIds.size();
        // One-element arrays let the callbacks share mutable counters; every update runs through
        // runOnUiThread, so the updates happen on the main thread one at a time. Example: with 3
        // ids, 2 successes and 1 failure, failed becomes true and one toast shows. Later callbacks
        // then return early, and the group stays locally.
        final int[] completed = {0};
        final boolean[] failed = {false};
        for (Long serverId : remoteIds) {
            QuickReplyApiManager.getInstance().delete(serverId, new QuickReplyApiManager.Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        completed[0] += 1;
                        if (completed[0] == total) {
                            mQuickReplyManager.deleteGroup(group.getId());
                            reloadData();
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                        ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_delete_group_failed));
                    });
                }
            });
        }
    }

    private void openImportSelector() {
        // Any MIME type is accepted; the chosen content URI arrives in onActivityResult under
        // REQUEST_IMPORT_CSV.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.message_setting_quick_reply_import)), REQUEST_IMPORT_CSV);
    }

    private void exportCsv() {
        try {
            // exportToCsv writes the file and throws IOException on failure. The success toast
            // names the file even when shareFile returns early without sharing.
            File file = mQuickReplyManager.exportToCsv();
            shareFile(file);
            ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_export_success, file.getName()));
        } catch (IOException e) {
            ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_export_failed));
        }
    }

    private void shareFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        try {
            // From Android N, a file URI can't be handed to other apps, so a FileProvider content
            // URI with the authority package name plus ".fileProvider" is used and
            // IntentUriGrantHelper prepares the intent for it. Older versions share the file URI
            // directly. Any exception while building the URI ends sharing silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                IntentUriGrantHelper.prepareIntent(this, shareIntent, false, "quick_reply_csv", uri);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            return;
        }
        shareIntent.setType("text/csv");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooserIntent = IntentUriGrantHelper.createChooser(shareIntent, getString(R.string.message_setting_quick_reply_export));
        // The chooser is launched only when some app can handle the text/csv send intent.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooserIntent);
        }
    }

    public static void startForResult(Context context, int requestCode) {
        // Only a ChatBaseActivity can start this screen for a result; a call with any other
        // context does nothing.
        if (!(context instanceof ChatBaseActivity)) {
            return;
        }
        Intent intent = new Intent(context, QuickReplyActivity.class);
        ((ChatBaseActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * On success, the server list replaces all local data on the main thread and the screen
     * reloads. On failure, the local data stays as shown.
     */
    private void fetchRemoteData() {
        QuickReplyApiManager.getInstance().fetchList(new QuickReplyApiManager.Callback<List<QuickReply>>() {
            @Override
            public void onSuccess(List<QuickReply> data) {
                runOnUiThread(() -> {
                    mQuickReplyManager.replaceAllFromRemote(data);
                    reloadData();
                });
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * After a local import, makes the server mirror local data. Every local reply with non-empty
     * content is collected, not only the imported ones. The remote list is then fetched so it can
     * be cleared before the collected replies are uploaded. A failed fetch shows only the
     * import-failed toast, and the local import stays.
     */
    private void syncImportedReplies(int importedCount) {
        final List<QuickReply> importedReplies = new ArrayList<>();
        for (QuickReply reply : mQuickReplyManager.getReplies()) {
            if (reply == null || TextUtils.isEmpty(reply.getContent())) {
                continue;
            }
            importedReplies.add(reply);
        }
        QuickReplyApiManager.getInstance().fetchList(new QuickReplyApiManager.Callback<List<QuickReply>>() {
            @Override
            public void onSuccess(List<QuickReply> data) {
                deleteRemoteReplies(data, importedReplies, importedCount);
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_failed)));
            }
        });
    }

    private void deleteRemoteReplies(List<QuickReply> remoteReplies, List<QuickReply> importedReplies, int importedCount) {
        // With nothing on the server, the upload starts at once.
        if (remoteReplies == null || remoteReplies.isEmpty()) {
            createImportedReplies(importedReplies, importedCount);
            return;
        }
        final int total = remoteReplies.size();
        final int[] completed = {0};
        final boolean[] failed = {false};
        for (QuickReply reply : remoteReplies) {
            // Entries without a server id can't be deleted and count as done right away, so the
            // total is still reached. Example: with 4 remote replies, one of them without an id,
            // that one counts 1 at once and the 3 delete successes bring the count to 4, which
            // starts the upload.
            if (reply == null || reply.getServerId() == null) {
                completed[0] += 1;
                if (completed[0] == total) {
                    createImportedReplies(importedReplies, importedCount);
                }
                continue;
            }
            QuickReplyApiManager.getInstance().delete(reply.getServerId(), new QuickReplyApiManager.Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // Counted on the main thread like the failures, so no update is lost. Once a
                    // failure is recorded, later successes return early, so the upload never
                    // starts after any remote delete has failed.
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        completed[0] += 1;
                        if (completed[0] == total) {
                            createImportedReplies(importedReplies, importedCount);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                        ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_failed));
                    });
                }
            });
        }
    }

    /**
     * Uploads each reply under its group's name, or an empty name when the group is missing. Each
     * returned server id is stored locally so a later group deletion can remove the reply
     * remotely. With an empty list, the reload and success toast come at once.
     */
    private void createImportedReplies(List<QuickReply> importedReplies, int importedCount) {
        if (importedReplies == null || importedReplies.isEmpty()) {
            runOnUiThread(() -> {
                reloadData();
                ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_success, importedCount));
            });
            return;
        }
        final int total = importedReplies.size();
        final int[] completed = {0};
        final boolean[] failed = {false};
        for (QuickReply reply : importedReplies) {
            QuickReplyGroup group = mQuickReplyManager.getGroupById(reply.getGroupId());
            String groupName = group == null ? "" : group.getName();
            QuickReplyApiManager.getInstance().create(groupName, reply.getContent(), new QuickReplyApiManager.Callback<QuickReply>() {
                @Override
                public void onSuccess(QuickReply data) {
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        if (data != null && data.getServerId() != null) {
                            reply.setServerId(data.getServerId());
                            mQuickReplyManager.updateReply(reply);
                        }
                        // The reload and success toast come only after every create has succeeded;
                        // for example, with 2 replies they run on the second success. A failure
                        // shows one toast and stops further counting.
                        completed[0] += 1;
                        if (completed[0] == total) {
                            reloadData();
                            ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_success, importedCount));
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(() -> {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                        ToastUtil.showTextViewPrompt(getString(R.string.message_setting_quick_reply_import_failed));
                    });
                }
            });
        }
    }
}
