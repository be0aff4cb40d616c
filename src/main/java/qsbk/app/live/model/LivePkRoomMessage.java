/*
 * Reads PK room state messages: the status, channel, remaining time, result, MVP, and each side's
 * fog and blood timers. getInitiator and getReceiver each copy ten content fields into a new
 * PkAnchor and return an unfilled PkAnchor when m is null. isInitiator checks against a given User
 * rather than the current one.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LivePkRoomMessage extends LiveMessage {
    public LivePkRoomMessageContent m;

    @Override
    public LivePkRoomMessageContent getLiveMessageContent() {
        return m;
    }

    public String getChannel(){
        return m != null ? m.c : "";
    }

    public int getPkStatus(){
        return m != null ? m.ps : 0;
    }

    /**
     * Returns false for a null user; the origin id and the origin must both match.
     */
    public boolean isInitiator(User user){
        return m != null && null != user && m.ii == user.getOriginId()
                && m.is == user.getOrigin();
    }

    public PkAnchor getInitiator(){
        PkAnchor pkAnchor = new PkAnchor();
        if(m != null){
            pkAnchor.AnchorSource = m.is;
            pkAnchor.AnchorId = m.ii;
            pkAnchor.Name = m.in;
            pkAnchor.Avatar = m.ia;
            pkAnchor.room_id = m.ir;
            pkAnchor.win_time = m.iw;
            pkAnchor.mic_id = m.im;
            pkAnchor.point = m.ip;
            pkAnchor.visitor = m.iv;
            pkAnchor.gift_rank = m.il;
        }
        return pkAnchor;
    }

    public PkAnchor getReceiver(){
        PkAnchor pkAnchor = new PkAnchor();
        if(m != null){
            pkAnchor.AnchorSource = m.rs;
            pkAnchor.AnchorId = m.ri;
            pkAnchor.Name = m.rn;
            pkAnchor.Avatar = m.ra;
            pkAnchor.room_id = m.rr;
            pkAnchor.win_time = m.rw;
            pkAnchor.mic_id = m.rm;
            pkAnchor.point = m.rp;
            pkAnchor.visitor = m.rv;
            pkAnchor.gift_rank = m.rl;
        }
        return pkAnchor;
    }

    public int getPkLeftTime(){
        return m != null ? m.pl : 0;
    }

    public int getPkResult(){
        return m != null ? m.pr : 0;
    }

    public int getPkRankRefreshType(){
        return m != null ? m.ty : 0;
    }

    /**
     * The only setter here; it changes nothing when there is no content.
     */
    public void setPkRankRefreshType(int pkRankRefreshType){
        if(m != null){
            m.ty = pkRankRefreshType;
        }
    }

    public long getMvpUid(){
        return m != null ? m.vu : 0;
    }

    public long getMvpSource(){
        return m != null ? m.vs : 0;
    }

    /**
     * Returns -1 when either the content or the initiator's FogTime is missing, so callers can
     * tell an absent timer from 0; the receiver and disable-time getters below follow the same
     * rule.
     */
    public int getInitiatorFogTime(){
        return m != null && m.ift != null ? m.ift.ms : -1;
    }

    public int getReceiverFogTime(){
        return m != null && m.rft != null ? m.rft.ms : -1;
    }

    public int getInitiatorFogDisableTime(){
        return m != null && m.ift != null ? m.ift.ss : -1;
    }

    public int getReceiverFogDisableTime(){
        return m != null && m.rft != null ? m.rft.ss : -1;
    }

    /**
     * Blood times are plain ints, so -1 appears only when m is null; with content present this
     * returns the field, which is 0 if it was never set.
     */
    public int getInitiatorBloodTime(){
        return m != null ? m.ict : -1;
    }

    public int getReceiverBloodTime(){
        return m != null ? m.rct : -1;
    }
}
