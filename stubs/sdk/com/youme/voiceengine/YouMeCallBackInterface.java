// Stand-in for the YouMe voice SDK's callback interface.
package com.youme.voiceengine;

public interface YouMeCallBackInterface {
    void onEvent(int type, int errorCode, String channelId, Object param);

    void onRequestRestAPI(int requestId, int errorCode, String query, String result);

    void onMemberChange(String channelId, MemberChange[] list, boolean isUpdate);

    void onBroadcast(int type, String channelId, String param1, String param2, String content);
}
