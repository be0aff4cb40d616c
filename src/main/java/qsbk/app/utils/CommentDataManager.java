/*
 * Supplies the comment input box with hot words, scrolling hint words and hot GIFs, each fetched
 * from the same endpoint with a different "type" parameter and kept in fields of one shared
 * instance. Each fetch disposes its previous subscription before subscribing again, so an older
 * response still in flight can no longer overwrite the list. GIF results are also serialized into
 * a string kept for five minutes, and fed into an LRU cache together with recently used GIFs
 * restored from shared preferences; initLruThreeGif derives the up to three most recent of them.
 * Getters start a fetch when their data is empty but return the current, possibly empty, value at
 * once. onDestory saves the recent GIFs, empties the cache, cancels all requests and also tears
 * down CircleCommentDataManager.
 */
package qsbk.app.utils;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.input.IDataCallBack;
import qsbk.app.common.input.IDataManager;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.model.common.input.WordBean;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;
import qsbk.app.utils.json.JsonParserUtils;

public class CommentDataManager implements IDataManager {

    /**
     * Created eagerly; the private constructor keeps this the only instance of the class.
     */
    private static final CommentDataManager ourInstance = new CommentDataManager();
    /**
     * Replaced by each accepted fetchGifData call and cancelled by clearRequest and onDestory.
     */
    Disposable disposableGif;
    Disposable disposableHotWord;
    Disposable disposableScorllWord;
    private List<WordBean> words = new ArrayList<>();
    private List<WordBean> scrollWords = new ArrayList<>();
    private List<HotGifBean> gifs = new ArrayList<>();
    /**
     * Rebuilt from lruCache by initLruThreeGif: index 0 is the most recently used GIF, then the
     * second and third, with fewer entries when the cache holds fewer.
     */
    private List<HotGifBean> threeGif = new ArrayList<>();
    /**
     * Holds up to 100 GIFs keyed by id; putting an existing id again moves it to most recently
     * used, which is the order initLruThreeGif reads.
     */
    private LruCache<String, HotGifBean> lruCache = new LruCache<>(100);
    private boolean isHotGifExist = false;

    /**
     * Shared preferences key holding the JSON of threeGif saved by onDestory; the next successful
     * GIF fetch merges it into lruCache and then clears it, so it is restored once.
     */
    private static final String LAST_USER_KEY = "last_use_hot_gif_key";

    private CommentDataManager() {
    }

    public static IDataManager getInstance() {
        return ourInstance;
    }

    /**
     * Circle article and immersive video screens get CircleCommentDataManager; every other
     * context, including null, gets this singleton.
     */
    public static IDataManager getInstance(Context context) {
        if (context instanceof CircleArticleActivity || context instanceof VideoImmersionCircleActivity) {
            LogUtil.w( "IDataManager===========> 糗友圈");
            return CircleCommentDataManager.getInstance();
        }
        LogUtil.w( "IDataManager===========> 糗事相关的");
        return ourInstance;
    }

    @Override
    public void fetchAll() {
        //评论输入框相关初始化数据
        fetchHotWord();
        fetchScrollWord();
    }

    /*
     * 判断上一次的gif数据是否过期
     * */
    @Override
    public boolean isHotGifExist() {
        long currentTime = System.currentTimeMillis();
        // With cacheTime still 0 the difference is at least CACHE_TIME, so nothing counts as
        // cached before the first successful GIF fetch; e.g. cached at t, the data is stale from t
        // + 300000 ms.
        if (currentTime - cacheTime >= CACHE_TIME) {
            //超过过期时间
            return false;
        }
        return !TextUtils.isEmpty(cacheContent);
    }

    @Override
    public void clearRequest() {
        // Cancels only the GIF request; word requests keep running.
        if (disposableGif != null && !disposableGif.isDisposed()) {
            disposableGif.dispose();
        }
        disposableGif = null;
    }

    private static final String LOCAL_QIUSHI_HOT_GIF_KEY = "local_qiushi_hot_gif_key";
    private static final String LOCAL_QIUSHI_HOT_GIF_TIME_KEY = "local_qiushi_hot_gif_time_key";
    /**
     * 5 * 60 * 1000 = 300000 ms, the lifetime of cacheContent.
     */
    private static final long CACHE_TIME = 5 * 60 * 1000;//ms
    private long cacheTime = 0;
    private String cacheContent = "";
    /**
     * Time of the last GIF request actually sent, used to drop calls made within 700 ms of it.
     */
    private long lastRequestTime = 0L;

    private String getLocalHotGifData() {
        if (isHotGifExist()) {
            return cacheContent;
        }
        return "";

    }

    private void setLocalHotGifData(String content) {
        // An empty string neither replaces the content nor refreshes the timestamp, so it cannot
        // extend the cache's life.
        if (!TextUtils.isEmpty(content)) {
            cacheContent = content;
            cacheTime = System.currentTimeMillis();
        }
    }

    @Override
    public void fetchScrollWord() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "input");
        if (disposableScorllWord != null && !disposableScorllWord.isDisposed()) {
            disposableScorllWord.dispose();
        }
        disposableScorllWord = HttpRequester.getInstance().getList(Constants.COMMENT_HOT_WROD, params, WordBean.class)
                .subscribeWith(new DisposeSubscriber<List<WordBean>>() {
                    @Override
                    public void onNext(List<WordBean> words1) {
                        // A null response keeps the previous list; errors are ignored, so the old
                        // hints stay in place.
                        if (words1 != null) {
                            scrollWords = words1;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    @Override
    public void fetchHotWord() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "word");

        if (disposableHotWord != null && !disposableHotWord.isDisposed()) {
            disposableHotWord.dispose();
        }
        disposableHotWord = HttpRequester.getInstance().getList(Constants.COMMENT_HOT_WROD, params, WordBean.class)
                .subscribeWith(new DisposeSubscriber<List<WordBean>>() {
                    @Override
                    public void onNext(List<WordBean> wordBeans) {
                        if (wordBeans != null) {
                            words = wordBeans;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    @Override
    public List<String> getScrollWords() {
        List<String> scrollContent = new ArrayList<>();
        // Returns the c field of each word; when there are none it starts a fetch and returns an
        // empty list now, so results appear only on a later call.
        if (scrollWords != null && scrollWords.size() > 0) {
            for (WordBean wordBean : scrollWords) {
                scrollContent.add(wordBean.c);
            }
        } else {
            fetchScrollWord();
        }
        return scrollContent;
    }

    @Override
    public void clickGifItem(int position) {
        // Out-of-range positions above the list are ignored; re-putting the clicked GIF makes it
        // most recent, but threeGif only reflects that after the next initLruThreeGif.
        if (gifs != null && gifs.size() > position) {
            HotGifBean bean = gifs.get(position);
            if (bean != null) {
                lruCache.put(bean.id, bean);
            }
        }
    }

    @Override
    public void fetchGifData() {
        fetchGifData(null);
    }

    @Override
    public void fetchGifData(final IDataCallBack callBack) {
        //控制频繁请求
        long currentTime = System.currentTimeMillis();
        // Calls within 700 ms of the last accepted one return without a request and without
        // calling the callback; e.g. accepted at 1000 ms, a call at 1500 ms is dropped and one at
        // 1701 ms is sent.
        if (currentTime - lastRequestTime <= 700) {
            return;
        }
        lastRequestTime = currentTime;
        Map<String, String> params = new HashMap<>();
        params.put("type", "pic");
        if (disposableGif != null && !disposableGif.isDisposed()) {
            disposableGif.dispose();
        }
        disposableGif = HttpRequester.getInstance().getList(Constants.COMMENT_HOT_WROD, params, HotGifBean.class)
                .subscribeWith(new DisposeSubscriber<List<HotGifBean>>() {
                    @Override
                    public void onNext(List<HotGifBean> hotGifBeans) {
                        if (hotGifBeans != null) {
                            // Server GIFs go into the cache first and the restored ones after, so
                            // previously used GIFs become the most recent and head threeGif.
                            gifs = hotGifBeans;
                            setLocalHotGifData(JsonParserUtils.toJson(hotGifBeans));
                            for (HotGifBean bean : gifs) {
                                lruCache.put(bean.id, bean);
                            }

                            String cacheHotGif = SharePreferenceUtils.getSharePreferencesValue(LAST_USER_KEY);
                            if (!TextUtils.isEmpty(cacheHotGif)) {
                                List<HotGifBean> cache = JsonParserUtils.getArrayListFromJson(cacheHotGif, HotGifBean.class);
                                if (cache != null) {
                                    for (HotGifBean bean : cache) {
                                        lruCache.put(bean.id, bean);
                                    }
                                }
                            }
                            SharePreferenceUtils.setSharePreferencesValue(LAST_USER_KEY, "");
                            initLruThreeGif();
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only the callback is told; gifs and the caches keep their previous
                        // values.
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                });
    }

    @Override
    public List<HotGifBean> getThreeGif() {
        if (threeGif == null) {
            initLruThreeGif();
        }
        return threeGif;
    }

    @Override
    public HotGifBean getFrist() {
        // When empty it rebuilds threeGif but still returns null for this call, so a caller must
        // ask again to see the rebuilt entry.
        if (threeGif == null || threeGif.size() == 0) {
            initLruThreeGif();
            return null;
        }
        return threeGif.get(0);
    }

    @Override
    public void initLruThreeGif() {
        if (threeGif == null) {
            threeGif = new ArrayList<>();
        }
        threeGif.clear();
        // The snapshot is a copy ordered from least to most recently used, so reading it does not
        // change recency in lruCache.
        Map<String, HotGifBean> map = lruCache.snapshot();
        HotGifBean frist = getLast(map, 0);
        HotGifBean second = getLast(map, 1);
        HotGifBean last = getLast(map, 2);
        if (frist != null) {
            threeGif.add(frist);
        }
        if (second != null) {
            threeGif.add(second);
        }
        if (last != null) {
            threeGif.add(last);
        }
    }

    /*count:0为最近使用，1为次最近，2为第三最近*/
    private HotGifBean getLast(Map<String, HotGifBean> map, int count) {
        // Walks the entries counting positions and returns the one at index size - 1 - count; e.g.
        // with 5 entries and count 1, size is 4 and the entry at c = 3, the second most recent, is
        // returned. Fewer than count + 1 entries gives null.
        if (map != null && map.values().size() > count) {
            int c = 0;
            int size = map.values().size() - 1;
            for (Map.Entry<String, HotGifBean> entry : map.entrySet()) {
                if (size - count == c) {
                    String key = entry.getKey();
                    return map.get(key);
                }
                c++;
            }
        }
        return null;
    }

    @Override
    public HotGifBean getSecond() {
        // Like getFrist, a missing second entry triggers a rebuild and a null result for this
        // call.
        if (threeGif == null || threeGif.size() <= 1) {
            initLruThreeGif();
            return null;
        }
        return threeGif.get(1);
    }

    @Override
    public HotGifBean getThrid() {
        if (threeGif == null || threeGif.size() <= 2) {
            initLruThreeGif();
            return null;
        }
        return threeGif.get(2);
    }

    @Override
    public List<WordBean> getWords() {
        //若words为null或者长度为0，则尝试重新请求服务器
        if (words == null || words.size() == 0) {
            fetchHotWord();
        }
        return words;
    }

    @Override
    public List<HotGifBean> getGifs() {
        // While the five-minute string cache is fresh, gifs is replaced on every call by a fresh
        // parse of that JSON; once stale, the last fetched list is kept.
        if (isHotGifExist()) {
            gifs = JsonParserUtils.getArrayListFromJson(getLocalHotGifData(), HotGifBean.class);
        }
        //若gifs为null或者长度为0，则尝试重新请求服务器
        if (gifs == null || gifs.size() == 0) {
            fetchGifData();
        }
        return gifs;
    }

    @Override
    public void onDestory() {
        // Saved before evictAll because threeGif is derived from the cache being emptied; the next
        // fetch restores these entries.
        SharePreferenceUtils.setSharePreferencesValue(LAST_USER_KEY, JsonParserUtils.toJson(threeGif));
        if (lruCache != null) {
            lruCache.evictAll();
        }
        if (disposableGif != null && !disposableGif.isDisposed()) {
            disposableGif.dispose();
        }
        if (disposableHotWord != null && !disposableHotWord.isDisposed()) {
            disposableHotWord.dispose();
        }
        if (disposableScorllWord != null && !disposableScorllWord.isDisposed()) {
            disposableScorllWord.dispose();
        }
        // Tearing this down also tears down the circle manager, whichever one the caller obtained.
        CircleCommentDataManager.getInstance().onDestory();

    }
}
