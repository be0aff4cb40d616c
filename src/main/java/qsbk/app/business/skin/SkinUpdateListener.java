package qsbk.app.business.skin;

/**
 * A view that draws its own day and night colours.
 */
public interface SkinUpdateListener {

    void updateSkin();

    void updateNightSkin();
}
