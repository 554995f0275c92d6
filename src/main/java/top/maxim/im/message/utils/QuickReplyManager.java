/*
 * Keeps quick reply groups and replies for one user as two JSON arrays in a SharedPreferences file
 * named after that user's id, which is read once when the singleton is created. Nothing is cached
 * in memory: each read parses the stored JSON again, and each edit loads the whole list, changes
 * it and writes the whole array back. A reply belongs to a group only through its group id
 * matching a group's id. Remote sync and CSV import rebuild both lists from scratch with new local
 * ids, while CSV export writes the current lists to a timestamped file. All public data methods
 * synchronize on the instance.
 */
package top.maxim.im.message.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.message.bean.QuickReply;
import top.maxim.im.message.bean.QuickReplyGroup;

// 消息模块内部快捷回复仓库，按用户在本地持久化分组与回复。
public class QuickReplyManager {

    /**
     * The preference file name is this prefix plus the numeric user id, so user 42 gets
     * "quick_reply_prefs_42" and each account's data stays separate.
     */
    private static final String PREF_NAME_PREFIX = "quick_reply_prefs_";
    private static final String KEY_GROUPS = "quick_reply_groups";
    private static final String KEY_ITEMS = "quick_reply_items";

    /**
     * Volatile so that, under the double-checked locking in getInstance, other threads never see a
     * partly constructed instance.
     */
    private static volatile QuickReplyManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    /**
     * Captured once at construction, so a later change of stored user id has no effect until
     * resetInstance is called and a new instance is built.
     */
    private final long mCurrentUserId;

    private QuickReplyManager(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // Activity.
        mContext = context.getApplicationContext();
        mCurrentUserId = SharePreferenceUtils.getInstance().getUserId();
        mPreferences = mContext.getSharedPreferences(PREF_NAME_PREFIX + mCurrentUserId, Context.MODE_PRIVATE);
    }

    /**
     * The context argument is used only by the first call that creates the instance; later calls
     * ignore it.
     */
    public static QuickReplyManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (QuickReplyManager.class) {
                if (sInstance == null) {
                    sInstance = new QuickReplyManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Missing or malformed stored text gives an empty list, because parseArray turns both cases
     * into an empty array.
     */
    public synchronized List<QuickReplyGroup> getGroups() {
        List<QuickReplyGroup> groups = new ArrayList<>();
        JSONArray array = parseArray(mPreferences.getString(KEY_GROUPS, ""));
        for (int i = 0; i < array.length(); i++) {
            groups.add(QuickReplyGroup.fromJson(array.optJSONObject(i)));
        }

        return groups;
    }

    public synchronized List<QuickReply> getReplies() {
        List<QuickReply> replies = new ArrayList<>();
        JSONArray array = parseArray(mPreferences.getString(KEY_ITEMS, ""));
        for (int i = 0; i < array.length(); i++) {
            replies.add(QuickReply.fromJson(array.optJSONObject(i)));
        }

        return replies;
    }

    /**
     * Matches by exact group id; a null groupId matches replies whose group id is also null, since
     * TextUtils.equals treats two nulls as equal.
     */
    public synchronized List<QuickReply> getRepliesByGroup(String groupId) {
        List<QuickReply> replies = new ArrayList<>();
        for (QuickReply reply : getReplies()) {
            if (TextUtils.equals(groupId, reply.getGroupId())) {
                replies.add(reply);
            }
        }

        return replies;
    }

    /**
     * Returns the first group with this id, or null when none matches.
     */
    public synchronized QuickReplyGroup getGroupById(String groupId) {
        for (QuickReplyGroup group : getGroups()) {
            if (TextUtils.equals(group.getId(), groupId)) {
                return group;
            }
        }

        return null;
    }

    public synchronized QuickReplyGroup getDefaultGroup() {
        return null;
    }

    /**
     * Counts replies per group id in first-seen order, so replies in groups g1, g2, g1 give {g1=2,
     * g2=1}; groups with no replies do not appear.
     */
    public synchronized Map<String, Integer> getReplyCountMap() {
        Map<String, Integer> countMap = new LinkedHashMap<>();
        for (QuickReply reply : getReplies()) {
            Integer count = countMap.get(reply.getGroupId());
            countMap.put(reply.getGroupId(), count == null ? 1 : count + 1);
        }

        return countMap;
    }

    /**
     * Updates the name of the group with this id, or, when the id is null or not found, appends a
     * new non-default group with a freshly generated id rather than the caller's id.
     */
    public synchronized QuickReplyGroup saveGroup(String groupId, String name) {
        List<QuickReplyGroup> groups = getGroups();
        QuickReplyGroup target = null;
        for (QuickReplyGroup group : groups) {
            if (TextUtils.equals(groupId, group.getId())) {
                target = group;
                break;
            }
        }

        if (target == null) {
            target = new QuickReplyGroup();
            target.setId(buildId());
            target.setDefault(false);
            groups.add(target);
        }

        target.setName(name);
        saveGroups(groups);
        return target;
    }

    /**
     * Only non-default groups can be removed; if the only match is a default group, nothing is
     * written and false is returned.
     */
    public synchronized boolean deleteGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }

        List<QuickReplyGroup> groups = getGroups();
        boolean removed = false;
        // Walking backwards keeps remove(i) from shifting elements that have not been visited yet.
        for (int i = groups.size() - 1; i >= 0; i--) {
            QuickReplyGroup group = groups.get(i);
            if (TextUtils.equals(group.getId(), groupId) && !group.isDefault()) {
                groups.remove(i);
                removed = true;
            }
        }

        if (!removed) {
            return false;
        }

        // Replies of the deleted group are removed too, so no reply is left pointing at a missing
        // group id.
        List<QuickReply> replies = getReplies();
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(groupId, replies.get(i).getGroupId())) {
                replies.remove(i);
            }
        }

        saveGroups(groups);
        saveReplies(replies);
        return true;
    }

    /**
     * Upserts by reply id in the same way as saveGroup; the group id is stored as given without
     * checking that such a group exists.
     */
    public synchronized QuickReply saveReply(String replyId, String groupId, String content) {
        List<QuickReply> replies = getReplies();
        QuickReply target = null;
        for (QuickReply reply : replies) {
            if (TextUtils.equals(replyId, reply.getId())) {
                target = reply;
                break;
            }
        }

        if (target == null) {
            target = new QuickReply();
            target.setId(buildId());
            replies.add(target);
        }

        target.setGroupId(groupId);
        target.setContent(content);
        saveReplies(replies);
        return target;
    }

    /**
     * Removes every reply with this id and writes only when something was actually removed.
     */
    public synchronized boolean deleteReply(String replyId) {
        if (TextUtils.isEmpty(replyId)) {
            return false;
        }

        List<QuickReply> replies = getReplies();
        boolean removed = false;
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(replyId, replies.get(i).getId())) {
                replies.remove(i);
                removed = true;
            }
        }

        if (removed) {
            saveReplies(replies);
        }

        return removed;
    }

    /**
     * Discards all stored data and rebuilds it from the remote list, treating each incoming
     * reply's group id field as a group name. Remote replies with group ids "Work", "Home", "Work"
     * become two new groups and three replies, each with a new local id and the remote server id
     * kept.
     */
    public synchronized void replaceAllFromRemote(List<QuickReply> remoteReplies) {
        List<QuickReply> replies = remoteReplies == null ? new ArrayList<QuickReply>() : remoteReplies;
        List<QuickReplyGroup> localGroups = new ArrayList<>();
        List<QuickReply> localReplies = new ArrayList<>();
        Map<String, QuickReplyGroup> groupMap = new LinkedHashMap<>();

        for (QuickReply reply : replies) {
            if (reply == null) {
                continue;
            }

            // A null group id maps to "", so all such replies share one group with an empty name.
            String groupName = reply.getGroupId() == null ? "" : reply.getGroupId();
            QuickReplyGroup group = groupMap.get(groupName);
            if (group == null) {
                group = new QuickReplyGroup();
                group.setId(buildId());
                group.setName(groupName);
                group.setDefault(false);
                groupMap.put(groupName, group);
                localGroups.add(group);
            }

            QuickReply cloned = new QuickReply();
            cloned.setId(buildId());
            cloned.setServerId(reply.getServerId());
            cloned.setGroupId(group.getId());
            cloned.setContent(reply.getContent());
            localReplies.add(cloned);
        }

        saveGroups(localGroups);
        saveReplies(localReplies);
    }

    /**
     * Copies server id, content and group id onto the first stored reply with the same id; the
     * list is written back in either case.
     */
    public synchronized void updateReply(QuickReply reply) {
        if (reply == null || TextUtils.isEmpty(reply.getId())) {
            return;
        }

        List<QuickReply> replies = getReplies();
        for (QuickReply current : replies) {
            if (TextUtils.equals(current.getId(), reply.getId())) {
                current.setServerId(reply.getServerId());
                current.setContent(reply.getContent());
                current.setGroupId(reply.getGroupId());
                break;
            }
        }

        saveReplies(replies);
    }

    /**
     * Replaces all stored groups and replies with the rows of the CSV at the uri and returns how
     * many replies were imported. A null uri or null stream returns 0 and leaves storage
     * untouched, and an IOException while reading propagates before anything is saved.
     */
    public synchronized int importFromUri(Uri uri) throws IOException {
        if (uri == null) {
            return 0;
        }

        List<QuickReplyGroup> importedGroups = new ArrayList<>();
        List<QuickReply> importedReplies = new ArrayList<>();
        Map<String, QuickReplyGroup> importedGroupMap = new LinkedHashMap<>();
        for (QuickReplyGroup group : importedGroups) {
            importedGroupMap.put(group.getName(), group);
        }

        int importedCount = 0;
        try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return 0;
            }

            String content = readText(inputStream);
            List<List<String>> rows = parseCsvRecords(content);
            for (int i = 0; i < rows.size(); i++) {
                List<String> row = rows.get(i);
                // A first row whose first field is exactly "group" is treated as the header that
                // exportToCsv writes and is skipped.
                if (i == 0 && row.size() >= 2 && TextUtils.equals("group", row.get(0))) {
                    continue;
                }

                // Rows with fewer than two fields are skipped, and any columns after the second
                // are ignored.
                if (row.size() < 2) {
                    continue;
                }

                // The group name is trimmed but the content is not, so " Work " and "Work" land in
                // the same group.
                String groupName = row.get(0) == null ? "" : row.get(0).trim();
                String quickReplyContent = row.get(1) == null ? "" : row.get(1);
                if (TextUtils.isEmpty(quickReplyContent)) {
                    continue;
                }

                QuickReplyGroup group = importedGroupMap.get(groupName);
                if (group == null) {
                    group = new QuickReplyGroup();
                    group.setId(buildId());
                    group.setName(groupName);
                    group.setDefault(false);
                    importedGroupMap.put(groupName, group);
                    importedGroups.add(group);
                }

                QuickReply reply = new QuickReply();
                reply.setId(buildId());
                reply.setGroupId(group.getId());
                reply.setContent(quickReplyContent);
                importedReplies.add(reply);
                importedCount++;
            }
        }

        saveGroups(importedGroups);
        saveReplies(importedReplies);
        return importedCount;
    }

    /**
     * Writes a "group,content" header and one row per reply, then returns the new file; a reply
     * whose group id matches no stored group gets an empty group name.
     */
    public synchronized File exportToCsv() throws IOException {
        File exportDir = mContext.getExternalFilesDir("quick_reply");
        if (exportDir == null) {
            // getExternalFilesDir returns null when shared storage is not available, so the export
            // cannot proceed.
            throw new IOException("External files dir unavailable");
        }

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // The yyyyMMdd_HHmmss stamp gives a new file name for each export made in a different
        // second.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File exportFile = new File(exportDir, "quick_reply_" + timestamp + ".csv");
        try (FileOutputStream outputStream = new FileOutputStream(exportFile)) {
            StringBuilder builder = new StringBuilder();
            builder.append("group,content\n");

            Map<String, String> groupNameMap = new LinkedHashMap<>();
            for (QuickReplyGroup group : getGroups()) {
                groupNameMap.put(group.getId(), group.getName());
            }

            for (QuickReply reply : getReplies()) {
                String groupName = groupNameMap.containsKey(reply.getGroupId()) ? groupNameMap.get(reply.getGroupId()) : "";
                builder.append(escapeCsv(groupName)).append(',').append(escapeCsv(reply.getContent())).append('\n');
            }

            outputStream.write(builder.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        }

        return exportFile;
    }

    /**
     * A group whose toJson throws is left out of the saved array instead of aborting the save;
     * apply() commits to memory at once and writes to disk asynchronously.
     */
    private void saveGroups(List<QuickReplyGroup> groups) {
        JSONArray array = new JSONArray();
        for (QuickReplyGroup group : groups) {
            try {
                array.put(group.toJson());
            }
            catch (Exception ignored) {
            }
        }

        mPreferences.edit().putString(KEY_GROUPS, array.toString()).apply();
    }

    private void saveReplies(List<QuickReply> replies) {
        JSONArray array = new JSONArray();
        for (QuickReply reply : replies) {
            try {
                array.put(reply.toJson());
            }
            catch (Exception ignored) {
            }
        }

        mPreferences.edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    /**
     * Empty or malformed text yields an empty array, so reads never throw on corrupt stored data.
     */
    private JSONArray parseArray(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return new JSONArray();
        }

        try {
            return new JSONArray(jsonText);
        }
        catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks, then decodes all the bytes as UTF-8 at once, so a
     * character split across two chunks stays whole.
     */
    private String readText(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }

        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Splits text into records of fields: commas separate fields, LF, CR or CRLF end a record, a
     * field opened with a quote may contain commas and line breaks, and a doubled quote inside it
     * means one quote. The line a,"b ""c""" becomes ["a", "b \"c\""]; records whose fields are all
     * empty are dropped.
     */
    private List<List<String>> parseCsvRecords(String content) {
        List<List<String>> records = new ArrayList<>();
        List<String> currentRecord = new ArrayList<>();
        StringBuilder currentField = new StringBuilder();
        boolean inQuotes = false;
        boolean fieldStarted = false;

        if (content == null) {
            content = "";
        }

        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (inQuotes) {
                if (ch == '"') {
                    if (i + 1 < content.length() && content.charAt(i + 1) == '"') {
                        currentField.append('"');
                        i++;
                    }
                    else {
                        inQuotes = false;
                    }
                }
                else {
                    currentField.append(ch);
                }
                continue;
            }

            // A quote opens quoted mode only at the start of a field; a quote met later in an
            // unquoted field is kept as a literal character.
            if (ch == '"' && !fieldStarted) {
                inQuotes = true;
                fieldStarted = true;
                continue;
            }

            if (ch == ',') {
                currentRecord.add(currentField.toString());
                currentField.setLength(0);
                fieldStarted = false;
                continue;
            }

            if (ch == '\n' || ch == '\r') {
                currentRecord.add(currentField.toString());
                if (!isEmptyCsvRecord(currentRecord)) {
                    records.add(new ArrayList<>(currentRecord));
                }
                currentRecord.clear();
                currentField.setLength(0);
                fieldStarted = false;
                // Consuming the LF after a CR makes a CRLF pair end one record instead of also
                // producing an empty one.
                if (ch == '\r' && i + 1 < content.length() && content.charAt(i + 1) == '\n') {
                    i++;
                }
                continue;
            }

            currentField.append(ch);
            fieldStarted = true;
        }

        // Flushes the last record when the text does not end with a line break.
        if (currentField.length() > 0 || !currentRecord.isEmpty() || fieldStarted) {
            currentRecord.add(currentField.toString());
            if (!isEmptyCsvRecord(currentRecord)) {
                records.add(new ArrayList<>(currentRecord));
            }
        }

        return records;
    }

    /**
     * A line such as ",," yields three empty fields and counts as empty.
     */
    private boolean isEmptyCsvRecord(List<String> record) {
        for (String field : record) {
            if (!TextUtils.isEmpty(field)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Quotes a value only when it holds a comma, quote, CR or LF, doubling inner quotes, so say
     * "hi" becomes "say ""hi""" and parseCsvRecords reads it back unchanged.
     */
    private String escapeCsv(String value) {
        String safeValue = value == null ? "" : value;
        if (safeValue.contains(",") || safeValue.contains("\"") || safeValue.contains("\n") || safeValue.contains("\r")) {
            return '"' + safeValue.replace("\"", "\"\"") + '"';
        }

        return safeValue;
    }

    /**
     * A random UUID without its four dashes, leaving 32 hex characters.
     */
    private String buildId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public long getCurrentUserId() {
        return mCurrentUserId;
    }

    /**
     * Clears the singleton so the next getInstance call builds a new instance bound to whichever
     * user id is stored at that time.
     */
    public static void resetInstance() {
        synchronized (QuickReplyManager.class) {
            sInstance = null;
        }
    }
}
