// Stand-in for the old Qiniu 6.x SDK's upload authorizer: holds the upload token.
package com.qiniu.auth;

public class Authorizer {
    private String mUploadToken;

    public void setUploadToken(String uploadToken) {
        mUploadToken = uploadToken;
    }

    public String getUploadToken() {
        return mUploadToken;
    }
}
