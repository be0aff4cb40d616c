package qsbk.app.live.model;

public class LiveRoomStatus {
    public int status; // 0 已下播
    public String message;
    public String filter;
    public boolean beauty;
}
