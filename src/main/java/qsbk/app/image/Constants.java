/*
 * Defines public string keys that all share one common prefix, plus an empty annotation type that
 * is kept only in source code.
 */
package qsbk.app.image;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    /**
     * Each key below is this prefix followed by an underscore and a suffix, so a check for the
     * prefix matches every one of them.
     */
    public static final String FROM_PREFFIX = "browse_media";
    public static final String FROM_QIUSHI = "browse_media_qs";
    public static final String FROM_QIUSHI_CMT = "browse_media_qs_cmt";
    public static final String FROM_QIUSHI_CMT_HOT = "browse_media_qs_cmt_hot";
    public static final String FROM_USER_ICON = "browse_media_icon";
    public static final String FROM_CHAT = "browse_media_chat";
    public static final String FROM_GROUP = "browse_media_group";
    public static final String FROM_CIRCLE = "browse_media_circle";
    public static final String FROM_CIRCLE_CMT = "browse_media_circle_cmt";
    public static final String FROM_CIRCLE_TOPIC = "browse_media_circle_topic";
    public static final String FROM_AUDIT = "browse_media_audit";
    public static final String FROM_CIRCLE_PUBLISH = "browse_media_circle_publish";

    /**
     * SOURCE retention means the compiler discards this annotation, so it is not visible through
     * reflection at runtime and declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface From{

    }

}
