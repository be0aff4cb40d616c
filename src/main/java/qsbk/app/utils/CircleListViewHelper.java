/*
 * Remembers where the user was in a ListView of circle articles and caches a trimmed copy of its
 * data so the list can later be restored. Saving reads the adapter item at the first visible
 * position and stores that article's id in the private "list_state" preferences under the caller's
 * storeKey. When asked, it also copies the adapter's CircleArticle items into a new list, trims it
 * around that id, and queues a WriteFileTask that writes the list as JSON to a disk cache file
 * named by the same storeKey. Restoring looks the saved id up in a data list to get a selection
 * index. The same storeKey, with "_last" and "_page" suffixes, also keys a last update timestamp,
 * checked against a refresh interval, and a last loaded page number.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.business.cache.FileCache;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.utils.image.issue.TaskExecutor;

public class CircleListViewHelper {

    /**
     * 页面间隔，一分钟
     */
    public static final long DEFAULT_PAGE_IGNORE_INTERVAL = 1 * 60 * 1000;
    /**
     * 间隔多久没看文章需要刷新，5分钟
     */
    public static final long DEFAULT_TIPS_TO_REFRESH_INTERVAL = 5 * 60 * 1000;

    /**
     * Last value passed to setSelectionSaveble, kept for the life of the process; null until that
     * method has run.
     */
    private static Boolean mSaveable = null;

    /**
     * Name of the single private preferences file that holds every saved id, timestamp, page
     * number and the saveable flag.
     */
    private static final String PREFERENCE_NAME = "list_state";
    private static final String SELECTION_SAVEABLE = "selection_saveble";

    /**
     * Appended to storeKey so the timestamp and page entries never collide with the article id
     * stored under storeKey itself.
     */
    private static final String SUFFIX_LAST_TIME = "_last";
    private static final String SUFFIX_LAST_PAGE = "_page";

    private static final String TAG = CircleListViewHelper.class.getName();
    private static final int MODE = Context.MODE_PRIVATE;
    /**
     * Page size: the first save version needs at least this many adapter rows, and both trimmers
     * keep about this many articles.
     */
    @Deprecated
    private static final int SIZE_PER_PAGE = 30;//序列化存储保留的数据量

    private CircleListViewHelper() {

    }

    /**
     * 获得ListView中第一个完全至于列表顶部的列表项的文章Id
     * @param listView
     * @param adapter
     * @return
     */
    private static String getFirstVisibleItemArticleId(ListView listView, ListAdapter adapter) {
        String article_id = null;

        // Adapter positions exclude header views, so the header count is subtracted and the result
        // clamped to 0; with two headers and first visible position 1, adapter item 0 is read.
        int first = listView.getFirstVisiblePosition();
        int visible = adapter.getCount();
        first -= listView.getHeaderViewsCount();
        if(first < 0){
            first = 0;
        }

        // The bounds check and the neighbour lookups below use the raw list position, not the
        // header-adjusted one.
        if (visible > listView.getFirstVisiblePosition()) {
            Object obj = adapter.getItem(first);
            if (obj instanceof CircleArticle) {
                article_id = ((CircleArticle) obj).id;
            } else {
                // When the top row is not an article, the next row is tried if it exists,
                // otherwise the previous one when its position is above 0; if neither applies, obj
                // stays the non-article and the id stays null.
                if (visible > listView.getFirstVisiblePosition() + 1) {
                    obj = adapter.getItem(listView.getFirstVisiblePosition()+1);
                } else if (listView.getFirstVisiblePosition() - 1 > 0) {
                    obj = adapter.getItem(listView.getFirstVisiblePosition()-1);
                }

                if(obj instanceof CircleArticle){
                    article_id = ((CircleArticle)obj).id;
                }
            }

        }

        return article_id;
    }

    /**
     * 存储ListView中第一个完全至于列表顶部的列表项的文章Id
     * @param context
     * @param listView
     * @param adapter
     * @param saveData 保存数据到本地文件
     */
    public static void onSaveListViewFirstVisibleItem(Context context, ListView listView, ListAdapter adapter, String storeKey, boolean saveData) {
        if (context == null || adapter == null || listView == null) {
            return;
        }


        // May be null when no article is found; the preference write is then skipped, but trimming
        // still runs, and findIndex then matches only an article whose id is also null.
        String article_id = getFirstVisibleItemArticleId(listView,adapter);

        if (!TextUtils.isEmpty(article_id)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, MODE).edit();
            // getSaveArticleId reads the id back from this same key.
            editor.putString(storeKey, article_id);
            editor.apply();
        }

        if (saveData) {
            onSaveListAdapterDataIfNeed(context, adapter, storeKey, article_id);
        }
    }

    /**
     * 当缓存安全数量以上时，序列化数据
     * @param context
     * @param adapter
     * @param storeKey
     * @param saveEfficientArticleId
     * @return
     */
    public static boolean onSaveListAdapterDataIfNeed(Context context, ListAdapter adapter, String storeKey, String saveEfficientArticleId) {
        if (context == null || adapter == null) {
            return false;
        }

        // Lists shorter than one page are never cached by this version.
        if (adapter.getCount() < SIZE_PER_PAGE) {
            return false;
        }

        boolean result = false;
        // Trimming works on a fresh list of only CircleArticle items, so the adapter is never
        // changed, and indices here skip non-article rows.
        final ArrayList<Object> datas = getDataFromListAdapter(adapter);
        final int removeStartIndex = findIndex(datas, saveEfficientArticleId);
        final int oldSize = datas.size();
        // 将缓存中的数据缩减到一页
        cutListDataIfNeed(removeStartIndex, datas);
        final int newSize = datas.size();

        // Nothing is written unless trimming removed items, so when no cut is needed any cache
        // file already on disk stays as it was.
        if (oldSize > newSize) {
            result = true;
        }

        if (result) {
            TaskExecutor.getInstance().addTask(new WriteFileTask(datas, context, storeKey));
        }

        return result;
    }

    /**
     * 当数据有效并且当前位置在较后的位置时，开始删除
     * @param removeStartIndex
     * @param datas
     */
    @Deprecated
	private static void cutListDataIfNeed(int removeStartIndex, List<Object> datas) {
		final int dataSize = datas.size();

		// Trims only when the anchor lies past index 25 and there are over 50 articles; a missing
		// anchor (-1) never trims. Example: 80 items, anchor 40: afterCount = min(39, 15) = 15,
		// indices 79 down to 56 go, leaving 56. Then preCount = 15 and indices 25 down to 0 go,
		// leaving the 30 articles originally at 26..55, with the anchor at new index 14.
		if (removeStartIndex  > SIZE_PER_PAGE - 5) {
            if(dataSize<=50){
                return;
            }
			int afterCount = Math.min(dataSize - removeStartIndex - 1, SIZE_PER_PAGE / 2);
			int i = dataSize -1;
            //先删除后面的无效数据
			for ( ; i > removeStartIndex + afterCount; i--) {
				datas.remove(i);
			}

            int preCount = SIZE_PER_PAGE - afterCount;
			//删除前面的无效数据，避免频繁缓存
			for (i = removeStartIndex - preCount; i >= 0; i--) {
				datas.remove(i);
			}
		}
	}


    public static int findIndex(List<Object> datas, String articleID) {
        int index = -1;

        for (int i = 0; i < datas.size(); ++i) {
            // The cast holds for lists built by getDataFromListAdapter, which contain only
            // CircleArticle items.
            CircleArticle temp = (CircleArticle) datas.get(i);
            // TextUtils.equals treats two nulls as equal, so a null articleID matches an article
            // with a null id; the first match wins.
            if (TextUtils.equals(temp.id, articleID)) {
                return i;
            }
        }

        return index;
    }

    /**
     * 从列表Adapter中获得所有文章数据
     * @param adapter
     * @return
     */
    private static ArrayList<Object> getDataFromListAdapter(ListAdapter adapter) {

        int size = adapter.getCount();

        ArrayList<Object> datas = new ArrayList<Object>(size);

        int i;
        for (i = 0; i < size; i++) {
            Object obj = adapter.getItem(i);
            if (obj instanceof CircleArticle) {
                datas.add((CircleArticle) obj);
            }
        }
        datas.trimToSize();

        return datas;
    }

    /**
     * 获得存储的第一个可见列表ID
     * @param context
     * @param storeKey
     * @return
     */
    public static String getSaveArticleId(Context context, String storeKey) {
        if (context == null || TextUtils.isEmpty(storeKey)) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, MODE);

        // Returns the empty-string default when nothing was saved for this key, and null only for
        // a null context or empty key.
        return prefs.getString(storeKey, "");
    }

    /**
     * 获得存储的第一个可见列表的位置
     * @param context
     * @param storeKey
     * @param datas
     * @return
     */
    public static int getSaveSelection(Context context, String storeKey, ArrayList<Object> datas) {
        // datas must be non-null. The result is an index into datas, not a list position, and it
        // is 0 when the saved id is absent.
        int size = datas.size();

        String savedArticleId = getSaveArticleId(context, storeKey);
        int selection = 0;
        if (savedArticleId != null) {
            for (int i = 0; i < size; i++) {
                if (datas.get(i) instanceof CircleArticle) {
                    if (((CircleArticle) datas.get(i)).id.equals(savedArticleId)) {
                        selection = i;
                        break;
                    }
                }
            }
        }
        return selection;
    }

    /**
     * 恢复ListView的标志位
     * @param context
     * @param storeKey
     * @param datas
     * @param listView
     */
    @Deprecated
    public static void onRestoreListViewSelection(Context context, String storeKey, ArrayList<Object> datas, ListView listView) {
        if (context == null || listView == null) {
            return;
        }

        int selection = getSaveSelection(context, storeKey, datas);
        // Converts the data index to a list position. Positions 0 and 1 are left alone, so with
        // one header the first article never triggers a scroll.
        selection += listView.getHeaderViewsCount();

        if (selection > 1) {
            listView.setSelectionFromTop(selection, 0);
        }
    }

    /**
     * 设置选择位置是否可以序列化存储
     * @param context
     * @param saveable
     */
    public static void setSelectionSaveble(Context context, boolean saveable) {

        if (context == null) {
            return;
        }
        mSaveable = saveable;

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, MODE).edit();
        editor.putBoolean(SELECTION_SAVEABLE, saveable);
        editor.apply();

    }

    /**
     * 当前的标志位是否能够序列化存储
     * @param context
     * @return
     */
    public static boolean canSelectionSaveable(Context context) {
        // Returns true for every input, including a null context; neither mSaveable nor the stored
        // flag is read.
        return true;

    }

    /**
     * 判断最后一次显示标志位的时间与现在的时间当时超过一个判断的逾期，超过了判定为需要刷新
     * @param context
     * @param storeKey
     * @param tipsToRefreshInterval
     * @return
     */
    public static boolean isOutSideInterval(Context context, String storeKey, long tipsToRefreshInterval) {
        if (context == null) {
            return false;
        }

        String lastTimeKey = getKeyOfLastUpdateTime(storeKey);

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, MODE);
        // 0 means saveLastUpdateTime has never run for this key. A null storeKey still reads the
        // key "null_last", because StringBuffer appends null as that text.
        long lastLong = prefs.getLong(lastTimeKey, 0);
        // Any negative interval falls back to five minutes.
        if (tipsToRefreshInterval < 0) {
            tipsToRefreshInterval = DEFAULT_TIPS_TO_REFRESH_INTERVAL;
        }

        if (lastLong == 0) {//未曾有过时间记录，不用提示刷新
            return false;
        }
        // abs makes a clock moved backwards count as elapsed time too. Example: last 1,000,000 ms,
        // now 1,400,000 ms, interval 300,000: 400,000 > 300,000, so a refresh is due.
        if (Math.abs(System.currentTimeMillis() - lastLong) > tipsToRefreshInterval) {
            return true;
        } else {
            return false;

        }

    }



    /**
     * 判断最后一次请求时间和当前时间间隔是否大于指定间隔
     *
     * @param context
     * @param storeKey            区分列表的键，不同列表有不同键
     * @param tipsToRefreshInterval 显示刷新的最小时间，单位毫秒
     * @return
     */
    @Deprecated
    public static boolean isOutSizeIntervalOfPage(Context context, String storeKey, long tipsToRefreshInterval) {
        if (context == null) {
            return false;
        }

        String lastTimeKey = getKeyOfLastUpdateTime(storeKey);

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, MODE);
        long lastLong = prefs.getLong(lastTimeKey, 0);
        // Same check as isOutSideInterval, except that a negative interval falls back to one
        // minute instead of five.
        if (tipsToRefreshInterval < 0) {
            tipsToRefreshInterval = DEFAULT_PAGE_IGNORE_INTERVAL;
        }

        if (lastLong == 0) {//未曾有过时间记录，不用提示刷新
            return false;
        }

        if (Math.abs(System.currentTimeMillis() - lastLong) > tipsToRefreshInterval) {
            return true;
        } else {
            return false;

        }

    }

    /**
     * Writes the timestamp both interval checks compare against; until it has run for a key, both
     * checks return false for that key.
     */
    public static void saveLastUpdateTime(Context context, String storeKey) {
        if (context == null || TextUtils.isEmpty(storeKey)) {
            return;
        }

        String lastTimeKey = getKeyOfLastUpdateTime(storeKey);

        context.getSharedPreferences(PREFERENCE_NAME, MODE).edit()
                .putLong(lastTimeKey, System.currentTimeMillis()).apply();
    }

    private static String getKeyOfLastUpdateTime(String storeKey){
        return append(storeKey, SUFFIX_LAST_TIME);
    }

    /**
     * 保存最后加载的页码
     * @param context
     * @param storeKey
     * @param page
     */
    @Deprecated
    public static void saveLastPage(Context context, String storeKey, int page) {
        if (context == null) {
            return;
        }

        String key = getKeyOfLastPage(storeKey);
        context.getSharedPreferences(PREFERENCE_NAME, MODE).edit().putInt(key, page).apply();
    }

    @Deprecated
    public static int getSaveLastPage(Context context, String storeKey) {
        if (context == null) {
            return 0;
        }

        String key = getKeyOfLastPage(storeKey);
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, MODE);
        // A missing entry, a stored negative page and a null context all come back as 0.
        return Math.max(pref.getInt(key, 0), 0);
    }
    private static String getKeyOfLastPage(String key){
        return append(key, SUFFIX_LAST_PAGE);
    }

    /**
     * Plain concatenation; a null key becomes the text "null" followed by the suffix.
     */
    private static String append(String key,String suffix){
        StringBuffer buffer = new StringBuffer();
        buffer.append(key).append(suffix);
        return buffer.toString();
    }

    /**
     * 存储ListView中第一个完全至于列表顶部的列表项的文章Id
     * @param context
     * @param listView
     * @param adapter
     * @param saveData 保存数据到本地文件
     */
    public static void onSaveListViewFirstVisibleItemV2(Context context, ListView listView, ListAdapter adapter, String storeKey, boolean saveData) {
        if (context == null || adapter == null || listView == null) {
            return;
        }


        String article_id = getFirstVisibleItemArticleId(listView,adapter);

        if (!TextUtils.isEmpty(article_id)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, MODE).edit();
            editor.putString(storeKey, article_id);
            editor.apply();
        }

        if (saveData) {
            // Only the trimming differs from the first version: V2 has no minimum size and keeps
            // up to 30 articles starting at the anchor.
            onSaveListAdapterDataIfNeedV2(context, adapter, storeKey, article_id);
        }
    }

    /**
     * 数据被裁剪后，序列化数据
     *
     * @param context
     * @param adapter
     * @param storeKey
     * @param saveEfficientArticleId
     * @return
     */
    public static boolean onSaveListAdapterDataIfNeedV2(Context context, ListAdapter adapter, String storeKey, String saveEfficientArticleId) {
        if (context == null || adapter == null) {
            return false;
        }

        boolean result;
        final ArrayList<Object> datas = getDataFromListAdapter(adapter);
        final int removeStartIndex = findIndex(datas, saveEfficientArticleId);
        final int oldSize = datas.size();
        // 将缓存中的数据缩减到一页
        cutListDataIfNeedV2(datas, removeStartIndex);
        final int newSize = datas.size();

        // Any cut, even of one item, queues a write; with no anchor found and at most 30 articles,
        // nothing changes and nothing is written.
        result = oldSize != newSize;

        if (result) {
            TaskExecutor.getInstance().addTask(new WriteFileTask(datas, context, storeKey));
        }

        return result;
    }

    private static void cutListDataIfNeedV2(List<Object> datas, int removeStartIndex){
        cutListDataIfNeedV2(datas, removeStartIndex, SIZE_PER_PAGE);
    }

    /**
     * 删除当前位置之前的数据，并只保留saveCount条
     *
     * @param removeStartIndex
     * @param datas
     */
    private static void cutListDataIfNeedV2(List<Object> datas, int removeStartIndex, int saveCount) {
        int i;
        final int dataSize = datas.size();


        //先删除前面的无效数据
        for (i = removeStartIndex - 1; i >= 0 && i < dataSize; i--) {
            datas.remove(i);
        }

        final int newSize = datas.size();

        //保留前saveCount条数据
        if (saveCount >= newSize) {
            return;
        }


        //删除后面多余的数据
        for (i = newSize-1; i >= saveCount; i--) {
            datas.remove(i);
        }

    }


    /**
     * Holds the trimmed list, context and key for TaskExecutor; its proccess step does the disk
     * write.
     */
    private static class WriteFileTask implements TaskExecutor.Task{

        private final List<Object> data;
        private final Context ctx;
        private final String key;

        public WriteFileTask(List<Object> data, Context ctx, String key) {
            this.data = data;
            this.ctx = ctx;
            this.key = key;
        }

        @Override
        public Object proccess() throws CytatroException {

            // The cache file is named by the same storeKey as the preference entries, and an old
            // file is deleted before the new JSON is written.
            File file = FileCache.getDiskCacheDir(ctx, key);
            if (file.exists()) {
                file.delete();
            }

            String jsonStr = CollectionUtils.circleArtilesToJsonString(data, true);
            FileCache.writeFile(ctx, key, jsonStr);

            return null;
        }

        /**
         * Both result hooks are empty, so the save methods' return value tells only whether a
         * write was queued, not how it ended.
         */
        @Override
        public void success(Object object) {

        }

        @Override
        public void fail(Throwable e) {

        }
    }
}
