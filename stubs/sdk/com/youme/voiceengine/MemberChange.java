// Stand-in for the YouMe voice SDK's channel member change value.
package com.youme.voiceengine;

public class MemberChange {
    public String userID;
    public boolean isJoin;

    @Override
    public String toString() {
        return userID + (isJoin ? " join" : " leave");
    }
}
