/*
 * Content holding a package-private long that the message constructor sets from the reward.
 */
package qsbk.app.live.model;

public class LiveFirstChargeMessageContent extends LiveCommonMessageContent {
    long rd;
}
