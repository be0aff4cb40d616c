/*
 * Incoming dial response that exposes its content through getters for the dial status, round and
 * duration, both parties' ids, sources, names, avatars and vip values, the mic channel, counts and
 * push address. No getter checks m for null, so the content must be set before any getter is
 * called.
 */
package qsbk.app.live.model;

public class LiveDialResponseMessage extends LiveMessage {

    public LiveDialResponseMessageContent m;
    
    public long getRoundId(){
        return m.roundId;
    }

    public long getDuration(){
        return m.duration;
    }

    /**
     * The alert text is the content field mapped from key z.
     */
    public String getAlert(){
        return m.content;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Dial status is the content's type field, read from key p.
     */
    public int getDialStatus(){
        return m.type;
    }

    public String getMicChannel(){
        return m.micChannel;
    }

    public int getMicAnchorId(){
        return m.micAnchorId;
    }

    public int getMicUserId(){
        return m.micUserId;
    }

    /**
     * Returns the content's userId, read from key a; its source comes from getUserSource.
     */
    public long getUserSourceId(){
        return m.userId;
    }

    public long getUserSource(){
        return m.userSource;
    }

    public long getAnchorId(){
        return m.anchorId;
    }

    public long getAnchorSource(){
        return m.anchorSource;
    }

    public long getCouponCount(){
        return m.couponCount;
    }

    public long getGiftCount(){
        return m.giftCount;
    }

    public String getUserSourceName(){
        return m.userName;
    }

    public String getUserSourceAvatar(){
        return m.userAvatar;
    }

    public String getAnchorName() {
        return m.anchorName;
    }

    public String getAnchorAvatar() {
        return m.anchorAvatar;
    }

    public String getLivePushUrl() {
        return m.push;
    }

    public int getHeartBeatStatus(){
        return m.status;
    }

    public int getAlertType(){
        return m.alertType;
    }

    public int getCallType(){
        return m.callType;
    }

    public int getUserVip(){
        return m.userVip;
    }

    public int getAnchorVip(){
        return m.anchorVip;
    }

    public int getRetweetUserVideo(){
        return m.retweetUserVideo;
    }
}
