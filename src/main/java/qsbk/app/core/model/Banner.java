package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A carousel banner. Field names are the json keys.
 */
public class Banner implements Serializable {
    public long id;
    public String url; // image
    public float ratio; // height / width
    public String redirect_type; // "web", "live", "audio", ...
    public String redirect_url;
    public long redirect_id;
    public long redirect_source;
    public long platform_id;
}
