/*
 * Carries the settings for a video edit (time range, crop rectangle, output size and frame rate)
 * between Android components as a Parcelable. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them: two longs, the Rect, two ints, then frame rate.
 */
package qsbk.app.business.media.video;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoEditParams implements Parcelable{

    /**
     * This static is not final, so a changed value affects only objects created after the change,
     * because frameRate copies it when an object is built.
     */
    public static int DEFAULT_FRAME_RATE = 30;


    public long startTime;
    public long endTime;
    public Rect cropArea;
    public int targetWidth;
    public int targetHeight;
    public int frameRate = DEFAULT_FRAME_RATE;

    public VideoEditParams() {

    }

    protected VideoEditParams(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        // A null cropArea survives the round trip, because readParcelable returns null for what
        // writeParcelable wrote as null.
        cropArea = in.readParcelable(Rect.class.getClassLoader());
        targetWidth = in.readInt();
        targetHeight = in.readInt();
        frameRate = in.readInt();
    }

    public static final Creator<VideoEditParams> CREATOR = new Creator<VideoEditParams>() {
        @Override
        public VideoEditParams createFromParcel(Parcel in) {
            return new VideoEditParams(in);
        }

        @Override
        public VideoEditParams[] newArray(int size) {
            return new VideoEditParams[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeParcelable(cropArea,flags);
        dest.writeInt(targetWidth);
        dest.writeInt(targetHeight);
        dest.writeInt(frameRate);
    }

    @Override
    public String toString() {
        return "VideoEditParams{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", cropArea=" + cropArea +
                ", targetWidth=" + targetWidth +
                ", targetHeight=" + targetHeight +
                ", frameRate=" + frameRate +
                '}';
    }
}
