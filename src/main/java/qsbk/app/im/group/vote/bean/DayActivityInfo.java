package qsbk.app.im.group.vote.bean;

/**
 * A group member's activity count on one day.
 */
public class DayActivityInfo {
    public int mActivities;

    public DayActivityInfo() {
    }

    public DayActivityInfo(int activities) {
        mActivities = activities;
    }
}
