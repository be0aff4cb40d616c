/*
 * Common Parcelable view of a push: title, description, statistic tag and custom JSON payload.
 */
package qsbk.app.business.push;

import android.os.Parcelable;

/**
 * 推送消息统一抽象
 */
public interface QBPushMessage extends Parcelable {

    String getTitle();

    String getDescription();

    String getStatisticTag();

    String getCustomJson();
}
