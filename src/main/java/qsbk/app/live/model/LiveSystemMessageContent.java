/*
 * System notice payload; t selects normal (0) or popup (1) display.
 */
package qsbk.app.live.model;

public class LiveSystemMessageContent extends LiveCommonMessageContent {
    public int t;// 0 是普通通知，1是弹窗通知
}
