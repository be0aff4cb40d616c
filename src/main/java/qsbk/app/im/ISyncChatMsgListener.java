/*
 * Callback for synced chat messages, split into received, maintenance and control kinds.
 */
package qsbk.app.im;

public interface ISyncChatMsgListener {
    void onSyncMsgReceived(ChatMsg msg);
    void onSyncMsgMaintenance(ChatMsg msg);
    void onSyncMsgControl(ChatMsg msg);
}
