package qsbk.app.im.group.vote.bean;

/**
 * A group's activity in one month: the month (1-12) and one count a day.
 */
public class GroupMonthActive {
    public int month;
    public int[] actives;
}
