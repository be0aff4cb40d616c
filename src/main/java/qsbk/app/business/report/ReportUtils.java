package qsbk.app.business.report;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the report reasons the server config sends under "report-article".
 */
public class ReportUtils {

    private static final List<String> sReasons = new ArrayList<>();

    public static synchronized void reset(String reasons) {
        sReasons.clear();
        if (TextUtils.isEmpty(reasons)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(reasons);
            for (int i = 0; i < array.length(); i++) {
                sReasons.add(array.optString(i));
            }
        } catch (JSONException e) {
            sReasons.add(reasons);
        }
    }
}
