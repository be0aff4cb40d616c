package qsbk.app.common.imagepicker;

import java.util.ArrayList;

import qsbk.app.model.common.ImageInfo;

/**
 * One album (a media store bucket) of device images; id -1 is the "all images" album.
 */
public class ImageFolderInfo {

    public static final int ID_ALL = -1;

    private final int mId;
    private final String mName;
    private final ArrayList<ImageInfo> mList = new ArrayList<>();

    public ImageFolderInfo(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isAll() {
        return mId == ID_ALL;
    }

    public ArrayList<ImageInfo> list() {
        return mList;
    }
}
