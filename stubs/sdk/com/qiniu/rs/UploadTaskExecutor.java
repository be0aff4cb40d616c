// Stand-in for the old Qiniu 6.x SDK's running upload handle.
package com.qiniu.rs;

import okhttp3.Call;

public class UploadTaskExecutor {
    private final Call mCall;

    public UploadTaskExecutor(Call call) {
        mCall = call;
    }
}
