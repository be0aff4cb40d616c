package qsbk.app.im;

/**
 * Told when the message with a transport message id has been delivered.
 */
public interface MsgDeliveryObserver {
    void onMessageSended(int msgid);
}
