/*
 * Holds one page view (its name, start time and duration, set only by the constructor) and
 * converts it into a DataObjConstructor.Event.
 */
package com.cytatro.statsdk;

public class PageObj {
    private String name;
    private long start;
    private long duration;

    private PageObj() {}

    PageObj(String name, long start, long duration) {
        this.name = name;
        this.start = start;
        this.duration = duration;
    }

    String getName() {
        return name;
    }

    long getStart() {
        return start;
    }

    long getDuration() {
        return duration;
    }

    /**
     * Uses the fixed page-view event id, with each page counted once.
     */
    static DataObjConstructor.Event toEvent(PageObj pageObj) {
        return new DataObjConstructor.Event("__sdk_pv_ev_id_", pageObj.name, 1, pageObj.start, pageObj.duration);
    }
}
