/*
 * Pairs a report reason's number with its display name and parses the comma-separated config that
 * lists them.
 */
package qsbk.app.model.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A report reason: the value sent to the server and the name shown.
 */
public class ReportBean {
    private final Integer value;
    private final String name;

    public ReportBean(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the config form "1:广告,2:色情"; an entry without a number gets its position (from 1).
     */
    public static List<ReportBean> parse(String config) {
        List<ReportBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(config)) {
            return list;
        }
        for (String entry : config.split(",")) {
            String item = entry.trim();
            if (item.isEmpty()) {
                continue;
            }
            // A colon at index 0 or a non-numeric prefix leaves value null, so the whole item,
            // colon included, becomes the name.
            int colon = item.indexOf(':');
            Integer value = null;
            if (colon > 0) {
                try {
                    value = Integer.valueOf(item.substring(0, colon).trim());
                } catch (NumberFormatException e) {
                    value = null;
                }
            }
            if (value != null) {
                list.add(new ReportBean(value, item.substring(colon + 1).trim()));
            } else {
                // The fallback number is the count of entries already added plus one; for "1:广告,
                // 色情, x:y" the results are 1 广告, 2 色情 and 3 x:y, and skipped blank entries do not
                // count.
                list.add(new ReportBean(list.size() + 1, item));
            }
        }
        return list;
    }
}
