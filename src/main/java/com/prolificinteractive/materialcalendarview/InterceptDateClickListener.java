/*
 * Single-method callback that receives a CalendarDay plus a flag and returns a boolean.
 */
package com.prolificinteractive.materialcalendarview;

public interface InterceptDateClickListener {
    boolean intercept(CalendarDay calendarDay, boolean selectOrCancel);
}
