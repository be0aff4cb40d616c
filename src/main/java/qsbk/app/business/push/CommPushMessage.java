/*
 * Wraps a raw push payload string and parses it once as JSON, so the title, description and "_id"
 * statistic tag can be read from it. The original text is kept and returned as the custom JSON.
 * The message moves between components as a Parcelable laid out as: string, presence flag, then
 * optional JSON text.
 */
package qsbk.app.business.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommPushMessage implements QBPushMessage {

    private String msg = "";
    private JSONObject obj;

    /**
     * Reads the fields in the order writeToParcel wrote them: the raw string, a 1/0 flag, then the
     * JSON text. JSON that is missing or fails to parse yields an empty object.
     */
    protected CommPushMessage(Parcel in) {
        msg = in.readString();
        if(in.readInt() == 1) {
            String temp = in.readString();
            try {
                obj = new JSONObject(temp);
            } catch (JSONException e) {
                e.printStackTrace();
                obj = new JSONObject();
            }
        }else {
            obj = new JSONObject();
        }
    }

    public static final Parcelable.Creator<CommPushMessage> CREATOR = new Parcelable.Creator<CommPushMessage>() {
        @Override
        public CommPushMessage createFromParcel(Parcel in) {
            return new CommPushMessage(in);
        }

        @Override
        public CommPushMessage[] newArray(int size) {
            return new CommPushMessage[size];
        }
    };

    /**
     * Any parse failure is caught and leaves an empty object, so the getters return empty strings
     * instead of throwing.
     */
    public CommPushMessage(String msg) {
        this.msg = msg;
        try {
            obj = new JSONObject(msg);
        } catch (Exception e) {
            obj = new JSONObject();
        }
    }

    @Override
    public String getTitle() {
        return obj.optString("title");
    }

    @Override
    public String getDescription() {
        return obj.optString("description");
    }

    /**
     * Returns the text as it was received, not a re-serialization of the parsed object.
     */
    @Override
    public String getCustomJson() {
        return this.msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        if(obj != null) {
            dest.writeInt(1);
            dest.writeString(obj.toString());
        }else {
            dest.writeInt(0);
        }
    }

    @Override
    public String getStatisticTag() {
        // Returns an empty string when the payload has no "_id" key.
        return this.obj.optString("_id");
    }
}
