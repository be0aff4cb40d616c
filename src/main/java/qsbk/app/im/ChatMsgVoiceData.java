package qsbk.app.im;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import qsbk.app.im.voice.VoiceManager;

/**
 * A voice clip of a chat message: its file and length in seconds. In a message's data the clip
 * travels as base64 AMR audio ("audio") with its duration, and is saved to a file on arrival.
 */
public class ChatMsgVoiceData {

    public String path;
    public int duration;

    public ChatMsgVoiceData(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    /** "N″" for a duration in seconds. */
    public static String formatDuration(int seconds) {
        return (seconds < 10 ? "0" : "") + seconds + "″";
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("duration", duration);
            json.put("audio", Base64.encodeToString(readFile(new File(path)), Base64.NO_WRAP));
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * From a message's data; the audio is written to fileName in the voice folder.
     */
    public static ChatMsgVoiceData fromJson(String data, String fileName) {
        try {
            JSONObject json = new JSONObject(data);
            File file = new File(VoiceManager.getDir(), fileName);
            String audio = json.optString("audio");
            if (!TextUtils.isEmpty(audio) && !file.exists()) {
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(Base64.decode(audio, Base64.NO_WRAP));
                } finally {
                    out.close();
                }
            }
            return new ChatMsgVoiceData(file.getAbsolutePath(), json.optInt("duration"));
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
