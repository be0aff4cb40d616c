/*
 * Holds one process-wide cache of hot words, scroll words and hot GIFs, fetched from a single
 * endpoint whose "type" parameter is "word", "input" or "pic". Each fetch disposes the previous
 * subscription of its kind before subscribing, so only the latest response writes the shared list.
 * A request that fails leaves that list unchanged. GIF results are also kept as a five-minute JSON
 * copy and fed into an LRU cache, together with the GIFs saved by onDestory, and threeGif is
 * rebuilt from the three most recent LRU entries. Getters start a fetch when their data is empty
 * but return at once, so an early call can return an empty list or null.
 */
package qsbk.app.utils;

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
import qsbk.app.utils.json.JsonParserUtils;

public class CircleCommentDataManager implements IDataManager {
    private List<WordBean> words = new ArrayList<>();
    private List<WordBean> scrollWords = new ArrayList<>();
    private List<HotGifBean> gifs = new ArrayList<>();
    private List<HotGifBean> threeGif = new ArrayList<>();

    /**
     * Holds up to 100 GIFs keyed by id. LruCache.snapshot lists entries from least to most
     * recently accessed, and getLast relies on that order.
     */
    private LruCache<String, HotGifBean> lruCache = new LruCache<>(100);
    private static final String LAST_USER_KEY = "circle_last_use_hot_gif_key";
    private String CUR_URL = Constants.CIRCLE_HOT_WORD_GIF;

    Disposable disposableGif;
    Disposable disposableHotWord;
    Disposable disposableScorllWord;
    private boolean isHotGifExist = false;
    /**
     * cacheTime stays 0 until the first successful GIF fetch, so isHotGifExist is false before
     * then.
     */
    private long cacheTime = 0;
    private String cacheContent = "";


    private static final String LOACL_QIUYOU_HOT_GIF_KEY = "local_qiuyou_circle_hot_gif_key";
    private static final String LOACL_QIUYOU_HOT_GIF_TIME_KEY = "local_qiuyou_circle_hot_gif_time_key";

    /**
     * Time of the last GIF request that got past the 700 ms throttle in fetchGifData.
     */
    private long lastRequestTime = 0;

    private static final CircleCommentDataManager ourInstance = new CircleCommentDataManager();


    public static IDataManager getInstance() {
        return ourInstance;
    }

    private CircleCommentDataManager() {
    }

    @Override
    public void fetchAll() {
        fetchHotWord();
        fetchScrollWord();
    }


    @Override
    public boolean isHotGifExist() {
        // in-memory gif cache is valid for five minutes
        if (System.currentTimeMillis() - cacheTime < 5 * 60 * 1000) {
            // Within the five minutes an empty cacheContent still counts as absent.
            // setLocalHotGifData never stores an empty string, so that case is only the initial
            // value.
            return !TextUtils.isEmpty(cacheContent);
        }
        return false;
    }

    @Override
    public void clearRequest() {
        // Only the GIF request is cancelled here; word and scroll-word requests keep running.
        if (disposableGif != null && !disposableGif.isDisposed()) {
            disposableGif.dispose();
        }
        disposableGif = null;
    }

    private String getLocalHotGifData() {
        if (isHotGifExist()) {
            return cacheContent;
        }
        return "";
    }

    private void setLocalHotGifData(String json) {
        // Empty JSON is skipped, so it neither replaces the cached copy nor restarts its
        // five-minute window.
        if (!TextUtils.isEmpty(json)) {
            cacheContent = json;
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
        disposableScorllWord = (Disposable) HttpRequester.getInstance().getList(CUR_URL, params, WordBean.class)
                .subscribeWith(new DisposeSubscriber<List<WordBean>>() {
                    @Override
                    public void onNext(List<WordBean> wordBeen) {
                        // A null result keeps the previous list. An empty result replaces it,
                        // which makes the next getScrollWords call fetch again.
                        if (wordBeen != null) scrollWords = wordBeen;
                    }

                    @Override
                    public void onError(Throwable e) {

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
        disposableHotWord = (Disposable) HttpRequester.getInstance().getList(CUR_URL, params, WordBean.class)
                .subscribeWith(new DisposeSubscriber<List<WordBean>>() {
                    @Override
                    public void onNext(List<WordBean> wordBeen) {
                        if (wordBeen != null) words = wordBeen;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public List<String> getScrollWords() {
        // Builds a new list of each bean's c text. When nothing is cached it starts a fetch and
        // returns the empty list without waiting for it.
        List<String> excludeContents = new ArrayList<>();
        if (scrollWords != null && scrollWords.size() > 0) {
            for (WordBean bean : scrollWords) {
                excludeContents.add(bean.c);
            }
        } else {
            fetchScrollWord();
        }
        return excludeContents;
    }

    @Override
    public void clickGifItem(int i) {
        // Putting an id that is already in the LRU marks it most recently used, so after the next
        // initLruThreeGif the clicked GIF comes first. Indexes at or beyond the list size are
        // ignored.
        if (gifs != null && gifs.size() > i) {
            HotGifBean bean = gifs.get(i);
            if (bean != null) lruCache.put(bean.id, bean);
        }
    }

    @Override
    public void fetchGifData() {
        fetchGifData(null);
    }

    @Override
    public void fetchGifData(final IDataCallBack callBack) {
        // ignore requests fired within 700 ms of the previous one
        if ((System.currentTimeMillis() - lastRequestTime) > 700) {
            lastRequestTime = System.currentTimeMillis();
        } else {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "pic");
        if (disposableGif != null && !disposableGif.isDisposed()) {
            disposableGif.dispose();
        }
        disposableGif = (Disposable) HttpRequester.getInstance().getList(CUR_URL, params, HotGifBean.class)
                .subscribeWith(new DisposeSubscriber<List<HotGifBean>>() {
                    @Override
                    public void onNext(List<HotGifBean> gifBeen) {
                        if (gifBeen != null) {
                            gifs = gifBeen;
                            setLocalHotGifData(JsonParserUtils.toJson(gifs));
                            // Fresh GIFs go in first and the saved last-used GIFs after them, so
                            // the saved ones become most recent and fill threeGif ahead of the
                            // server list.
                            for (HotGifBean bean : gifs) {
                                lruCache.put(bean.id, bean);
                            }
                            String lastUseGif = SharePreferenceUtils.getSharePreferencesValue(LAST_USER_KEY);
                            if (!TextUtils.isEmpty(lastUseGif)) {
                                List<HotGifBean> threeGifUse = JsonParserUtils.getArrayListFromJson(lastUseGif, HotGifBean.class);
                                if (threeGifUse != null) {
                                    for (HotGifBean bean : threeGifUse) {
                                        lruCache.put(bean.id, bean);
                                    }
                                }
                            }
                            // The saved GIFs are cleared after being restored, so they are merged
                            // in only once until onDestory saves them again.
                            SharePreferenceUtils.setSharePreferencesValue(LAST_USER_KEY, "");
                            initLruThreeGif();
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                });

    }

    @Override
    public List<HotGifBean> getThreeGif() {
        if (threeGif == null) initLruThreeGif();
        return threeGif;
    }

    @Override
    public HotGifBean getFrist() {
        // When threeGif is empty this rebuilds it from the LRU but still returns null, so the
        // caller must ask again to get the rebuilt entry.
        if (threeGif != null && threeGif.size() != 0) {
            return threeGif.get(0);
        } else {
            initLruThreeGif();
        }

        return null;
    }

    @Override
    public void initLruThreeGif() {
        // Refills threeGif with up to three LRU entries, most recent first. With LRU order A, B,
        // C, D it becomes D, C, B. With fewer entries it holds only what exists.
        if (threeGif == null) {
            threeGif = new ArrayList<HotGifBean>();
        }
        threeGif.clear();
        Map<String, HotGifBean> snapshot = lruCache.snapshot();
        HotGifBean last = getLast(snapshot, 0);
        HotGifBean last1 = getLast(snapshot, 1);
        HotGifBean last2 = getLast(snapshot, 2);
        if (last != null) {
            threeGif.add(last);
        }
        if (last1 != null) {
            threeGif.add(last1);
        }
        if (last2 != null) {
            threeGif.add(last2);
        }
    }


    // returns the entry at the given offset from the end of the snapshot (most recently used first)
    private HotGifBean getLast(Map<String, HotGifBean> snapshot, int postion) {
        // Returns null when the snapshot has postion entries or fewer. Otherwise it walks to index
        // size-1-postion: with 4 entries and postion 1 the target is index 2, the second most
        // recent entry.
        if (snapshot != null && snapshot.values().size() > postion) {
            int totalSize = snapshot.values().size() - 1;
            int count = 0;
            for (Map.Entry<String, HotGifBean> entry : snapshot.entrySet()) {
                if (totalSize - postion == count++) {
                    String key = entry.getKey();
                    return snapshot.get(key);
                }
            }
        }
        return null;

    }

    @Override
    public HotGifBean getSecond() {
        // Same rebuild-then-return-null behaviour as getFrist when there are fewer than two
        // entries.
        if (threeGif != null && threeGif.size() > 1) {
            return threeGif.get(1);
        } else {
            initLruThreeGif();
        }
        return null;
    }

    @Override
    public HotGifBean getThrid() {
        // Needs at least three entries. With fewer, it rebuilds and this call returns null.
        if (threeGif != null && threeGif.size() > 2) {
            return threeGif.get(2);
        } else {
            initLruThreeGif();
        }
        return null;
    }

    @Override
    public List<WordBean> getWords() {
        // An empty or null list starts a hot-word fetch, and this call returns the current,
        // possibly empty, list.
        if (words == null || words.size() == 0) {
            fetchHotWord();
        }
        return words;
    }

    @Override
    public List<HotGifBean> getGifs() {
        // Within the five-minute window gifs is re-parsed from the JSON copy on every call,
        // replacing the list instance that clickGifItem indexes into.
        if (isHotGifExist()) {
            gifs = JsonParserUtils.getArrayListFromJson(getLocalHotGifData(), HotGifBean.class);
        }
        // If parsing yields null or nothing, a fetch is started, subject to the 700 ms throttle,
        // and the current value is returned at once.
        if (gifs == null || gifs.size() == 0) {
            fetchGifData();
        }
        return gifs;
    }

    @Override
    public void onDestory() {
        // Saves the current top three GIFs so the next successful fetchGifData can put them back
        // into the LRU. It then empties the LRU and cancels all three requests. The word lists,
        // gifs and the JSON copy are kept on the singleton.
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
    }
}
