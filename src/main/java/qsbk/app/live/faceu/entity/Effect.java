package qsbk.app.live.faceu.entity;

/**
 * A face effect item. bundleName is where its bundle is downloaded from, path where it is kept,
 * description its shown name; effect type 0 is the "none" entry, which needs no file.
 */
public class Effect {
    private final String mBundleName;
    private final String mPath;
    private final int mEffectType;
    private final String mDescription;
    private final String mImg;
    private final String mMd5;

    public Effect(String bundleName, int resId, String path, int maxFace, int effectType, String description, String img, String md5) {
        mBundleName = bundleName;
        mPath = path;
        mEffectType = effectType;
        mDescription = description;
        mImg = img;
        mMd5 = md5;
    }

    public String bundleName() {
        return mBundleName;
    }

    public String path() {
        return mPath;
    }

    public int effectType() {
        return mEffectType;
    }

    public String description() {
        return mDescription;
    }

    public String img() {
        return mImg;
    }

    public String md5() {
        return mMd5;
    }
}
