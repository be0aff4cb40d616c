package qsbk.app.live.model;

/**
 * 进入房间信息内容
 */

public class LiveEnterMessageContent extends LiveCommonMessageContent {
}
