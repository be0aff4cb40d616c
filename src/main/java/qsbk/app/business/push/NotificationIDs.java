/*
 * Shared integer constants: distinct notification ids for each kind of notification, and message
 * type codes 0 to 3.
 */
package qsbk.app.business.push;

public interface NotificationIDs {
    int RELATIONSHIP = 100;
    int GAMEDOWNLOAD = 101;
    int NOTIFICATION_ID = 12001;
    int NOTIFICATION_ID_OFFICIAL = 12002;
    int NOTIFICATION_ID_QIUSHI_PUSH = 12003;
    int NOTIFICATION_ID_GROUP_NOTICE= 12004;

    int MESSAGE_TYPE_LIST = 0;
    int MESSAGE_TYPE_ART = 1;
    int MESSAGE_TYPE_URL = 2;
    int MESSAGE_TYPE_CAFE = 3;
}
