/*
 * Mute payload: action s, as its comment describes, and a second long t.
 */
package qsbk.app.live.model;

public class LiveSilentMessageContent extends LiveCommonMessageContent {
    public long s; // 1 禁言  2 解除禁言
    public long t;
}
