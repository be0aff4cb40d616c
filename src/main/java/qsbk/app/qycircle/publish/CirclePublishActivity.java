/*
 * Composes and sends a new circle post. init reads the optional share info, picture and topic from
 * the intent and shows previews of them. submit checks the input and locks the button, then
 * uploads a local picture when needed. publish posts the form and, on success, broadcasts the new
 * post through CircleArticleBus and closes the screen. Any failure goes through onSubmitFailed,
 * which unlocks the button so the user can retry. mSubmitting guards the whole sequence against
 * double submits.
 */
package qsbk.app.qycircle.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.share.qiuyoucircle.QYQShareInfo;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.CircleUpgradeDialog;
import qsbk.app.utils.KeyboardUtils;
import qsbk.app.utils.ToastAndDialog;

/**
 * Writes a new circle post: words, plus what is shared into it (a post, a topic, a web page or a
 * picture), or into a circle topic. A local picture is uploaded before the post is sent.
 */
public class CirclePublishActivity extends BaseActionBarActivity {
    private static final String KEY_SHARE_INFO = "share_info";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TOPIC = "topic";
    /**
     * A picture URL with this prefix is a local file and must be uploaded before publishing.
     */
    private static final String FILE_PREFIX = "file://";

    private EditText mContentView;
    private View mSubmitView;
    private QYQShareInfo mShareInfo;
    private ImageInfo mImage;
    private CircleTopic mTopic;
    /**
     * Kept only while the publish request is pending, so onDestroy can cancel it.
     */
    private SimpleHttpTask mSubmitTask;
    /**
     * Set when a submit starts and cleared on success or failure; while true, taps on submit are
     * ignored.
     */
    private boolean mSubmitting;

    public static void launch(Context context) {
        start(context, new Intent(context, CirclePublishActivity.class));
    }

    public static void launch(Context context, QYQShareInfo shareInfo) {
        Intent intent = new Intent(context, CirclePublishActivity.class);
        intent.putExtra(KEY_SHARE_INFO, shareInfo);
        start(context, intent);
    }

    public static void launch(Context context, ImageInfo image) {
        Intent intent = new Intent(context, CirclePublishActivity.class);
        intent.putExtra(KEY_IMAGE, image);
        start(context, intent);
    }

    public static void launch(Context context, CircleTopic topic) {
        Intent intent = new Intent(context, CirclePublishActivity.class);
        intent.putExtra(KEY_TOPIC, topic);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_circle_publish;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "发动态";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mShareInfo = (QYQShareInfo) getIntent().getSerializableExtra(KEY_SHARE_INFO);
        mImage = (ImageInfo) getIntent().getSerializableExtra(KEY_IMAGE);
        mTopic = (CircleTopic) getIntent().getSerializableExtra(KEY_TOPIC);

        mContentView = findViewById(R.id.publish_content);
        TextView topicView = findViewById(R.id.publish_topic);
        // The topic label stays hidden unless the topic has content; "cats" shows as "#cats#".
        if (mTopic != null && !TextUtils.isEmpty(mTopic.content)) {
            topicView.setText("#" + mTopic.content + "#");
            topicView.setVisibility(View.VISIBLE);
        }
        View shareLayout = findViewById(R.id.publish_share_layout);
        ImageView shareImage = findViewById(R.id.publish_share_image);
        TextView shareTitle = findViewById(R.id.publish_share_title);
        // With both share info and a picture, the preview shows only the share info, though
        // publish sends both.
        if (mShareInfo != null) {
            shareLayout.setVisibility(View.VISIBLE);
            // A share without a title previews its content instead.
            shareTitle.setText(!TextUtils.isEmpty(mShareInfo.title) ? mShareInfo.title : mShareInfo.content);
            shareImage.setVisibility(TextUtils.isEmpty(mShareInfo.imageUrl) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(mShareInfo.imageUrl)) {
                FrescoImageloader.displayImage(shareImage, mShareInfo.imageUrl);
            }
        } else if (mImage != null) {
            shareLayout.setVisibility(View.VISIBLE);
            // A lone picture previews with no title line.
            shareTitle.setVisibility(View.GONE);
            FrescoImageloader.displayImage(shareImage, mImage.url);
        }
        mSubmitView = findViewById(R.id.publish_submit);
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Ignores taps while an upload or publish is still running.
        if (mSubmitting) {
            return;
        }
        String content = mContentView.getText().toString().trim();
        // Text that is only whitespace counts as empty; a post with nothing typed is allowed only
        // when it shares something or carries a picture.
        if (TextUtils.isEmpty(content) && mShareInfo == null && mImage == null) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "说点什么吧").show();
            return;
        }
        mSubmitting = true;
        // The button stays disabled until a failure re-enables it; on success the screen finishes
        // instead.
        mSubmitView.setEnabled(false);
        if (mImage != null && mImage.url != null && mImage.url.startsWith(FILE_PREFIX)) {
            new UploadHelper(new UploadHelper.CircleUploadResultListener() {
                @Override
                public void onsuccess(Uri fileUri, String v3SrvImageUrl) {
                    publish(v3SrvImageUrl);
                }

                @Override
                public void onFail(String msg) {
                    onSubmitFailed(TextUtils.isEmpty(msg) ? "图片上传失败" : msg);
                }
            }).uploadFile(mImage.url.substring(FILE_PREFIX.length()), null);
        } else {
            // A picture already on a server is published with its URL as is, and no picture
            // publishes none.
            publish(mImage == null ? null : mImage.url);
        }
    }

    private void publish(String imageUrl) {
        HashMap<String, Object> params = new HashMap<>();
        // The text is read again from the field here rather than passed from submit.
        params.put("content", mContentView.getText().toString().trim());
        if (mTopic != null) {
            params.put("topic_id", mTopic.id);
        }
        if (mShareInfo != null) {
            params.put("share", mShareInfo.toJson());
        }
        // The picture goes as a JSON array with one entry; an empty or null URL leaves pic_urls
        // out.
        if (!TextUtils.isEmpty(imageUrl)) {
            JSONArray pics = new JSONArray();
            pics.put(imageUrl);
            params.put("pic_urls", pics);
        }
        mSubmitTask = new SimpleHttpTask(Constants.CIRCLE_PUBLISH, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clearing the task first keeps onDestroy, run by finish below, from cancelling a
                // request that has already finished.
                mSubmitTask = null;
                mSubmitting = false;
                CircleArticle article = CircleArticle.parseAsCircleArticle(response);
                if (article != null) {
                    // A post the server returns without a topic gets the topic it was written
                    // into, so listeners on the bus see it.
                    if (article.topic == null) {
                        article.topic = mTopic;
                    }
                    CircleArticleBus.newArticle(article);
                }
                // The success toast adds the score only when it is above zero, and a rank above
                // zero also opens the upgrade dialog.
                int score = response.optInt("score");
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "发布成功" + (score > 0 ? "，积分+" + score : "")).show();
                int rank = response.optInt("rank", 0);
                if (rank > 0) {
                    CircleUpgradeDialog.show(CirclePublishActivity.this, rank);
                }
                KeyboardUtils.hideSoftInput(CirclePublishActivity.this);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                mSubmitTask = null;
                onSubmitFailed(msg);
            }
        });
        mSubmitTask.setMapParams(params);
        mSubmitTask.execute();
    }

    /**
     * Shared by upload and publish failures: it unlocks submitting and shows the server's message,
     * or a default one when that message is empty.
     */
    private void onSubmitFailed(String msg) {
        mSubmitting = false;
        mSubmitView.setEnabled(true);
        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, TextUtils.isEmpty(msg) ? "发布失败，请稍后再试" : msg).show();
    }

    @Override
    protected void onDestroy() {
        // A pending publish request is cancelled when the screen goes away.
        if (mSubmitTask != null) {
            mSubmitTask.cancel(true);
        }
        super.onDestroy();
    }
}
