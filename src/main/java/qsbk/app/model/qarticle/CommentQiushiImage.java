/*
 * Models an article image shown in comments, built by copying an ImageInfo or filled from JSON,
 * and passed between Android components as a Parcelable. construct also reads an optional small
 * size and a webp URL. getAspectRatio prefers the small size when both of its values are positive.
 * getImageUrl returns the webp URL for the GIF-video format. Parceling writes and reads one fixed
 * field sequence, and the two sides must stay in step.
 */
package qsbk.app.model.qarticle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

public class CommentQiushiImage extends ArticleImage implements Parcelable {

    //s尺寸
    private int smallWidth = 0;
    /**
     * Zero means unknown. Only construct sets the small size, and it is not parceled.
     */
    private int smallheight = 0;


    /**
     * Copies only the display fields, so id, size, the video URLs and webpUrl keep their defaults.
     */
    public CommentQiushiImage(ImageInfo image) {
        this.url = image.url;
        this.bigUrl = image.bigUrl;
        this.mediaFormat = image.mediaFormat;
        this.width = image.width;
        this.height = image.height;
        this.downloadUrl = image.downloadUrl;
    }

    public boolean isVertical() {
        return height > width;
    }

    /**
     * Width over height: 600x400 gives 1.5. It returns 1.0 when either side is zero, which avoids
     * dividing by zero.
     */
    public float getRatio() {
        if (height == 0 || width == 0) return 1.0F;
        return width * 1.0f / height;
    }

    @Override
    public String getImageUrl() {
        if(mediaFormat==MediaFormat.IMAGE_GIF_VIDEO){
            return webpUrl;
        }
        return super.getImageUrl();
    }

    @Override
    public boolean isGif() {
        return mediaFormat==MediaFormat.IMAGE_GIF_VIDEO || mediaFormat==MediaFormat.IMAGE_GIF || mediaFormat==MediaFormat.GIF_ORIGIN ;
    }

    public CommentQiushiImage(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both methods must change
     * together. The small size is not parceled, so it is lost across a parcel
     * round trip.
     */
    protected CommentQiushiImage(Parcel in) {
        this.videoLowUrl = in.readString();
        this.videoHighUrl = in.readString();
        this.duration = in.readInt();
        this.id = in.readInt();
        this.url = in.readString();
        this.bigUrl = in.readString();
        int tmpMediaFormat = in.readInt();
        // MediaFormat travels as its ordinal, and -1 stands for null. Reordering the enum
        // constants changes what already-parceled data decodes to.
        this.mediaFormat = tmpMediaFormat == -1 ? null : MediaFormat.values()[tmpMediaFormat];
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readInt();
        this.downloadUrl = in.readString();
        this.localUserId = in.readString();
        this.localSourceId = in.readString();
        this.webpUrl = in.readString();
    }

    @Override
    public void construct(JSONObject json) {
        super.construct(json);
        JSONObject imageSizeJson = json.optJSONObject("image_size");
        if (imageSizeJson != null) {
            JSONArray smallsSizeJsons = imageSizeJson.optJSONArray("s");
            JSONArray mediumSizeJsons = imageSizeJson.optJSONArray("m");
            // Needs at least two entries, width then height. For example, [120, 90] sets a small
            // size of 120x90.
            if (smallsSizeJsons != null && smallsSizeJsons.length() > 1) {
                smallWidth = smallsSizeJsons.optInt(0);
                smallheight = smallsSizeJsons.optInt(1);
            }
        }
        // optString yields an empty string for a missing key, so webpUrl is not null after
        // construct.
        webpUrl = json.optString("webp_url");
    }




    @Override
    public float getAspectRatio() {
        // With the 120x90 small size this returns 1.33. If either small value is zero, the
        // parent's ratio is used.
        if (smallWidth > 0 && smallheight > 0) {
            return smallWidth * 1.0f / smallheight;
        } else {
            return super.getAspectRatio();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("webp_url", webpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoLowUrl);
        dest.writeString(this.videoHighUrl);
        dest.writeInt(this.duration);
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.bigUrl);
        // Encodes null as -1, which the Parcel constructor checks before indexing
        // MediaFormat.values().
        dest.writeInt(this.mediaFormat == null ? -1 : this.mediaFormat.ordinal());
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.size);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.localUserId);
        dest.writeString(this.localSourceId);
        dest.writeString(this.webpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CommentQiushiImage> CREATOR = new Parcelable.Creator<CommentQiushiImage>() {
        @Override
        public CommentQiushiImage createFromParcel(Parcel source) {
            return new CommentQiushiImage(source);
        }

        @Override
        public CommentQiushiImage[] newArray(int size) {
            return new CommentQiushiImage[size];
        }
    };
}
