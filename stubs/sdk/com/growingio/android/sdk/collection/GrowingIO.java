// Stand-in for the GrowingIO analytics SDK entry point: keeps the tracked events in memory.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public class GrowingIO {

    private static final GrowingIO sInstance = new GrowingIO();

    public static GrowingIO getInstance() {
        return sInstance;
    }

    /**
     * The application and configuration are ignored and the shared instance is returned; nothing
     * is started, unlike the SDK, which begins collecting data here.
     */
    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return sInstance;
    }

    public static void ignoredView(View view) {
    }

    /**
     * Like every setter below, this stores nothing and only returns this for chaining.
     */
    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO setEvar(String key, String value) {
        return this;
    }

    public GrowingIO setEvar(String key, Number value) {
        return this;
    }

    public GrowingIO setEvar(String key, Boolean value) {
        return this;
    }

    public GrowingIO setEvar(JSONObject variables) {
        return this;
    }

    public GrowingIO setPeopleVariable(String key, String value) {
        return this;
    }

    public GrowingIO setPeopleVariable(String key, Number value) {
        return this;
    }

    public GrowingIO setPeopleVariable(String key, Boolean value) {
        return this;
    }

    public GrowingIO setPeopleVariable(JSONObject variables) {
        return this;
    }

    public GrowingIO setPageVariable(Activity activity, String key, String value) {
        return this;
    }

    public GrowingIO setPageVariable(Activity activity, String key, Number value) {
        return this;
    }

    public GrowingIO setPageVariable(Activity activity, String key, Boolean value) {
        return this;
    }

    public GrowingIO setPageVariable(Activity activity, JSONObject variables) {
        return this;
    }

    public GrowingIO setPageVariable(Fragment fragment, String key, String value) {
        return this;
    }

    public GrowingIO setPageVariable(Fragment fragment, String key, Number value) {
        return this;
    }

    public GrowingIO setPageVariable(Fragment fragment, String key, Boolean value) {
        return this;
    }

    public GrowingIO setPageVariable(Fragment fragment, JSONObject variables) {
        return this;
    }

    public GrowingIO setPageName(Activity activity, String name) {
        return this;
    }

    public GrowingIO setPageName(Fragment fragment, String name) {
        return this;
    }

    public GrowingIO setVisitor(JSONObject visitor) {
        return this;
    }

    private final java.util.List<String> mTracked = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The events tracked so far, oldest first, each "id" or "id {variables}". */
    public java.util.List<String> tracked() {
        return mTracked;
    }

    public void track(String eventId) {
        mTracked.add(eventId);
    }

    /**
     * The entry joins the id to JSONObject.toString of the variables, so null variables are
     * recorded as "id null".
     */
    public void track(String eventId, JSONObject variables) {
        mTracked.add(eventId + " " + variables);
    }

    public GrowingIO trackEditText(EditText editText) {
        return this;
    }
}
