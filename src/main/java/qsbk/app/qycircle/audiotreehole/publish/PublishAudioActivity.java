/*
 * Screen for composing an audio post: the user records audio, which AudioOperater can convert to
 * text and upload, optionally types text, and submits both to Constants.CIRCLE_PUBLISH.
 * AudioOperater callbacks write the shared fields localAudioPath, mAudioUrl and mAudioDuration.
 * Each of those callbacks, and each text edit, re-evaluates whether the submit button is enabled.
 * When the recording is not yet uploaded, a submit click parks a Runnable in submitRunnable that
 * uploadSuccess later runs. Unsent content is kept as one JSON draft in DraftStorage, restored and
 * cleared on the next launch, and written on back press or a failed upload.
 */
package qsbk.app.qycircle.audiotreehole.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.CertificationAlertDialog;
import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.skin.loader.SkinManager;
import qsbk.app.business.storage.DraftStorage;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.qiushitopic.MultiLayoutEditText;
import qsbk.app.immersion.ImmersionBar;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qycircle.AudioBean;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.PicUrl;
import qsbk.app.qycircle.audiotreehole.AudioOperater;
import qsbk.app.qycircle.audiotreehole.list.AudioTreeHoleCircleFragment;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayDurationSession;
import qsbk.app.qycircle.audiotreehole.widget.AudioRecordGuideView;
import qsbk.app.qycircle.audiotreehole.widget.AudioRecordOperatLayout;
import qsbk.app.qycircle.audiotreehole.widget.ConvertAudioLoadingDialog;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.CircleUpgradeDialog;
import qsbk.app.utils.KeyboardUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.json.JsonParserUtils;

//发表语音文章
public final class PublishAudioActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final String TAG = "qsbk.audio";

    Toolbar mToolbar;
    private View mVoicePublishContainer; // 水平整块
    private AudioRecordOperatLayout mAudioRecordOperatLayout;
    private ImageView bottomAction;

    private MultiLayoutEditText publishContent;// 输入的内容
    private TextView tvSubmit;
    /**
     * Kept in a field so onDestroy can unregister this same listener instance from the container's
     * ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnLayoutListener;
    private boolean isFirstUploadFailed;// 第一次上传音频文件失败

    /**
     * Set by startConvert or restored from a draft, and cleared by onDelete; a non-blank value
     * alone makes the content submittable, whatever the text.
     */
    private String localAudioPath;// 本地语音文件路径
    /**
     * Set by startConvert, uploadSuccess or a restored draft, and reset to 0 by onDelete;
     * publishAudio divides it by 1000 before sending.
     */
    private long mAudioDuration;// 语音文件时长
    /**
     * Created lazily on the first conversion and reused afterwards; the conversion callbacks and
     * uploadFail dismiss it when the wait ends.
     */
    private ConvertAudioLoadingDialog mConvertAudioLoadingDialog;

    /**
     * Preference flag that, once true, stops the recording guide from being shown again.
     */
    public static final String KEY_GUIDE_VOICE_RECORED = "key_guide_voice_recored";
    private ImmersionBar mImmersionBar;

    /**
     * URL returned by a finished upload or restored from a draft; while it is null or empty,
     * publishAudio sends an empty audio object.
     */
    private String mAudioUrl;

    private AudioOperater audioOperater;

    /**
     * DraftStorage key under which the single draft of this screen is stored as JSON.
     */
    public static final String VOICE_ARTICLE_CONTENT = "voice_article_content";

    /**
     * Compared against the raw character count, so inner spaces count: "ab cd" (5 chars) passes,
     * "abcd" does not.
     */
    private static final int MIN_TEXT_COUNT = 5; // 最小5个字

    /**
     * Deferred publish, set when the user submits before the recording is uploaded; uploadSuccess
     * runs and clears it, and uploadFail clears it and saves a draft. While it is non-null,
     * further submit clicks are ignored.
     */
    private Runnable submitRunnable;


    private boolean ClickToPublish = false;  //用户点击了发送按钮

    /**
     * Launches the screen with no extras; any earlier content comes only from the stored draft.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, PublishAudioActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // initViews must run first, because initDraftContent writes into publishContent and calls
        // audioOperater, and both are set up there.
        initViews();
        initDraftContent();

    }

    @Override
    protected void setThemeOnCreate() {
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar_publish_voice);
        mVoicePublishContainer = findViewById(R.id.publish_voice_content);

        mAudioRecordOperatLayout = findViewById(R.id.srl_et_publish_voice_record_layout);
        bottomAction = findViewById(R.id.bottom_action_view);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        publishContent = findViewById(R.id.et_publish_voice_content);

        findViewById(R.id.iv_back).setOnClickListener(this);

        tvSubmit = findViewById(R.id.tv_publish_voice);

        tvSubmit.setOnClickListener(this);

        // Re-runs the keyboard-visibility heuristic on every global layout pass of the container,
        // so the recording controls follow changes in layout height.
        mOnLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkIfBottomLayoutChange();
            }
        };
        mVoicePublishContainer.getViewTreeObserver().addOnGlobalLayoutListener(mOnLayoutListener);

        publishContent.clearFocus();

        bottomAction.setOnClickListener(this);

        // Each edit re-evaluates the submit button, including programmatic setText calls from
        // conversion, draft restore and publishing.
        publishContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitButtonEnable();
            }
        });

        audioOperater = new AudioOperater(getContentView());

        // Apart from draft restore, these callbacks are the only writers of the audio fields, and
        // each one refreshes the submit button.
        audioOperater.setAudioStatusListener(new AudioOperater.AudioStatusListener() {
            //语音转换文字成功
            @Override
            public void convertSuccess(String result) {
                LogUtil.w("qsbk.audio convertSuccess   ------------> " + result);
                // Recognised text is appended after what the user already typed rather than
                // replacing it, and the cursor moves to the end; setText also fires the
                // TextWatcher.
                if (!TextUtils.isEmpty(result)) {
                    StringBuilder content = new StringBuilder(publishContent.getText().toString());
                    content.append(result);
                    publishContent.setText(content.toString());
                    publishContent.setSelection(content.length());
                }

                if (mConvertAudioLoadingDialog != null) {
                    mConvertAudioLoadingDialog.dismiss();
                }
            }

            //语音转换文字失败
            @Override
            public void convertFail(String result) {
                LogUtil.w("qsbk.audio convertFail   ++++++++++++++++ " + result);
                ToastUtil.Short("语音转换文字失败");
                if (mConvertAudioLoadingDialog != null) {
                    mConvertAudioLoadingDialog.dismiss();
                }
                setSubmitButtonEnable();
            }

            //语音上传成功
            @Override
            public boolean uploadSuccess(String url, long duration) {
                mAudioUrl = url;
                mAudioDuration = duration;
                // Read before the runnable is cleared, so the return value reports whether this
                // upload completed a waiting publish.
                boolean hasPublishClicked = submitRunnable != null;
                setSubmitButtonEnable();
                // Running the stored runnable calls publishAudio with the fresh mAudioUrl and
                // mAudioDuration; it is nulled afterwards so a later upload does not publish
                // twice.
                if (submitRunnable != null) {
                    submitRunnable.run();
                    submitRunnable = null;
                }
                return hasPublishClicked;
            }

            //语音上传失败
            @Override
            public void uploadFail(String msg) {
                if (mConvertAudioLoadingDialog != null) {
                    mConvertAudioLoadingDialog.dismiss();
                }
                // When a publish was waiting, the failure ends the screen: content goes to the
                // draft (toast only if the stored draft changed) and the activity finishes.
                // Otherwise only the message, if any, is shown and the user stays.
                boolean hasPublishAction = submitRunnable != null;
                if (hasPublishAction) {
                    submitRunnable = null;
                    if (saveCurrentToDraft()) {
                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "发表失败，内容已保存为草稿", Toast.LENGTH_SHORT).show();
                    }

                    UIHelper.hideKeyboard(PublishAudioActivity.this);
                    finish();
                } else if (!TextUtils.isEmpty(msg)) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                }
                setSubmitButtonEnable();
            }

            //开始转换
            @Override
            public void startConvert(String audioFilePath, long duration) {
                LogUtil.w("qsbk.audio startConvert   ======");
                if (mConvertAudioLoadingDialog == null) {
                    mConvertAudioLoadingDialog = ConvertAudioLoadingDialog.create();
                }
                mConvertAudioLoadingDialog.show(PublishAudioActivity.this);

                // The local path is stored as soon as conversion starts, so the submit button can
                // become enabled before any text arrives or any upload finishes.
                localAudioPath = audioFilePath;
                mAudioDuration = duration;

                setSubmitButtonEnable();
            }

            //语音删除成功
            @Override
            public void onDelete() {
                // Deleting the recording resets all audio state, so submission again depends only
                // on the text reaching MIN_TEXT_COUNT.
                isFirstUploadFailed = false;
                mAudioUrl = "";
                localAudioPath = "";
                mAudioDuration = 0;
                setSubmitButtonEnable();
            }
        });

        Drawable selectDrawable = getResources().getDrawable(R.drawable.select_publish_style);
        tvSubmit.setBackground(selectDrawable);

        // Sets the initial enabled state before any draft is restored.
        setSubmitButtonEnable();

        showGuideVoiceView();

    }

    /**
     * Content is submittable when a local audio path exists, or, without one, when the text is
     * non-blank and at least MIN_TEXT_COUNT characters long; audioPassed is true when
     * localAudioPath is blank. Example: "hi" with no recording gives false, "hi" with a recording
     * gives true, and "hello" without a recording gives true.
     */
    private boolean checkIfContentCanSubmit() {
        boolean textError = StringUtils.isBlank(getPublishContentText()) || getPublishContentText().length() < MIN_TEXT_COUNT;
        boolean audioPassed = StringUtils.isBlank(localAudioPath);
        if (audioPassed && textError) {
            return false;
        }
        if (!audioPassed) {
            return true;
        }
        return !textError;
    }

    private void setSubmitButtonEnable() {
        Boolean enable = checkIfContentCanSubmit();

        if (tvSubmit != null) {
            tvSubmit.setEnabled(enable);
            // The disabled state is shown both by setEnabled and by switching to the tertiary text
            // color.
            tvSubmit.setTextColor(getResources().getColor(enable ? R.color.primaryText : R.color.tertiaryText));
        }
    }


    private void showGuideVoiceView() {
        // The flag is written before the guide is shown, so the guide appears at most once even if
        // the screen is closed while it is visible.
        if (SharePreferenceUtils.getSharePreferencesBoolValue(KEY_GUIDE_VOICE_RECORED)) { //已经显示过
            LogUtil.i(TAG, "已经显示过新手引导了");
        } else { //第一次进来，显示新手引导
            SharePreferenceUtils.setSharePreferencesValue(KEY_GUIDE_VOICE_RECORED, true);

            // mImmersionBar is created only on this first-run path, which is why onDestroy
            // null-checks it; the status bar font is dark in day mode and light in night mode.
            mImmersionBar = ImmersionBar.with(this);
            if (SkinManager.getInstance().isNightMode()) {
                mImmersionBar.fullScreen(true).statusBarColor(R.color.transparent).statusBarDarkFont(false).init();
            } else {
                mImmersionBar.fullScreen(true).statusBarColor(R.color.transparent).statusBarDarkFont(true).init();
            }
            new AudioRecordGuideView(PublishAudioActivity.this).show(PublishAudioActivity.this);
            LogUtil.w(TAG, "第一次进来，显示新手引导");
        }
    }

    /**
     * Restores the draft written by saveCurrentToDraft and then clears it, so a draft survives
     * only one launch unless it is saved again.
     */
    private void initDraftContent() {
        String draftContent = getDraftContent();
        if (TextUtils.isEmpty(draftContent)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(draftContent);
            // An empty JSON object returns here without clearing the stored draft.
            if (jsonObject.length() == 0) {
                return;
            }

            String content = jsonObject.optString("text");
            publishContent.setText(content);
            publishContent.setSelection(content.length());

            mAudioUrl = jsonObject.optString("audio_url");
            localAudioPath = jsonObject.optString("audio_path");
            // The stored duration is applied only when a URL or local path came with it, since
            // saveCurrentToDraft writes audio_duration even when there is no audio.
            long duration = jsonObject.optLong("audio_duration");
            if (!TextUtils.isEmpty(mAudioUrl) || !TextUtils.isEmpty(localAudioPath)) {
                mAudioDuration = duration;
            }
            // Only a local path is handed back to AudioOperater; a draft with only a URL keeps
            // that URL for publishing without restoring the recording UI.
            if (!TextUtils.isEmpty(localAudioPath)) {
                audioOperater.restoreAudio(localAudioPath, duration);
            }

            clearDraft();// 清空
            setSubmitButtonEnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both an upload URL and a positive duration are known, meaning the recording
     * need not be uploaded again before publishing.
     */
    private boolean hasUploadedAudioData() {
        return !TextUtils.isEmpty(mAudioUrl) && mAudioDuration > 0;
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_publish_voice: //发送作品
                // Accounts without a bound phone get the certification dialog and never reach
                // publishing.
                if (!QsbkApp.getLoginUserInfo().hasPhone()) {
                    CertificationAlertDialog.simple(this);
                    return;
                }

                // Blocks repeat clicks while a request is in flight or while a publish is waiting
                // for its upload.
                if (submitTask != null || submitRunnable != null) {
                    return;
                }
                this.ClickToPublish = true;
                // Publishes at once when nothing was recorded or the recording is already
                // uploaded; otherwise it starts the upload again and defers publishAudio to
                // uploadSuccess.
                if (!audioOperater.isAlreadRecord() || hasUploadedAudioData()) {
                    publishAudio();
                } else {
                    submitRunnable = new Runnable() {

                        @Override
                        public void run() {
                            publishAudio();
                        }
                    };
                    audioOperater.uploadAgain();
                }

                break;
            case R.id.bottom_action_view:
                UIHelper.hideKeyboard(PublishAudioActivity.this);
                break;
        }
    }

    public String getPublishContentText() {
        return publishContent.getText().toString();
    }

    /**
     * Applies the same rules as checkIfContentCanSubmit but shows a toast for each rejection; it
     * guards publishAudio because a deferred publish can run after the text has changed.
     */
    private boolean checkPublishAudio() {
        boolean textError = StringUtils.isBlank(getPublishContentText()) || getPublishContentText().length() < MIN_TEXT_COUNT;

        boolean audioPassed = StringUtils.isBlank(localAudioPath);

        if (audioPassed && textError) {
            ToastAndDialog.makeNegativeToast(PublishAudioActivity.this, "至少输入5个字哦～", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!audioPassed) { // 已有音频
            return true;
        }

        if (textError) {
            ToastAndDialog.makeNegativeToast(PublishAudioActivity.this, "至少输入5个字哦", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Non-null from request creation until onSuccess or onFailure; the submit click checks it to
     * avoid duplicate posts.
     */
    private SimpleHttpTask submitTask;

    private void publishAudio() {

        if (!checkPublishAudio()) {
            return;
        }

        String url = Constants.CIRCLE_PUBLISH;
        final HashMap<String, Object> tmpParams = new HashMap<>();
        tmpParams.put("content", getPublishContentText());
        tmpParams.put("from", "audio_shudong");

        // The audio object is sent even when empty; after an upload it holds the URL and the
        // duration divided by 1000 as a float, so 12500 becomes 12.5.
        JSONObject audioObject = new JSONObject();
        if (!TextUtils.isEmpty(mAudioUrl)) {
            try {
                audioObject.put("url", mAudioUrl);
                audioObject.put("duration", mAudioDuration / 1000f);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tmpParams.put("audio", audioObject);

        submitTask = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Cleared first so the submit guard is released whatever happens below.
                submitTask = null;
                publishContent.setText("");
                int score = 0;
                try {

                    score = jsonObject.optInt("score");
                    // getString throws if "id" is missing, which skips building and broadcasting
                    // the article, while the success toast, draft clearing and finish below still
                    // run.
                    String id = jsonObject.getString("id");
                    CircleArticle article = new CircleArticle();
                    article.status = jsonObject.optInt("status");
                    article.auditStatus = 1;
                    article.type = 40;
                    article.id = id;//获取糗百的ID
                    article.content = getPublishContentText();

                    String content = jsonObject.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        article.content = content;
                        if (!TextUtils.isEmpty(content)) {
                            article.content = content;
                        }
                    }
                    // Creation time is the local clock in whole seconds, and it is also passed to
                    // each PicUrl.
                    article.createAt = (int) (System.currentTimeMillis() / 1000l);
                    JSONObject userObject = jsonObject.optJSONObject("user");
                    article.user = new BaseUserInfo();
                    if (userObject != null) {
                        article.user.parseBaseInfo(userObject);
                        // An anonymous author is still marked as the current user when the
                        // response says is_me.
                        if (article.user.isAnonymous() && jsonObject.optBoolean("is_me")) {
                            article.user.isMe = true;
                        }
                    }

                    // 图片
                    JSONArray picsArray = jsonObject.optJSONArray("pic_urls");
                    final ArrayList<PicUrl> picUrlList = new ArrayList<>();
                    article.picUrls = picUrlList;
                    // A missing pic_urls array yields an empty list rather than null.
                    int picLength = picsArray != null ? picsArray.length() : 0;
                    for (int i = 0; i < picLength; ++i) {
                        PicUrl picUrl = new PicUrl(article.createAt);
                        JSONObject picObject = picsArray.getJSONObject(i);
                        picUrl.constructJson(picObject);
                        picUrlList.add(picUrl);
                    }

                    if (jsonObject.has("audio")) {
                        article.audio = JsonParserUtils.getObjectFromJson(
                                jsonObject.optString("audio"), AudioBean.class);
                    }

                    Statistic.getInstance().onEvent(PublishAudioActivity.this, "newStory", article.toStat());

                    // Broadcasts the new article to listeners of CircleArticleBus.
                    CircleArticleBus.newArticle(article);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: score 5 gives "发布成功，积分+5", while score 0 gives only "发布成功".
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "发布成功" + (score > 0 ? "，积分+" + score : ""), Toast.LENGTH_SHORT).show();

                // A positive rank opens the upgrade dialog with that rank.
                int rank = jsonObject.optInt("rank", 0);
                if (rank > 0) {
                    CircleUpgradeDialog.show(PublishAudioActivity.this, rank);
                }

                // 发表成功 清空文本框和草稿
                KeyboardUtils.hideSoftInput(PublishAudioActivity.this);
                publishContent.setText("");
                // Clears the stored draft so the published content is not restored next time.
                clearDraft();


                // 发送rxbus 给语音树洞前端
                RxBusUtils.post(AudioTreeHoleCircleFragment.RXBUS_FILTER, "语音树洞发帖成功");

                // 关闭当前页面
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Released so the user can retry; the text stays in the editor.
                submitTask = null;
                // Code 30014 shows the certification dialog with the server message; code 30000
                // asks the user to complete the profile and opens InfoCompleteActivity with
                // key_from 1; other codes show the server message, or a fixed text when it is
                // null.
                if (code == 30014) {
                    CertificationAlertDialog.simpleWithResult(PublishAudioActivity.this, msg, 0);
                } else if (code == 30000) {
                    AlertDialog dialog = new AlertDialog.Builder(PublishAudioActivity.this)
                            .setTitle("补充完个人资料，才能完成此操作哦。")
                            .setPositiveButton("补充个人资料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    VdsAgent.onClick(this, dialogInterface, i);
                                    Intent intent = new Intent(PublishAudioActivity.this, InfoCompleteActivity.class);
                                    intent.putExtra("key_from", 1);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                } else if (msg != null)
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                else
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "发送失败,内容已保存为草稿", Toast.LENGTH_SHORT).show();
            }
        });
        submitTask.setMapParams(tmpParams);
        submitTask.execute();
    }

    /**
     * Back never calls super; leaving always goes through cancelSave, which finishes the activity
     * itself.
     */
    @Override
    public void onBackPressed() {
        cancelSave();
    }

    /**
     * Hides the keyboard, then either finishes at once when there is nothing to keep, or asks
     * whether to save, discard or stay.
     */
    private void cancelSave() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (haveDraft()) {
            // When a recording exists, the recording layout is put into pause mode before the
            // dialog appears.
            if (null != audioOperater && audioOperater.isAlreadRecord() && mAudioRecordOperatLayout != null) {  //切出去
                mAudioRecordOperatLayout.pauseMode();
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PublishAudioActivity.this).setItems(
                    new String[]{"保存草稿", "不保存", "取消"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // Item 0 saves a draft and finishes, item 1 wipes the text and the
                            // draft and finishes, and item 2 only dismisses the dialog and keeps
                            // the user on the screen.
                            if (which == 0) {
                                if (saveCurrentToDraft()) {
                                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "内容已保存为草稿", Toast.LENGTH_SHORT).show();
                                }
                                finish();
                            } else if (which == 1) {
                                publishContent.setText("");
                                clearDraft();
                                finish();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            android.app.AlertDialog alertDialog = builder.show();
            VdsAgent.showAlertDialogBuilder(builder, alertDialog);
        } else {
            finish();
        }
    }

    /**
     * True when the text is non-empty or a recording exists; whitespace-only text counts as
     * content here, unlike in the submit checks.
     */
    private boolean haveDraft() {
        return !(publishContent.getText().toString().length() <= 0 && (null == audioOperater || !audioOperater.isAlreadRecord()));
    }

    /**
     * Writes an empty string, which initDraftContent treats as no draft.
     */
    private void clearDraft() {
        setDraftContent("");
    }

    /**
     * Keyboard heuristic: if more than 200 pixels lie between the bottom of bottomAction and the
     * bottom of the root view, the keyboard is assumed open. Example: a root height of 1920 with
     * the bottom edge at 1000 leaves 920, so the keyboard counts as shown.
     */
    private void checkIfBottomLayoutChange() {
        if (isFinishing() || mVoicePublishContainer == null) {
            return;
        }

        int[] localtions = new int[2];
        bottomAction.getLocationOnScreen(localtions);
        int y = localtions[1] + bottomAction.getMeasuredHeight();

        int[] topLocalTion = new int[2];
        mVoicePublishContainer.getLocationOnScreen(topLocalTion);

        int screenHeight = mVoicePublishContainer.getRootView().getMeasuredHeight();
        LogUtil.w("checkIfBottomLayoutChange: " + screenHeight + " : " + y);

        boolean keyboardShow = ((screenHeight - y) > 200);

        // The recording controls and bottomAction are visible only when the keyboard is hidden and
        // AudioOperater's mode is not "to_publish"; otherwise both become INVISIBLE and keep their
        // space.
        int layoutVisibility = (!keyboardShow && !TextUtils.equals("to_publish", audioOperater.getCurMode())) ? View.VISIBLE : View.INVISIBLE;
        mAudioRecordOperatLayout.setVisibility(layoutVisibility);
        VdsAgent.onSetViewVisibility(mAudioRecordOperatLayout, layoutVisibility);
        bottomAction.setVisibility(keyboardShow || TextUtils.equals("to_publish", audioOperater.getCurMode()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, getClass().getSimpleName() + " onDestroy");

        if (mImmersionBar != null)
            mImmersionBar.destroy();


        // Lets AudioOperater release its own resources together with the activity.
        if (audioOperater != null) {
            audioOperater.onDestroy();
        }
        if (mOnLayoutListener != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mVoicePublishContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mOnLayoutListener);
            } else {
                mVoicePublishContainer.getViewTreeObserver().removeGlobalOnLayoutListener(mOnLayoutListener);
            }
        }
    }

    /**
     * Serializes the text, upload URL, duration and local path to JSON and stores it only if it
     * differs from the stored draft. The return value tells callers whether to show the saved
     * toast. Play progress is cleared either way.
     */
    private boolean saveCurrentToDraft() {
        boolean flag = false;
        JSONObject json = new JSONObject();
        try {
            String content = publishContent.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                json.put("text", content);
            }
            if (!TextUtils.isEmpty(mAudioUrl)) {
                json.put("audio_url", mAudioUrl);
            }
            // audio_duration is always written, so the JSON is never empty and the isEmpty check
            // below never stops a save.
            json.put("audio_duration", mAudioDuration);
            json.put("audio_path", localAudioPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String draft = json.toString();
        String oldDraft = getDraftContent();
        if (!TextUtils.isEmpty(draft) && !draft.equals(oldDraft)) {
            setDraftContent(draft);
            flag = true;
        }

        //清除语音播放进度
        AudioPlayDurationSession.removeAudioPlayProgress();

        return flag;
    }

    private String getDraftContent() {
        return DraftStorage.getDraft(VOICE_ARTICLE_CONTENT);
    }

    private void setDraftContent(String content) {
        DraftStorage.putDraft(VOICE_ARTICLE_CONTENT, content);
    }


    /**
     * Supplies the layout resource for this screen to BaseActionBarActivity.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_audio;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return null;
    }

    @Override
    protected boolean needNewActionBar() {
        return false;
    }
}
