/*
 * Keeps the user's local reading history as an in-memory list of RssArticle, newest first, loaded
 * from ReadHistoryStorage as JSON and written back whole. setRecentlyReading stamps an article
 * with the current time and pushes it into a PublishSubject pipeline. The pipeline drops
 * duplicates by id, converts the article to RssArticle on the io scheduler, and on the main thread
 * inserts it at the head and trims the list to 100 entries and 30 days. Each public reader or
 * writer first calls create when either the list or the subject is null, which reloads the list
 * from storage and builds the pipeline. The pipeline persists only when it completes or errors, so
 * onDestory or save writes additions to storage, while remove and removeByUserId write immediately
 * on a new thread.
 */
package qsbk.app.utils;

import android.text.TextUtils;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.LinkedList;

import qsbk.app.business.storage.ReadHistoryStorage;
import qsbk.app.common.rx.ErrorHandlerObserver;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.utils.json.JsonParserUtils;

/**
 * 本地阅读历史，只保留30天内的记录，超过100篇时删除较早的记录
 */
public class ReadHistoryDataManager {
    private static final ReadHistoryDataManager ourInstance = new ReadHistoryDataManager();

    /**
     * Preference key of the on/off switch for recording; when unset, it reads as true.
     */
    private static final String KEY_READ_HISTORY_ABLE = "cytatro_history_read_article_able";

    /**
     * Newest entry at index 0; null until create runs.
     */
    private LinkedList<RssArticle> linkedList = null;

    private Subject<Article> mSubject = null;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final int CACHE_LIMIT = 100;
    /**
     * Cached copy of the preference; setRecentlyReading and needAdd drop articles while it is
     * false.
     */
    private boolean canRecordHistory = true;

    private ReadHistoryDataManager() {
    }

    public static ReadHistoryDataManager getInstance(){
        return ourInstance;
    }

    /**
     * init runs on every call, so the list is replaced by storage contents even when the pipeline
     * already exists; the subject and its subscription are built only once until onDestory clears
     * the subject.
     */
    private void create(){
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSubject != null){
            return;
        }
        mSubject= PublishSubject.create();

        // Makes sure the list exists for needAdd and the final onNext even if init threw before
        // assigning it.
        mSubject.map(new Function<Article, Article>() {
            @Override
            public Article apply(Article article) throws Exception {
                if (linkedList==null){
                    linkedList=new LinkedList<>();
                }
                return article;
            }
        }).filter(new Predicate<Article>() {
            @Override
            public boolean test(Article article) throws Exception {
                return needAdd(article);
            }
        }).observeOn(Schedulers.io())
                .map(new Function<Article, RssArticle>() {
                    @Override
                    public RssArticle apply(Article article) throws Exception {
                        return getTranslate(article);
                    }
                }).doOnEach(new Consumer<Notification<RssArticle>>() {
            @Override
            public void accept(Notification<RssArticle> rssArticleNotification) throws Exception {
                if (rssArticleNotification.isOnComplete() || rssArticleNotification.isOnError()) {
                    writeAll();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Article>() {
                    @Override
                    public boolean test(Article article) throws Exception {
                        return needAdd(article);
                    }
                }).subscribe(new ErrorHandlerObserver<RssArticle>() {
            @Override
            public void onNext(RssArticle rssArticle) {
                linkedList.add(0,rssArticle);
                removeDataIfNeed();
            }
        });
    }

    /**
     * 存储的故事多于100篇时删除多出的部分，并删除阅读时间超过30天的记录
     */
    private void removeDataIfNeed(){
        if(linkedList == null){
            return;
        }

        int size = linkedList.size();
        // Entries past index 99 are the oldest, since new ones go to the head; for example 105
        // entries lose indices 104 down to 100.
        if (linkedList.size()>CACHE_LIMIT){
            for(int i= size -1;i>=CACHE_LIMIT;i--){
                if (i>=0 && i>=CACHE_LIMIT)
                linkedList.remove(i);
            }
        }

        // Scans from the oldest end and stops at the first entry still inside 30 days, so only a
        // trailing run of expired entries is removed; an expired entry sitting above a recent one
        // stays.
        int firstRemove = -1;
        for (int i=linkedList.size()-1;i>=0;i--){
            if (!DateUtil.isInSomeDay(linkedList.get(i).localReadTime, 30)){
                firstRemove=i;
            }else{
                break;
            }
        }
        if (firstRemove==-1){
            return;
        }
        for (int i = linkedList.size()-1;i>=firstRemove;i--){
            if (i>=0){
                linkedList.remove(i);
            }
        }
    }

    private void init() throws Exception {
        linkedList = new LinkedList<>();
        // When recording is disabled, the list stays empty and stored history is not read.
        canRecordHistory=SharePreferenceUtils.getSharePreferencesBoolValue(KEY_READ_HISTORY_ABLE,true);
        if (!canRecordHistory){
            return;
        }
        String localData = ReadHistoryStorage.getReadHistory();
        if (localData == null || TextUtils.isEmpty(localData)) {
            return;
        }
        LinkedList<RssArticle> list =
                JsonParserUtils.getLinkedListFromJson(localData, RssArticle.class);

        if (list == null)
            return;
        // Null entries and those older than 30 days are dropped while loading, but the filtered
        // list is not written back here.
        for (RssArticle item : list) {
            if (item == null || !DateUtil.isInSomeDay(item.localReadTime, 30)) {
                continue;
            }
            linkedList.add(item);
        }
    }

    /**
     * 记录用户阅读的一条数据
     * @param article
     */
    public void setRecentlyReading(Article article){
        if (needInit()){
            create();
        }

        // Articles with neither content nor format are ignored; the timestamp is set on the
        // caller's own object before it enters the pipeline.
        if (article == null || isEmptyArticle(article) || mSubject == null || !canRecordHistory){
            return;
        }
        article.localReadTime = System.currentTimeMillis();
        mSubject.onNext(article);
    }

    private boolean isEmptyArticle(Article article){
        if (article==null){
            return true;
        }
        if (TextUtils.isEmpty(article.content)&&TextUtils.isEmpty(article.format)){
            return true;
        }
        return false;
    }

    public void remove(final Object o){
        // Runs off the caller's thread and persists the whole list right after the removal, which
        // matches o by equals.
        new Thread(){
            @Override
            public void run() {
                super.run();
                if (needInit()){
                    create();
                }
                if (linkedList!=null && linkedList.size()>0){
                    linkedList.remove(o);
                    writeAll();
                }
            }
        }.start();
    }

    public void removeByUserId(final String userId){
        new Thread(){
            @Override
            public void run() {
                super.run();
                if (needInit()){
                    create();
                }
                if (linkedList!=null && linkedList.size()>0){
                    // Iterates backwards so removing an entry does not shift the indices still to
                    // be visited.
                    for(int i=linkedList.size()-1;i>=0;i--){
                        Article article = linkedList.get(i);
                        if (article!=null && TextUtils.equals(article.user.userId,userId)){
                            linkedList.remove(article);
                        }
                    }
                    writeAll();
                }
            }
        }.start();
    }

    public void clearData(){
        if (linkedList!=null){
            linkedList.clear();
        }
        // Storage is overwritten with an empty string, which init treats as having no history.
        ReadHistoryStorage.putReadHistory("");
    }

    /**
     * Clears history both when enabling and when disabling, then stores the new switch value.
     */
    public void operateRecord(boolean enable){
        clearData();
        SharePreferenceUtils.setSharePreferencesValue(KEY_READ_HISTORY_ABLE,enable);
        canRecordHistory =enable;
    }

    public boolean isRecordOpen(){
        canRecordHistory=SharePreferenceUtils.getSharePreferencesBoolValue(KEY_READ_HISTORY_ABLE,true);
        return canRecordHistory;
    }

    /**
     * 获取一个转换好的类型
     * @param article
     * @return
     */
    private RssArticle getTranslate(Article article){
        // Other Article types are converted by serializing to JSON and parsing the result as
        // RssArticle, producing a new object rather than the one passed in.
        if (article instanceof RssArticle){
            return (RssArticle)article;
        }
        String jsonString = JsonParserUtils.toJson(article);
        return JsonParserUtils.getObjectFromJson(jsonString,RssArticle.class);
    }

    /**
     * 获取本地最近阅读的列表，会更新内存中的localReadNum，
     * 多次调用返回同一个列表
     * @return
     */
    public LinkedList<RssArticle> getRecentlyReading() {
        if (needInit()) {
            create();
        }
        sortData();
        return linkedList;
    }

    /**
     * 按阅读日期分组，为每篇文章计算localReadNum
     */
    private void sortData(){
        if (linkedList==null){
            return;
        }
        // Walks from the oldest entry toward the newest, numbering articles within each calendar
        // day from 1; for example [A day2, B day1, C day1, D day1] gives D=1, C=2, B=3, A=1, so
        // the newest article of each day carries that day's count.
        int tempNum = 1;
        for(int i=linkedList.size()-1;i>=0;i--){
            RssArticle article = linkedList.get(i);
            if (i==0){
                article.localReadNum = tempNum;
                break;
            }
            RssArticle lastArticle = linkedList.get(i-1);
            if (DateUtil.isSameDay(article.localReadTime,lastArticle.localReadTime)){
                article.localReadNum = tempNum;
                tempNum++;
            }else{
                article.localReadNum = tempNum;
                tempNum = 1;
            }
        }
    }

    /**
     * Also true after onDestory, which forces a reload from storage and a new pipeline on next
     * use.
     */
    private boolean needInit(){
        return linkedList == null || mSubject == null;
    }

    /**
     * 获取本地最近阅读的Observable对象,通过这个Observable对象拿到列表
     * @return
     */
    public Observable<RssArticle> getRecentlyReadingObservable(){
        if (needInit()){
            create();
        }
        sortData();
        // Emits the same list instance that getRecentlyReading returns, in newest-first order.
        return Observable.fromIterable(linkedList);
    }

    public void save(){
        writeAll();
    }

    /**
     * 全量写入新数据
     */
    private void writeAll(){
        if (linkedList == null) {
            return;
        }
        try {
            String tempData = JsonParserUtils.toJson(linkedList);
            // An empty serialization result leaves the stored history untouched.
            if (!TextUtils.isEmpty(tempData)) {
                ReadHistoryStorage.putReadHistory(tempData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Completing the subject triggers writeAll through doOnEach; clearing the field makes the next
     * call rebuild the pipeline.
     */
    public void onDestory(){
        if (mSubject!=null){
            mSubject.onComplete();
            mSubject=null;
        }
    }

    private boolean needAdd(Article article){
        if (article == null||linkedList == null || !canRecordHistory){
            return false;
        }
        int size = linkedList.size();
        for (int i=0;i<size;i++){
            RssArticle tempArticle = linkedList.get(i);
            // Stored entries with an empty id never count as duplicates, so they cannot block an
            // incoming article.
            if (!TextUtils.isEmpty(tempArticle.id)&&tempArticle.id
                    .equals(article.id)){
              return false;
            }
        }
        return true;
    }

}
