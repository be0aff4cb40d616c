/*
 * Builds comment images from a local file path, a network ImageInfo, a Parcel or server JSON, and
 * fills width and height by decoding only the image bounds when needed. Parcel and JSON output
 * carry just url, width and height, so the other URLs and qiuyouVideoUrl are lost on a round trip.
 * For GIF formats, parse moves the JSON url into qiuyouVideoUrl and uses pic_url as url, and
 * getVideoUrl then prefers the moved value.
 */
package qsbk.app.model.qycircle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

public class CommentCircleImage extends ImageInfo implements Parcelable {

    public String   qiuyouVideoUrl; //与评论图片一起获得的视频imageinfo.url

    public CommentCircleImage(){
    }

    public CommentCircleImage(String path) {
        try {
            // Stores a file URI rather than the raw path; inJustDecodeBounds reads only the
            // header, so no bitmap is allocated.
            url = Uri.fromFile(new File(path)).toString();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // If the file cannot be decoded, Android sets outWidth and outHeight to -1, and those
            // values are copied as is.
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public CommentCircleImage(ImageInfo netImg, Context context) {
        this.url  = netImg.getImageUrl();
        this.width = netImg.width;
        this.height = netImg.height;
        String path = UriUtil.getRealPathFromUri(context.getContentResolver(), Uri.parse(netImg.getImageUrl()));
        // Decodes the file only when both sizes are zero and the URL resolves to a real local
        // path; an image whose size is already known keeps it.
        if (this.width == 0 && this.height == 0 && !TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them: url, width, height.
     */
    protected CommentCircleImage(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<CommentCircleImage> CREATOR = new Creator<CommentCircleImage>() {
        @Override
        public CommentCircleImage createFromParcel(Parcel in) {
            return new CommentCircleImage(in);
        }

        @Override
        public CommentCircleImage[] newArray(int size) {
            return new CommentCircleImage[size];
        }
    };

    public static CommentCircleImage mock(){
        CommentCircleImage img = new CommentCircleImage();
        img.width = 480;
        img.height = 800;
        img.url = "http://img.hb.aicdn.com/51ca0102f498c14fc63163e913b259b3d3dc1ae99831-sXCxTV_fw658";
        return img;
    }

    public static CommentCircleImage parse(JSONObject obj){
        CommentCircleImage img = new CommentCircleImage();
        try {
            // Missing keys give empty strings rather than exceptions; bigUrl and downloadUrl both
            // take download_url.
            img.url = obj.optString("url");
            img.bigUrl = obj.optString("download_url");
            img.downloadUrl = obj.optString("download_url");
            img.webpUrl = obj.optString("webp_url");
            String format = obj.optString("format");
            if (!TextUtils.isEmpty(format)) {
                img.mediaFormat = MediaFormat.getMediaFormatFromMimeType(format);
                // Example: a format mapping to IMAGE_GIF, with url a.mp4 and pic_url a.jpg, gives
                // qiuyouVideoUrl a.mp4 and url a.jpg.
                if (img.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO || img.mediaFormat == MediaFormat.IMAGE_GIF) {
                    img.qiuyouVideoUrl = img.url;
                    img.url = obj.optString("pic_url");
                }
            }
            // An absent width or height becomes 0, which getRatio turns into ratio 1.
            img.width = obj.optInt("width");
            img.height = obj.optInt("height");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Square images count as vertical.
     */
    public boolean isVertical(){
        return height>=width;
    }

    public float getRatio(){
        // Width over height as a float, e.g. 480 by 800 gives 0.6; returns 1 when either side is
        // zero, so it never divides by zero.
        return (height==0||width==0)?1:width*1f/height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }


    @Override
    public String getImageUrl() {
        return  url;
    }

    /**
     * Prefers webpUrl, then downloadUrl, then url, skipping any empty one.
     */
    public String getImageIfAnim() {
        if (!TextUtils.isEmpty(webpUrl)) return webpUrl;
        if (!TextUtils.isEmpty(downloadUrl)) return downloadUrl;
        return url;
    }

    @Override
    public String getVideoUrl() {
        // Falls back to url when parse set no separate video URL.
        return TextUtils.isEmpty(qiuyouVideoUrl) ? url : qiuyouVideoUrl;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try{
            obj.put("url", url);
            obj.put("width", width);
            obj.put("height", height);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return obj;
    }
}
