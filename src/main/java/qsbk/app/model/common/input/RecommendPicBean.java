/*
 * Holds a recommended GIF as two pictures, a thumbnail and an original, each with its gif url and
 * pixel size.
 */
package qsbk.app.model.common.input;

import qsbk.app.model.common.QbBean;

/**
 * A GIF recommended for what is being typed, as a thumbnail and the original.
 */
public class RecommendPicBean extends QbBean {
    private static final long serialVersionUID = -3368011925290447816L;

    private Pic thumb;
    private Pic origin;

    public Pic getThumb() {
        return thumb;
    }

    public void setThumb(Pic thumb) {
        this.thumb = thumb;
    }

    public Pic getOrigin() {
        return origin;
    }

    public void setOrigin(Pic origin) {
        this.origin = origin;
    }

    public static class Pic extends QbBean {
        private static final long serialVersionUID = 7731062315482903362L;

        private String gif;
        /**
         * Width and height have getters but no setters here, so they stay 0 unless something fills
         * the fields directly.
         */
        private int width;
        private int height;

        public String getGif() {
            return gif;
        }

        public void setGif(String gif) {
            this.gif = gif;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
