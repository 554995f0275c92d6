/*
 * Shows a group avatar in a ShapeImageView. If the group has its own avatar URI, that URI goes
 * straight to the image loader; otherwise a grid of up to nine member avatars is combined into one
 * 300×300 bitmap. The composite path runs show → generateComposite (members) → loadMemberRosters
 * (roster items) → loadAvatarBitmaps (one async load per URI) → onAvatarBitmapLoaded. Once every
 * load has reported, that last step composes the grid, saves a PNG on the IO thread and delivers
 * the bitmap on the main thread. Each remote lookup that fails is retried once with local data
 * only. A memory LRU keyed by group id and a per-view pending-request map are shared across these
 * steps.
 */
package top.maxim.im.message.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import im.floo.floolib.BMXErrorCode;
import im.floo.floolib.BMXGroup;
import im.floo.floolib.BMXGroupMemberList;
import im.floo.floolib.BMXRosterItem;
import im.floo.floolib.BMXRosterItemList;
import im.floo.floolib.ListOfLongLong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.GroupManager;
import top.maxim.im.bmxmanager.RosterManager;
import top.maxim.im.common.utils.AppContextUtils;
import top.maxim.im.common.utils.TaskDispatcher;
import top.maxim.im.common.view.BMImageLoader;
import top.maxim.im.common.view.ImageRequestConfig;
import top.maxim.im.common.view.ShapeImageView;

/**
 * 群头像管理器（单例） <br>
 * 视图为 {@link ShapeImageView}；群未设置头像时，将最多 9 位成员的头像合成为一张 PNG 并缓存到本地。
 */
@NBSInstrumented
public final class GroupAvatarManager {

    /**
     * Receives a finished composite, posted to the main thread; onAvatarBitmapLoaded calls it only
     * with a non-null bitmap, and a failure anywhere earlier in the chain means it is never
     * called.
     */
    private interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Used as both the X and Y scale of the view in show, so the drawn avatar is shrunk to 80% of
     * the view's laid-out size.
     */
    private static final float AVATAR_SCALE = 0.8f;
    /**
     * Width and height in pixels of every composite; compose derives the cell size and centring
     * offsets from it.
     */
    private static final int BITMAP_SIZE = 300;
    private static final String COMPOSITE_DIR_NAME = "group_avatar_composite";
    private static final String COMPOSITE_FILE_SUFFIX = ".png";
    private static final float CORNER_RADIUS_DP = 10f;
    private static final GroupAvatarManager INSTANCE = new GroupAvatarManager();
    /**
     * Caps both how many member ids are requested and how many bitmaps compose draws, giving at
     * most a 3×3 grid.
     */
    private static final int MAX_MEMBER_COUNT = 9;
    /**
     * sizeOf is not overridden, so LruCache counts entries: up to 32 group composites stay in
     * memory regardless of their byte size.
     */
    private static final int MEMORY_CACHE_SIZE = 32;
    private final LruCache<Long, CacheEntry> mMemoryCache = new LruCache<>(MEMORY_CACHE_SIZE);
    /**
     * Maps a view's hashCode to the group id whose composite that view still awaits; show
     * overwrites the entry when the view is rebound to another group, so isCurrentRequest rejects
     * a composite that arrives for an earlier group.
     */
    private final Map<Integer, Long> mViewRequests = Collections.synchronizedMap(new HashMap<>());

    /**
     * Pairs a decoded composite with the file modification time at caching; loadLocalComposite
     * reuses the bitmap only while the file's time still matches, so a rewritten PNG is decoded
     * again.
     */
    private static class CacheEntry {
        private final Bitmap bitmap;
        private final long lastModified;

        private CacheEntry(Bitmap bitmap, long lastModified) {
            this.bitmap = bitmap;
            this.lastModified = lastModified;
        }
    }

    private GroupAvatarManager() {
    }

    /**
     * Picks the largest centred square of the source so drawing it into a square cell crops rather
     * than stretches. Example: 400×300 gives offset 50 and Rect(50, 0, 350, 300).
     */
    private Rect centerCropRect(Bitmap source) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        if (srcWidth > srcHeight) {
            int offset = (srcWidth - srcHeight) / 2;
            return new Rect(offset, 0, offset + srcHeight, srcHeight);
        }
        int offset = (srcHeight - srcWidth) / 2;
        return new Rect(0, offset, srcWidth, offset + srcWidth);
    }

    /**
     * Lays out up to nine avatars on a light grey canvas: 1 column for one avatar, 2 for two to
     * four, 3 for five or more. The first row takes the remainder so any partial row sits on top,
     * and each row and the whole grid are centred. Example with 5: columns 3, rows 2, itemSize
     * (300−8)/3 = 97, offsetY (300−198)/2 = 51; row 0 holds 5 % 3 = 2 avatars at x offset 51, row
     * 1 holds 3 at x offset 0.
     */
    private Bitmap compose(List<Bitmap> avatarBitmaps, Bitmap defaultAvatar) {
        if (avatarBitmaps == null || avatarBitmaps.isEmpty()) {
            return null;
        }
        int count = Math.min(avatarBitmaps.size(), MAX_MEMBER_COUNT);
        int columns;
        if (count == 1) {
            columns = 1;
        } else if (count == 2 || count <= 4) {
            columns = 2;
        } else {
            columns = 3;
        }
        int rows = (count + columns - 1) / columns;
        int gap = 4;
        int itemSize = (BITMAP_SIZE - (columns - 1) * gap) / columns;
        int offsetY = (BITMAP_SIZE - (rows * itemSize + (rows - 1) * gap)) / 2;

        Bitmap result = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFE5E5E5);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        int bitmapIndex = 0;
        int firstRowCount = count % columns;
        if (firstRowCount == 0) {
            firstRowCount = columns;
        }
        for (int row = 0; row < rows; row++) {
            int currentRowCount = row == 0 ? firstRowCount : columns;
            int rowWidth = currentRowCount * itemSize + (currentRowCount - 1) * gap;
            int rowOffsetX = (BITMAP_SIZE - rowWidth) / 2;
            for (int column = 0; column < currentRowCount; column++) {
                Bitmap bitmap = avatarBitmaps.get(bitmapIndex);
                // A null slot, left by a failed or cancelled load, falls back to the default
                // avatar. If that is null too, the cell stays background, but the index still
                // advances so later avatars keep their positions.
                if (bitmap == null) {
                    bitmap = defaultAvatar;
                }
                if (bitmap != null) {
                    int left = rowOffsetX + column * (itemSize + gap);
                    int top = offsetY + row * (itemSize + gap);
                    Rect frameRect = new Rect(left, top, left + itemSize, top + itemSize);
                    canvas.drawBitmap(bitmap, centerCropRect(bitmap), frameRect, paint);
                }
                bitmapIndex++;
            }
        }
        return result;
    }

    /**
     * Fetches the group's members and passes them to loadMemberRosters. A failed, null or empty
     * remote result retries once with isLocalOnly true; a failed local fetch ends the chain
     * without calling the callback.
     */
    private void generateComposite(final BMXGroup group, final boolean isLocalOnly, final BitmapCallback callback) {
        GroupManager.getInstance().getMembers(group, isLocalOnly, (code, data) -> {
            BMXGroupMemberList members = data;
            if (!BaseManager.bmxFinish(code) || members == null || members.isEmpty()) {
                if (!isLocalOnly) {
                    generateComposite(group, true, callback);
                }
                return;
            }
            loadMemberRosters(group.groupId(), members, isLocalOnly, callback);
        });
    }

    /**
     * Composites live in the app's private files directory, one PNG per group named by its group
     * id.
     */
    private File getCompositeDirectory() {
        return new File(AppContextUtils.getAppContext().getFilesDir(), COMPOSITE_DIR_NAME);
    }

    private File getCompositeFile(long groupId) {
        return new File(getCompositeDirectory(), groupId + COMPOSITE_FILE_SUFFIX);
    }

    private String getConfiguredGroupAvatarUri(BMXGroup group) {
        if (!TextUtils.isEmpty(group.avatarThumbnailUrl())) {
            return group.avatarThumbnailUrl();
        }
        if (!TextUtils.isEmpty(group.avatarUrl())) {
            return group.avatarUrl();
        }
        if (!TextUtils.isEmpty(group.avatarThumbnailPath()) && new File(group.avatarThumbnailPath()).isFile()) {
            return "file://" + group.avatarThumbnailPath();
        }
        if (!TextUtils.isEmpty(group.avatarPath()) && new File(group.avatarPath()).isFile()) {
            return "file://" + group.avatarPath();
        }
        return "";
    }

    public static GroupAvatarManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the ids of the first nine members in list order and skips null entries, so the result
     * may hold fewer than nine.
     */
    private ListOfLongLong getMemberIds(BMXGroupMemberList members) {
        ListOfLongLong memberIds = new ListOfLongLong();
        int count = (int) Math.min(members.size(), MAX_MEMBER_COUNT);
        for (int i = 0; i < count; i++) {
            BMXGroup.Member member = members.get(i);
            if (member != null) {
                memberIds.add(member.getMUid());
            }
        }
        return memberIds;
    }

    /**
     * Same preference order as the group lookup. A missing roster item, or one with no usable
     * avatar, maps to the drawable URI for the same resource that loadAvatarBitmaps decodes as
     * defaultAvatar.
     */
    private String getRosterAvatarUri(BMXRosterItem rosterItem) {
        if (rosterItem == null) {
            return "drawable://" + R.drawable.default_group_avatar;
        }
        if (!TextUtils.isEmpty(rosterItem.avatarThumbnailUrl())) {
            return rosterItem.avatarThumbnailUrl();
        }
        if (!TextUtils.isEmpty(rosterItem.avatarUrl())) {
            return rosterItem.avatarUrl();
        }
        if (!TextUtils.isEmpty(rosterItem.avatarThumbnailPath()) && new File(rosterItem.avatarThumbnailPath()).isFile()) {
            return "file://" + rosterItem.avatarThumbnailPath();
        }
        if (!TextUtils.isEmpty(rosterItem.avatarPath()) && new File(rosterItem.avatarPath()).isFile()) {
            return "file://" + rosterItem.avatarPath();
        }
        return "drawable://" + R.drawable.default_group_avatar;
    }

    /**
     * True only while the view is still registered for this exact group; an unregistered view
     * yields null and false.
     */
    private boolean isCurrentRequest(int viewHashCode, long groupId) {
        Long pending = mViewRequests.get(viewHashCode);
        return pending != null && pending == groupId;
    }

    /**
     * Starts one asynchronous load per URI, each writing its own slot, so the final order matches
     * member order whatever the completion order. Cancel and failure leave the slot null but still
     * count toward finishedCount, and the int[] lets all listeners share one counter.
     */
    private void loadAvatarBitmaps(final long groupId, List<String> uriList, final BitmapCallback callback) {
        final List<Bitmap> avatarBitmaps = new ArrayList<>(Collections.nCopies(uriList.size(), null));
        // Decoded once per batch; compose uses it for any slot left null.
        final Bitmap defaultAvatar = NBSBitmapFactoryInstrumentation.decodeResource(AppContextUtils.getAppContext().getResources(), R.drawable.default_group_avatar);
        final int[] finishedCount = {0};
        for (int i = 0; i < uriList.size(); i++) {
            final int index = i;
            BMImageLoader.getInstance().loadImage(uriList.get(i), null, new BMImageLoader.BitmapLoadingListener() {
                @Override
                public void onLoadingCancelled() {
                    onAvatarBitmapLoaded(groupId, avatarBitmaps, defaultAvatar, finishedCount, callback);
                }

                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    avatarBitmaps.set(index, bitmap);
                    onAvatarBitmapLoaded(groupId, avatarBitmaps, defaultAvatar, finishedCount, callback);
                }

                @Override
                public void onLoadingFailed() {
                    onAvatarBitmapLoaded(groupId, avatarBitmaps, defaultAvatar, finishedCount, callback);
                }
            });
        }
    }

    /**
     * Returns the cached or freshly decoded PNG for the group, or null when no file exists. A
     * missing file also evicts the memory entry, so a deleted composite is not served from memory.
     */
    private Bitmap loadLocalComposite(long groupId) {
        File file = getCompositeFile(groupId);
        if (!file.isFile()) {
            mMemoryCache.remove(groupId);
            return null;
        }
        CacheEntry cacheEntry = mMemoryCache.get(groupId);
        if (cacheEntry != null && cacheEntry.lastModified == file.lastModified()) {
            return cacheEntry.bitmap;
        }
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            mMemoryCache.put(groupId, new CacheEntry(bitmap, file.lastModified()));
        }
        return bitmap;
    }

    /**
     * Resolves roster items for the member ids and builds avatar URIs in member-id order, so a
     * member with no roster item still fills a slot with the default image. An empty id list or a
     * failed local lookup ends without a callback; a failed remote lookup retries once locally.
     */
    private void loadMemberRosters(final long groupId, BMXGroupMemberList members, final boolean isLocalOnly, final BitmapCallback callback) {
        ListOfLongLong memberIds = getMemberIds(members);
        if (memberIds.isEmpty()) {
            return;
        }
        RosterManager.getInstance().getRosterList(memberIds, isLocalOnly, (code, data) -> {
            BMXRosterItemList rosterItems = data;
            if (!BaseManager.bmxFinish(code) || rosterItems == null) {
                if (!isLocalOnly) {
                    loadMemberRosters(groupId, members, true, callback);
                }
                return;
            }
            Map<Long, BMXRosterItem> rosterById = new HashMap<>();
            for (int i = 0; i < rosterItems.size(); i++) {
                BMXRosterItem item = rosterItems.get(i);
                if (item != null) {
                    rosterById.put(item.rosterId(), item);
                }
            }

            List<String> uriList = new ArrayList<>();
            for (int i = 0; i < memberIds.size(); i++) {
                uriList.add(getRosterAvatarUri(rosterById.get(memberIds.get(i))));
            }
            loadAvatarBitmaps(groupId, uriList, callback);
        });
    }

    /**
     * Runs after each load, and only the call that brings the count up to the list size goes on to
     * compose. Example with 4 URIs: calls 1 to 3 return early, and the fourth composes, saves and
     * caches. The cache entry takes the saved file's time, or 0 if saving failed.
     */
    private void onAvatarBitmapLoaded(final long groupId, final List<Bitmap> avatarBitmaps, final Bitmap defaultAvatar, final int[] finishedCount, final BitmapCallback callback) {
        int count = finishedCount[0] + 1;
        finishedCount[0] = count;
        if (count < avatarBitmaps.size()) {
            return;
        }
        final Bitmap composite = compose(avatarBitmaps, defaultAvatar);
        if (composite == null) {
            return;
        }
        TaskDispatcher.postIOThread(() -> {
            File file = saveComposite(groupId, composite);
            long lastModified = file == null ? 0 : file.lastModified();
            mMemoryCache.put(groupId, new CacheEntry(composite, lastModified));
            if (callback != null) {
                TaskDispatcher.postMain(() -> callback.onResult(composite));
            }
        });
    }

    /**
     * Writes to a uniquely named temp file and then renames it onto groupId.png, so the target
     * never holds a half-written image. If the rename fails, an existing target is deleted and the
     * rename retried; any failure deletes the temp file and returns null.
     */
    private File saveComposite(long groupId, Bitmap composite) {
        File directory = getCompositeDirectory();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        File file = getCompositeFile(groupId);
        File tempFile = new File(directory, groupId + "." + System.nanoTime() + ".tmp");
        boolean saved;
        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            // 先写入临时文件，再重命名为目标文件
            saved = composite.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            tempFile.delete();
            return null;
        }
        if (!saved) {
            tempFile.delete();
            return null;
        }
        if (tempFile.renameTo(file)) {
            return file;
        }
        if (file.exists() && file.delete() && tempFile.renameTo(file)) {
            return file;
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }
        return null;
    }

    /** 若本地已有合成图，则重新生成并覆盖本地文件 */
    void refreshCompositeIfCached(BMXGroup group) {
        if (group == null || !getCompositeFile(group.groupId()).isFile()) {
            return;
        }
        generateComposite(group, true, null);
    }

    /**
     * Styles the view with a 10 dp rounded-corner radius at 80% scale and cancels any pending
     * Glide load on it. It then shows, in order: the empty-URI default for a null group, the
     * group's configured avatar, a stored composite, or the default while a composite is
     * generated.
     */
    public void show(BMXGroup group, ShapeImageView view, ImageRequestConfig config) {
        if (view == null) {
            return;
        }
        view.setRoundRectRadius(CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density);
        view.changeShapeType(ShapeImageView.SHAPE_ROUND_RECT);
        view.setScaleX(AVATAR_SCALE);
        view.setScaleY(AVATAR_SCALE);
        int viewHashCode = view.hashCode();
        Glide.with(view).clear(view); // 取消同一 View 上正在进行的加载
        if (group == null) {
            mViewRequests.remove(viewHashCode);
            BMImageLoader.getInstance().display(view, "", config);
            return;
        }

        String avatarUri = getConfiguredGroupAvatarUri(group);
        if (!TextUtils.isEmpty(avatarUri)) {
            mViewRequests.remove(viewHashCode);
            BMImageLoader.getInstance().display(view, avatarUri, config);
            return;
        }

        long groupId = group.groupId();
        // Registered before the lookups, so a later show on this view for another group overwrites
        // the id and this pending composite is ignored.
        mViewRequests.put(viewHashCode, groupId);
        Bitmap bitmap = loadLocalComposite(groupId);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            mViewRequests.remove(viewHashCode);
            return;
        }

        // Shown until the callback supplies the composite; if generation never completes, the view
        // keeps this image.
        BMImageLoader.getInstance().display(view, "", config);
        generateComposite(group, false, (composite) -> {
            if (composite == null || !isCurrentRequest(viewHashCode, groupId)) {
                return;
            }
            view.setImageBitmap(composite);
            mViewRequests.remove(viewHashCode);
        });
    }
}
