package qsbk.app.adapter;

/**
 * The badge a followed user carries in the follow feed.
 */
public class SubscribeIcon {
}
