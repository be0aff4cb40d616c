/*
 * Keeps RESOURCE, the report-reason list, filled from the saved "report-article" config string, or
 * from DEFAULT_REASONS when that string is missing or yields nothing. reset first tries the string
 * as a JSON array; a JSONException sends it to ReportBean.parse as a plain "id:name" list.
 */
package qsbk.app.business.report;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.common.ReportBean;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * Holds the report reasons the server config sends under "report-article", either as
 * "1:广告,2:色情" or as a JSON array of such strings or of {"value", "name"} objects.
 */
public class ReportUtils {

    private static final String DEFAULT_REASONS = "1:广告,2:色情,3:政治敏感,4:人身攻击,5:抄袭,6:其他";

    public static final List<ReportBean> RESOURCE = new ArrayList<>();

    static {
        // Before SharePreferenceUtils is set up, null is passed, so the class starts with the
        // default reasons.
        String saved = SharePreferenceUtils.isInit() ? SharePreferenceUtils.getSharePreferencesValue("report-article") : null;
        reset(saved);
    }

    public static synchronized void reset(String reasons) {
        List<ReportBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(reasons)) {
            try {
                JSONArray array = new JSONArray(reasons);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        // An object without "value" is numbered by its position; for example,
                        // {"name": "x"} at index 0 gets value 1.
                        list.add(new ReportBean(item.optInt("value", i + 1), item.optString("name")));
                    } else {
                        List<ReportBean> one = ReportBean.parse(array.optString(i));
                        if (!one.isEmpty()) {
                            ReportBean bean = one.get(0);
                            // A string entry keeps its own number only when a colon appears after
                            // its first character. Otherwise the parsed bean's name is renumbered
                            // by position, index i giving i + 1.
                            list.add(array.optString(i).indexOf(':') > 0 ? bean : new ReportBean(i + 1, bean.getName()));
                        }
                    }
                }
            } catch (JSONException e) {
                // The plain form "1:广告,2:色情" is not a JSON array, so parsing it throws and control
                // reaches this line.
                list = ReportBean.parse(reasons);
            }
        }
        if (list.isEmpty()) {
            list = ReportBean.parse(DEFAULT_REASONS);
        }
        // The list is cleared and refilled in place, so code holding a reference to RESOURCE sees
        // the new reasons.
        RESOURCE.clear();
        RESOURCE.addAll(list);
    }
}
