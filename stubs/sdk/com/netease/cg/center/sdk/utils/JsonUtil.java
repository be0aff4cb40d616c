// Stand-in for the NetEase game-centre SDK's JSON helper.
package com.netease.cg.center.sdk.utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    public static List<String> jsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
