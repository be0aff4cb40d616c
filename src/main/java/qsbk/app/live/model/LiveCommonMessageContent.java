/*
 * Base content class that most message contents here extend, holding a user, a string and a string
 * list.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveCommonMessageContent {
    public LiveUser u; // 用户
    public String m; // 文本

    public List<String> z; // 标签
}
