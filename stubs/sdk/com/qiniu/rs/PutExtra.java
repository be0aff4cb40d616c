// Stand-in for the old Qiniu 6.x SDK's optional upload parameters.
package com.qiniu.rs;

import java.util.HashMap;

public class PutExtra {
    public HashMap<String, String> params = new HashMap<>();
}
