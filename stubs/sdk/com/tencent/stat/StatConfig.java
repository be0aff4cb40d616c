// Stand-in for Tencent MTA's config: no custom properties are ever fetched, so every lookup is null.
package com.tencent.stat;

public class StatConfig {

    public static String getCustomProperty(String key) {
        return null;
    }
}
