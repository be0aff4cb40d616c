package qsbk.app.business.media.video;

/**
 * Video upload to cloud storage.
 */
public class VideoUploader {

    /** The upload token and file key the server grants for one upload. */
    public static class TokenResp {
        public String token;
        public String key;
    }
}
