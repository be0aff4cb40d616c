/*
 * Keeps an in-memory record of which gift resource ids are downloaded, with one map per resource
 * kind. Writes go through updateDownloadedCache or the four update methods, which post each put to
 * a handler instead of writing directly. The is... checks read the maps at once, so a check made
 * right after an update may still see false. An id never recorded reads as not downloaded.
 */
package qsbk.app.core.utils;

import java.util.concurrent.ConcurrentHashMap;

public class GiftResHelper {
    /**
     * Created eagerly and shared by all callers; the private constructor prevents other instances.
     */
    private static GiftResHelper mInstance = new GiftResHelper();
    private GiftResHelper(){}
    public static GiftResHelper instance(){
        return mInstance;
    }
    //live gift
    private ConcurrentHashMap<Long, Boolean> mLiveGiftMap = new ConcurrentHashMap<>();
    /**
     * Each map holds one flag per id for its own kind, so the same id can be downloaded in one map
     * and not in another.
     */
    private ConcurrentHashMap<Long, Boolean> mVideoGiftMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, Boolean> mAlphaVideoMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, Boolean> mVideoAlphaVideoMap = new ConcurrentHashMap<>();

    public void updateDownloadedCache(long id,String prefix){
        // The prefix must match one of the four strings exactly; a null or unknown prefix records
        // nothing. For example, prefix "videoGiftId_" with id 12 marks 12 only in the video-gift
        // map.
        if("giftId_".equals(prefix)){
            updateLiveGift(id,true);
        }else if("videoGiftId_".equals(prefix)){
            updateVideoGift(id,true);
        }else if("alphaVideoId_".equals(prefix)){
            updateAlphaVideo(id,true);
        }else if("videoAlphaVideoId_".equals(prefix)){
            updateVideoAlphaVideo(id,true);
        }
    }
    
    public void updateLiveGift(final long id, final boolean downloaded) {
        // The put runs later on the handler, not before this method returns.
        AppUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mLiveGiftMap.put(id, downloaded);
            }
        });
    }
    public boolean isLiveGiftDownloaded(long id) {
        Boolean downloaded = mLiveGiftMap.get(id);
        // A null entry means the id was never recorded; a stored false also reads as not
        // downloaded.
        return downloaded != null && downloaded;
    }

    public void updateVideoGift(final long id, final boolean downloaded) {
        AppUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mVideoGiftMap.put(id, downloaded);
            }
        });
    }

    public boolean isVideoGiftDownloaded(long id) {
        Boolean downloaded = mVideoGiftMap.get(id);
        return downloaded != null && downloaded;
    }
    //alpha video
    public void updateAlphaVideo(final long id, final boolean download) {
        AppUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAlphaVideoMap.put(id, download);
            }
        });
    }

    public boolean isAlphaVideoDownload(long id) {
        Boolean downloaded = mAlphaVideoMap.get(id);
        return downloaded != null && downloaded;
    }

    //video alpha video
    public void updateVideoAlphaVideo(final long id, final boolean download) {
        AppUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mVideoAlphaVideoMap.put(id, download);
            }
        });
    }

    public boolean isVideoAlphaVideoDownload(long id) {
        Boolean downloaded = mVideoAlphaVideoMap.get(id);
        return downloaded != null && downloaded;
    }
}
