/*
 * Builds and reads PK invitation messages. The full constructor fills a new content object with
 * the initiator's and receiver's ids, sources and rooms, takes the sender id from the current user
 * and copies the shared round id from LivePkConstant.mPkRoundId. The no-argument constructor
 * leaves m null, so each reader checks m first. getInitiator and getReceiver copy content fields
 * into fresh PkAnchor objects, and isInitiator compares the initiator with the current user.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

/**
 * PK相关的CMD命令：
 * 1.发起/取消/超时pk邀请
 * 2.接受/拒绝pk邀请
 */
public class LivePkMessage extends LiveMessage{
    public LivePkMessageContent m;

    public LivePkMessage(int type, int pkStatus,
                         long initiatorId, long initiatorSource, long initiatorRoomId,
                         long receiverId, long receiverSource, long receiverRoomId){
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), type);
        m = new LivePkMessageContent();
        this.m.ps = pkStatus;

        this.m.ii = initiatorId;
        this.m.is = initiatorSource;
        this.m.ir = initiatorRoomId;

        this.m.ri = receiverId;
        this.m.rs = receiverSource;
        this.m.rr = receiverRoomId;

        // Read once here, so a later change to mPkRoundId does not alter a message that has
        // already been built.
        this.m.r = LivePkConstant.mPkRoundId;
    }

    public LivePkMessage() {}

    @Override
    public LivePkMessageContent getLiveMessageContent() {
        return m;
    }

    public String getChannel(){
        return m != null ? m.c : "";
    }

    public int getPkStatus(){
        return m != null ? m.ps : 0;
    }

    /**
     * The id and the origin must both match the current user; a matching id from another source
     * gives false.
     */
    public boolean isInitiator(){
        return m != null && m.ii == AppUtils.getInstance().getUserInfoProvider().getUserId()
                && m.is == AppUtils.getInstance().getUserInfoProvider().getUserOrigin();
    }

    /**
     * Returns a new PkAnchor even without content, so callers get an object with default fields
     * rather than null.
     */
    public PkAnchor getInitiator(){
        PkAnchor pkAnchor = new PkAnchor();
        if(m != null){
            pkAnchor.AnchorSource = m.is;
            pkAnchor.AnchorId = m.ii;
            pkAnchor.Name = m.in;
            pkAnchor.Avatar = m.ia;
            pkAnchor.room_id = m.ir;
            pkAnchor.mic_id = m.im;
        }
        return pkAnchor;
    }

    /**
     * Unlike getInitiator, this copies no name or avatar, so those stay at PkAnchor's defaults.
     */
    public PkAnchor getReceiver(){
        PkAnchor pkAnchor = new PkAnchor();
        if(m != null){
            pkAnchor.AnchorSource = m.rs;
            pkAnchor.AnchorId = m.ri;
            pkAnchor.room_id = m.rr;
            pkAnchor.mic_id = m.rm;
        }
        return pkAnchor;
    }

    public long getRoundId(){
        return m != null ? m.r : 0;
    }

    public int getPkLeftTime(){
        return m != null ? m.pl : 0;
    }
}
