/*
 * Serializable bundle of seven share strings, such as title, image URL and link.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class Share implements Serializable{
    public String title;
    public String imageUrl;
    public String url;
    public String caption;
    public String wb_info;
    public String nick_id;
    public String share;
}
