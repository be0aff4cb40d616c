package qsbk.app.model.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A report reason: the value sent to the server and the name shown.
 */
public class ReportBean {
    private final String value;
    private final String name;

    public ReportBean(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the config form "1:广告,2:色情"; an entry without a colon uses its text as both.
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
            int colon = item.indexOf(':');
            if (colon > 0) {
                list.add(new ReportBean(item.substring(0, colon).trim(), item.substring(colon + 1).trim()));
            } else {
                list.add(new ReportBean(item, item));
            }
        }
        return list;
    }
}
