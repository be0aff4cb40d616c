/*
 * Wraps the list of LoginData feeds that a login reply may carry.
 */
package qsbk.app.core.model;

import java.util.List;

/**
 * 登录返回后可能会直接返回的推荐视频信息
 */

public class LoginResponse {
    public List<LoginData> feeds;

    public LoginResponse() {
    }

    public LoginResponse(List<LoginData> feeds) {
        this.feeds = feeds;
    }
}
