package qsbk.app.core.net.upload;

import org.json.JSONObject;

public interface IUploadListener {
    /**
     * @param progress 0 to 100
     */
    void uploadProgress(String tag, double progress);

    /**
     * @param extra the storage's answer on success
     */
    void uploadStat(String tag, boolean success, String error, JSONObject extra);
}
