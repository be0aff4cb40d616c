// Stand-in for the old Qiniu 6.x SDK's upload result: the key is read from the JSON response.
package com.qiniu.rs;

import org.json.JSONObject;

public class UploadCallRet extends CallRet {
    private String mKey;

    public UploadCallRet(int statusCode, String reqId, String response) {
        super(statusCode, reqId, response);
        try {
            mKey = new JSONObject(response).optString("key", null);
        } catch (Exception e) {
            mKey = null;
        }
    }

    public String getKey() {
        return mKey;
    }
}
