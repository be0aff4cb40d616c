/*
 * Posts a comment on an article and can upload an attached image first. With an image,
 * startComment fetches an upload token and key in the background, uploads the image through
 * QiniuUploader, and only then submits. Without one, it submits straight away. The stored key ties
 * the upload to the later comment request. getPostCommentParams builds the form from the
 * constructor's content, mentions, reply target and attachment, plus any hot-word, hot-GIF and
 * recommended-picture ids set before startComment. Outcomes reach the caller's SimpleCallBack. A
 * successful post also logs a statistic and shows either a mission UI or a toast.
 */
package qsbk.app.common.http.qiushi;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.mission.QiushiMissionResult;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.publish.QiniuUploader;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;

public class SubmitCommentTask {
    public Comment fakeComment;
    public Article mArticle;
    public String mCommentContent;
    /**
     * A copy made in the constructor, so later changes to the caller's list don't alter what gets
     * sent.
     */
    public ArrayList<GroupConversationActivity.AtInfo> ats;
    public boolean mIsAnonymous;
    /**
     * When non-null, its author is sent as the AT target and its id as refer_id, and the reply
     * statistic is logged instead of the article one.
     */
    public Comment replyCmt;

    /**
     * Its url is parsed as the Uri to upload, and its format and size choose the token type.
     */
    public ImageInfo mUploadImageInfo;
    /**
     * Set when the token arrives and read later as the attachment key, so it must be filled before
     * submitComment builds the params.
     */
    private String mKey;

    /**
     * Set through the setters before startComment. A null list is left out of the request
     * entirely.
     */
    private List<String> recomondPicIds;
    private List<String> hotWordIds;
    private List<String> hotGifIds;

    private String mMode;//回复统计需要

    public SubmitCommentTask(Comment fakeComment, Article article,
                             String content, ArrayList<GroupConversationActivity.AtInfo> ats,
                             boolean isAnonymous, Comment replyCmt, ImageInfo imageInfo, String mode) {
        this.fakeComment = fakeComment;
        mArticle = article;
        mCommentContent = content;
        mIsAnonymous = isAnonymous;
        this.replyCmt = replyCmt;
        mUploadImageInfo = imageInfo;
        // The caller must pass a non-null list, since addAll needs one. An empty list simply means
        // no at_infos are sent.
        this.ats = new ArrayList<>();
        this.ats.addAll(ats);
        mMode = mode;
    }

    /**
     * The callback gets the outcome exactly once. A token or upload failure reports code -1
     * without calling the comment endpoint.
     */
    public void startComment(final SimpleCallBack callback) {
        if(this.mUploadImageInfo != null){
            getToken(new OnTokenGetListener() {
                @Override
                public void onTokenGet(String token, String key) {
                    // Stored before the upload starts because the attachment entry reads mKey, not
                    // the key handed to onUploadSuccess.
                    mKey = key;
                    QiniuUploader.uploadImage(Uri.parse(mUploadImageInfo.url), token, key, new QiniuUploader.OnUploadListener() {
                        @Override
                        public void onUploadSuccess(Uri uri, String key) {
                            submitComment(callback);
                        }

                        @Override
                        public void onUploadFail(Uri uri) {
                            callback.onFailure(-1, "图片上传失败");
                        }
                    });
                }

                @Override
                public void onTokenGetFail() {
                    callback.onFailure(-1, "图片上传失败");
                }
            });
        }else {
            this.submitComment(callback);
        }
    }


    public void setHotGifIds(List<String> hotGifIds) {
        this.hotGifIds = hotGifIds;
    }

    public void setHotWordIds(List<String> hotWordIds) {
        this.hotWordIds = hotWordIds;
    }

    public void setRecomondPicIds(List<String> recomondPicIds) {
        this.recomondPicIds = recomondPicIds;
    }

    /**
     * Formats the article id into the create URL and posts on the shared executor. The caller's
     * callback runs before the statistics and the UI feedback.
     */
    private void submitComment(final SimpleCallBack callback) {
        String url = String.format(Constants.COMMENT_CREATE, mArticle.id);
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
                Comment comment = Comment.newInstance(data, mArticle.id);
                // If no comment can be built from the response, no statistic is logged but the
                // success feedback below still runs.
                if (comment != null) {
                    // A reply credits the replied-to user; a top-level comment credits the article
                    // author.
                    if (replyCmt != null) {
                        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "commentReply", Statistic.getCommentCreateStatistic(comment, mArticle, mMode, replyCmt.user.userId));
                    } else {
                        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "articleComment", Statistic.getCommentCreateStatistic(comment, mArticle, mMode, mArticle.user.userId));
                    }
                }

                if (data.has("qiushi_mission")) {
                    JSONObject miss = data.optJSONObject("qiushi_mission");
                    if (miss != null) {
                        QiushiMissionResult res = new QiushiMissionResult(miss);
                        // When the mission result shows its own UI, the success toast is skipped.
                        if (res.showUI()) {
                            return;
                        }
                    }
                }

                ToastAndDialog.makePositiveToast(QsbkApp.getInstance(), "评论成功！", 0).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
        task.setMapParams(getPostCommentParams());
        task.setIsSubmit(true);
        task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An exception while building stops the remaining steps, but the params gathered so far are
     * still returned.
     */
    protected HashMap<String, Object> getPostCommentParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            if (ats != null && ats.size() > 0) {
                JSONObject atInfo = getAtInfo(ats);
                params.put("at_infos", atInfo);
            }
            params.put("content", mCommentContent);
            // Sent as the user chose in mIsAnonymous.
            params.put("anonymous", mIsAnonymous);
            if (replyCmt != null) {
                // A non-numeric user or comment id is logged here, so the image and suggestion
                // fields below are still added.
                try {
                    JSONArray ats = new JSONArray();
                    ats.put(Integer.valueOf(replyCmt.user.userId));
                    params.put("AT", ats);
                    params.put("refer_id", Integer.valueOf(replyCmt.id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The uploaded image wins: recommended pictures are attached only when hasImage is
            // false, because both write the attachments key.
            boolean hasImage = false;
            if(mUploadImageInfo != null){
                //处理评论信息
                hasImage = true;
                JSONArray ms = new JSONArray();
                JSONObject m = new JSONObject();
                String type = "image";
                // Only IMAGE_GIF is sent as gif; every other format counts as image.
                if(mUploadImageInfo.mediaFormat == MediaFormat.IMAGE_GIF)
                    type = "gif";
                m.put("attach_type", type);
                m.put("key", mKey);
                ms.put(m);
                params.put("attachments", ms);
            }

            // A non-null but empty list still sends an empty array.
            if(hotGifIds != null){
                JSONArray ids = new JSONArray();
                for (String id : hotGifIds) {
                    ids.put(id);
                }
                params.put("suggest_pic_id", ids);
            }
            if(hotWordIds != null){
                JSONArray ids = new JSONArray();
                for (String id : hotWordIds) {
                    ids.put(id);
                }
                params.put("suggest_word_id", ids);
            }

            // For example, recomondPicIds [a, b] with no upload gives attachments with two pic_url
            // entries whose keys are a and b.
            if(recomondPicIds != null && recomondPicIds.size() > 0 && !hasImage){
                //处理图片数据
                JSONArray ms = new JSONArray();
                for (String key : recomondPicIds) {
                    JSONObject m = new JSONObject();
                    m.put("attach_type", "pic_url");
                    m.put("key", key);
                    ms.put(m);
                }
                params.put("attachments", ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Maps each mention's display name to its numeric uid, so a repeated name keeps the last uid.
     * A non-numeric uid throws NumberFormatException, which reaches the catch in
     * getPostCommentParams; at_infos and every later field are then left out.
     */
    public JSONObject getAtInfo(ArrayList<GroupConversationActivity.AtInfo> ats) {
        JSONObject atInfo = new JSONObject();
        if (ats.size() > 0) {
            for (int i = 0; i < ats.size(); i++) {
                GroupConversationActivity.AtInfo info = ats.get(i);
                try {
                    atInfo.put(info.name, Integer.parseInt(info.uid));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return atInfo;
    }
    /**
     * Runs getUploadToken on the AsyncTask pool and reports in onPostExecute. A result with fewer
     * than two strings counts as a failure. A null listener means the result is dropped.
     */
    public void getToken(final OnTokenGetListener onTokenGetListener){
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return getUploadToken();
            }
            @Override
            protected void onPostExecute(String[] result) {
                super.onPostExecute(result);
                if(onTokenGetListener != null){
                    if(result != null && result.length > 1){
                        onTokenGetListener.onTokenGet(result[0], result[1]);
                    }else {
                        onTokenGetListener.onTokenGetFail();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * A blocking GET whose URL carries the type/size string, the article id and the logged-in user
     * id. It succeeds only when err is 0 and tokens is non-empty, returning the first entry's
     * token and key. Any other case returns null.
     */
    public String[] getUploadToken() {
        String tokenUrl = String.format(Constants.COMMENT_IMAGE_TOKEN, getImageType(mUploadImageInfo), mArticle.id, QsbkApp.getLoginUserInfo().userId);
        try {
            String res = HttpClient.getIntentce().get(tokenUrl);
            JSONObject jsRes = new JSONObject(res);
            if (jsRes.optInt("err",-1) == 0) {
                JSONArray tokens = jsRes.getJSONArray("tokens");
                if(tokens.length() > 0){
                    JSONObject obj = tokens.getJSONObject(0);
                    return new String[]{obj.getString("token"), obj.getString("key")};
                }
            }
        } catch (CytatroException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example, a 640x480 GIF yields "gif/640x480", and a 640x480 JPEG yields "image/640x480".
     */
    public String getImageType(ImageInfo imageInfo){
        String type = "image";
        if(imageInfo.mediaFormat == MediaFormat.IMAGE_GIF)
            type = "gif";
        String size = imageInfo.width + "x" + imageInfo.height;
        return type + "/" + size;
    }

    /**
     * When a listener is given, getToken calls exactly one of these two methods.
     */
    interface OnTokenGetListener{
        void onTokenGet(String token, String key);
        void onTokenGetFail();
    }
}
