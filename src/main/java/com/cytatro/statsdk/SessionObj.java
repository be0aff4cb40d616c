/*
 * Mutable session record holding a start time, an end time, a count and the page views added
 * through onPageView, in the order they were added. getEvents turns each page into an Event
 * through PageObj.toEvent and keeps that order.
 */
package com.cytatro.statsdk;

import java.util.ArrayList;
import java.util.List;

public class SessionObj {
    private long start;
    private long end;
    private int count;

    List<PageObj> mPages = new ArrayList<>();

    /**
     * After clearing every field and page, it stamps start with the current wall-clock time, so a
     * reset session starts now rather than at zero.
     */
    public void reset() {
        start = 0;
        end = 0;
        count = 0;
        mPages.clear();

        setStart(System.currentTimeMillis());
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     *
     * @param name 页面名称
     * @param start 页面开始显示时间
     * @param duration 页面停留时间
     */
    public void onPageView(String name, long start, long duration) {
        PageObj pageObj = new PageObj(name, start, duration);
        mPages.add(pageObj);
    }

    public List<DataObjConstructor.Event> getEvents() {
        // Presized to the page count; a session with no pages gives an empty list.
        List<DataObjConstructor.Event> events = new ArrayList<>(mPages.size());

        for (PageObj pageObj : mPages) {
            events.add(PageObj.toEvent(pageObj));
        }

        return events;
    }
}
