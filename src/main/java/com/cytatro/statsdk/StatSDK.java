/*
 * Keeps a process-wide, capped list of pending events and one session, both guarded by the sEvents
 * lock, and ships them through forceReport. record appends an event and bumps the session's count
 * and end time. forceReport snapshots the list, builds the JSON body under the lock, clears the
 * list and resets the session, then posts on a background thread. A failed post puts its events
 * back at the head of the list.
 */
package com.cytatro.statsdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.net.UrlConstants;

/**
 * Records events into the current session and posts them on forceReport.
 */
public class StatSDK {
    static final String REPORT_URL = UrlConstants.API_DOMAIN + "/stat/report";

    private static final int MAX_PENDING_EVENTS = 1000;

    /**
     * One worker thread, so reports are posted one at a time in the order forceReport queued them.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final List<DataObjConstructor.Event> sEvents = new ArrayList<>();
    private static final SessionObj sSession = new SessionObj();

    static {
        sSession.reset();
    }

    public static void onEvent(Context context, String event, String label) {
        record(new DataObjConstructor.Event(event, label, 1, System.currentTimeMillis(), 0));
    }

    public static void onEvent(Context context, String event, String label, String param1, String param2, String param3) {
        record(new DataObjConstructor.Event(event, label, 1, System.currentTimeMillis(), 0, param1, param2, param3));
    }

    private static void record(DataObjConstructor.Event event) {
        L.d("onEvent " + event.id + " " + event.label);
        synchronized (sEvents) {
            // Past the cap the oldest event is dropped, so a device that never reports stays bounded.
            if (sEvents.size() >= MAX_PENDING_EVENTS) {
                sEvents.remove(0);
            }
            sEvents.add(event);
            sSession.setCount(sSession.getCount() + 1);
            sSession.setEnd(System.currentTimeMillis());
        }
    }

    public static void forceReport(Context context) {
        // Prefers the application context and falls back to the passed one when
        // getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final List<DataObjConstructor.Event> events;
        final JSONObject body;
        synchronized (sEvents) {
            // Nothing is built or sent when no events are pending and the session has no pages.
            if (sEvents.isEmpty() && sSession.mPages.isEmpty()) {
                return;
            }
            events = new ArrayList<>(sEvents);
            try {
                // The body is built while still holding the lock, so the list and session are read
                // together. On a build error the method returns before clearing, so the events
                // stay pending and the session is not reset.
                body = DataObjConstructor.construct(appContext, sSession, events);
            } catch (Exception e) {
                L.d(L.TAG, e);
                return;
            }
            sEvents.clear();
            sSession.reset();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!post(body.toString())) {
                    // A failed post puts its events back for the next report.
                    synchronized (sEvents) {
                        sEvents.addAll(0, events);
                    }
                }
            }
        });
    }

    private static boolean post(String body) {
        HttpURLConnection conn = null;
        try {
            // Connect and read timeouts are 10 seconds each. Only a 2xx code counts as delivered;
            // any other code or exception returns false, and the caller then requeues the events.
            conn = (HttpURLConnection) new URL(UrlConstants.resolve(REPORT_URL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            L.d("report " + code);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            L.d(L.TAG, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
