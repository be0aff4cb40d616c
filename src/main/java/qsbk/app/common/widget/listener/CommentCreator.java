/*
 * Callback pair that hands a picked ImageInfo or a picked BaseUserInfo back to its implementer.
 */
package qsbk.app.common.widget.listener;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.BaseUserInfo;

public interface CommentCreator {
    void onImageChoose(ImageInfo imageInfo);
    void onUserChoose(BaseUserInfo userInfo);
}
