package qsbk.app.utils;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.http.HttpTask;

/**
 * Remembers which inserted cards (live, topics) the feed showed and where, and reports a click on
 * one. Key -1 reports a click on the whole subscription entry.
 */
public class SubscribeReportHelper {

    private static final SparseArray<Object[]> sRecords = new SparseArray<>();

    public static synchronized void addRecord(int key, String type, int position) {
        sRecords.put(key, new Object[]{type, position});
    }

    public static synchronized void clear() {
        sRecords.clear();
    }

    public static void report(Context context, int key) {
        Object[] record;
        synchronized (SubscribeReportHelper.class) {
            record = sRecords.get(key);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", record == null ? "subscribe" : record[0]);
        params.put("position", record == null ? -1 : record[1]);
        params.put("network", HttpUtils.getNetwork(context));
        HttpTask task = new HttpTask(Constants.SUBSCRIBE_REPORT, null);
        task.setMapParams(params);
        task.execute();
    }
}
