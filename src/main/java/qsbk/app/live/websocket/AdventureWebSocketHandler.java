/*
 * Holds state for a "1v1" live websocket session: a round id, a room, a duration that starts at
 * 15000, and two users. Anchor callers share one static instance, which getAnchorInstance returns,
 * while each non-anchor call builds a fresh handler.
 */
package qsbk.app.live.websocket;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveRoom;

public class AdventureWebSocketHandler extends LiveWebSocketHandler{
    public long mRoundId;
    public LiveRoom mLiveRoom;
    private long mDuration = 15000;
    public User mUser = new User();
    public User mAnchor = new User();

    /**
     * A call with false also clears the stored anchor instance, so getAnchorInstance returns null
     * until create(true) runs again.
     */
    public static synchronized AdventureWebSocketHandler create(boolean anchor){
        if(!anchor){
            mSingleton = null;
            return new AdventureWebSocketHandler();
        }else{
            if(mSingleton == null){
                mSingleton = new AdventureWebSocketHandler();
            }
        }
        return mSingleton;
    }

    public static AdventureWebSocketHandler getAnchorInstance(){
        return mSingleton;
    }

    private static AdventureWebSocketHandler mSingleton;
    private AdventureWebSocketHandler(){
        super();
    }

    @Override
    public String getTag() {
        return "1v1";
    }

    public void setRoundId(long roundId){
        mRoundId = roundId;
    }

    public long getRoundId(){
        return mRoundId;
    }

    public void setDuration(long duration){
        mDuration = duration;
    }

    public long getDuration(){
        return mDuration;
    }

    public void setLiveRoom(LiveRoom liveRoom){
        mLiveRoom = liveRoom;
    }

    public LiveRoom getLiveRoom(){
        return mLiveRoom;
    }
}
