/*
 * Inserts a live-recommendation package into feed lists at positions 10, 40, 70 and so on for each
 * page, with one process-wide instance. It counts insertions per page name in a lock-guarded map.
 * insert reads the page's next position, alternates between the two packages of the recommendation
 * pair, and then raises the page's count. reset clears a page so that its next insert starts again
 * at 10.
 */
package qsbk.app.live;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.model.live.LivePackage;
import qsbk.app.utils.SubscribeReportHelper;

/**
 * 直播插入管理:第一个插入位置为10 ，而后为40,70,100...
 */
public class LiveInsertMgr {

    private final byte[] mLock = new byte[]{};

    private Map<String, Integer> mPositionMap;

    private static final int FIRST_POSITION = 10;
    private static final int POSITION_INTERVAL = 30;

    private boolean userFirst;
    /**
     * The holder class creates the single instance once, the first time getInstance is called.
     */
    private static class Singleton {
        static LiveInsertMgr INSTANCE = new LiveInsertMgr();
    }

    public static LiveInsertMgr getInstance() {
        return Singleton.INSTANCE;
    }

    private LiveInsertMgr() {
        mPositionMap = new HashMap<>();
    }

    public void reset(String pageName) {
        synchronized (mLock) {
            mPositionMap.remove(pageName);
        }
    }

    public int getInsertPosition(String pageName) {
        synchronized (mLock) {
            Integer count = mPositionMap.get(pageName);
            if (count == null) {
                return FIRST_POSITION;
            }

            // A count of n gives n*30+10; for example, two earlier inserts on a page give 70.
            return count * POSITION_INTERVAL + FIRST_POSITION;
        }
    }

    private void increaseIndex(String pageName) {
        synchronized (mLock) {
            Integer count = mPositionMap.get(pageName);
            if (count == null) {
                count = 0;
            }

            count += 1;

            mPositionMap.put(pageName, count);
        }
    }

    /**
     * 为添加item到列表位置
     *
     * @return 是否进行了插入
     */
    public boolean insert(String pageName, List<Object> list) {
        int temptPosition = getInsertPosition(pageName);

        // A position equal to the list size is allowed and appends at the end; a larger position
        // means the list is not yet long enough.
        if (list == null || list.isEmpty() || temptPosition > list.size()) {
            return false;
        }

        if(LiveRecommendManager.LIVE_RECOMMEND == null){
            return false;
        }
        Pair<LivePackage, LivePackage> livePackagePair = LivePackage.getLiveRecommendPackages(LiveRecommendManager.LIVE_RECOMMEND);

        if(livePackagePair == null){
            return false;
        }

        LivePackage livePackage;
        // When userFirst is set and the pair has a second package, that package is used; otherwise
        // the first is used and the flag is set so the next call tries the second.
        if(userFirst && livePackagePair.second!=null){
            userFirst = false;
            livePackage = livePackagePair.second;
        }else {
            userFirst = true;
            livePackage = livePackagePair.first;
        }

        if (livePackage != null) {
            if (list.size() == temptPosition) {
                list.add(livePackage);
            } else {
                list.add(temptPosition, livePackage);
            }
            //刚好当前插入的是用户
            if(livePackage == livePackagePair.first){
                userFirst = true;
            }else {
                userFirst = false;
            }
            // The counter only advances after a real insert, so a failed attempt retries the same
            // position next time.
            increaseIndex(pageName);
            SubscribeReportHelper.addRecord(livePackage.hashCode(), "live", temptPosition);
            return true;
        }

        return false;
    }
}
