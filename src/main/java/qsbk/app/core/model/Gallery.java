package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A picture of a user's gallery. status: 0 reviewed, 1 in review, 2 rejected.
 */
public class Gallery implements Serializable {
    public long id;
    public String gallery_url;
    public int status;
    // set locally once the picture was shown
    public transient boolean viewed;

    public Gallery() {
    }

    public Gallery(long id, String galleryUrl, int status) {
        this.id = id;
        this.gallery_url = galleryUrl;
        this.status = status;
    }
}
