package qsbk.app.qycircle.base.imageviewer;

import qsbk.app.activity.ImageViewer;

/**
 * The image viewer over a circle post's pictures; the circle read mission keeps counting while it
 * is open.
 */
public class CircleArticleImageViewer extends ImageViewer {
}
