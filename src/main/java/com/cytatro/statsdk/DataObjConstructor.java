/*
 * Serialises a session and a list of events into one report object with three keys: a header
 * describing the device and app, the session's start, end and count, and an events array. Each
 * event is written through Event.toJson, which puts empty strings in place of a null label or null
 * params and leaves out the params key when there are none.
 */
package com.cytatro.statsdk;

import android.content.Context;
import android.os.Build;

import com.cytatro.statsdk.common.DeviceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the JSON body of one report from a session and its events.
 */
public class DataObjConstructor {

    /**
     * One recorded occurrence. params is the varargs array as passed, so a call with no extra
     * arguments gives an empty array and no params key.
     */
    public static class Event {
        final String id;
        final String label;
        final int count;
        final long start;
        final long duration;
        final String[] params;

        public Event(String id, String label, int count, long start, long duration, String... params) {
            this.id = id;
            this.label = label;
            this.count = count;
            this.start = start;
            this.duration = duration;
            this.params = params;
        }

        JSONObject toJson() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("label", label == null ? "" : label);
            obj.put("count", count);
            obj.put("start", start);
            obj.put("duration", duration);
            if (params != null && params.length > 0) {
                JSONArray array = new JSONArray();
                for (String param : params) {
                    array.put(param == null ? "" : param);
                }
                obj.put("params", array);
            }
            return obj;
        }
    }

    static JSONObject construct(Context context, SessionObj session, List<Event> events) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("device_id", DeviceId.getAndroidId(context));
        header.put("package", context.getPackageName());
        header.put("os", "android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("model", Build.MODEL);

        JSONObject sessionObj = new JSONObject();
        sessionObj.put("start", session.getStart());
        sessionObj.put("end", session.getEnd());
        sessionObj.put("count", session.getCount());

        JSONArray array = new JSONArray();
        // The session's own events come first, then the passed list, and the array keeps that
        // order; an event present in both is written twice.
        for (Event event : session.getEvents()) {
            array.put(event.toJson());
        }
        for (Event event : events) {
            array.put(event.toJson());
        }

        JSONObject data = new JSONObject();
        data.put("header", header);
        data.put("session", sessionObj);
        data.put("events", array);
        return data;
    }
}
