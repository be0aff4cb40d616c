package qsbk.app.live.model;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Activity;
import qsbk.app.core.model.CustomButton;

/**
 * Room info from the live room source api: websocket address, status and the room's extras.
 */
public class LiveRoom {
    public long roomID;
    public String srvIP;
    public LiveRoomStatus room_status;
    public String sys_msg;
    public Map<String, String> template;
    public String decor;
    public long balance;
    public long package_coin;
    public List<CustomButton> livetab;
    public double distance = -1;
    public List<Activity> activities;
    public AudioRoom audio_info;

    public LiveRoom() {
    }

    public LiveRoom(long roomId) {
        this.roomID = roomId;
    }
}
