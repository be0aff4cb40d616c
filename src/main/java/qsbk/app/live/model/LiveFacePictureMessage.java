/*
 * Face picture message describing a downloadable bundle; its getters read the path, id, name,
 * time, md5 and type from the content, each with a fallback when m is null.
 */
package qsbk.app.live.model;

public final class LiveFacePictureMessage extends LiveMessage {

    public static final int TYPE_PK_PUNISH = 2;
    public LiveFacePictureMessageContent m;

    @Override
    public final LiveFacePictureMessageContent getLiveMessageContent() {
        return m;
    }

    public final String getBundlePath() {
        return m == null ? null : m.dwn;
    }

    /**
     * Returns Integer so that a missing content can be reported as null.
     */
    public final Integer getBundleId() {
        return m == null ? null : m.sid;
    }

    public final String getBundleName() {
        return m == null ? null : m.name;
    }

    public final long getBundleTime() {
        return m == null ? 0 : m.t;
    }

    public final String getBundleMd5() {
        return m == null ? "" : m.md5;
    }

    public final int getBundleType() {
        return m == null ? -1 : m.tp;
    }

    public boolean isPkPunishPic(){
        // Compares the bundle type with 2, the TYPE_PK_PUNISH value; a null content gives -1 and
        // so false.
        return getBundleType() == 2;
    }

}
