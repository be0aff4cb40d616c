package qsbk.app.common.input;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.CertificationAlertDialog;
import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.mission.QiushiMissionResult;
import qsbk.app.business.storage.DraftStorage;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.input.base.BaseBottomOperateFragment;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.CommentUser;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.CommentCircleImage;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.qarticle.publish.QiniuUploader;
import qsbk.app.qycircle.detail.CircleCommentDetialActivity;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.CircleUpgradeDialog;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UIHelper;

public class CircleBottomOperateFragment extends BaseBottomOperateFragment {

    private CircleArticle currentArticle;

    private boolean uploadAgain = false;
    
    private OnCommentSubmitLitener<CircleComment> onCommentSubmitLitener;
    private CircleHandleComment handleComment;
    PopupWindow mTopicBubble;
    
    public void setHandleComment(CircleHandleComment handleComment) {
        this.handleComment = handleComment;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCmt();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (handleComment == null) return;
        if (bottomOperateHelper == null) return;
        EditText editText = bottomOperateHelper.getEditText();
        String draftKey = handleComment.getDraftKey();
        String curDraft = DraftStorage.getDraft(draftKey);
        String replyCommentDraft = DraftStorage.getDraft(handleComment.getReplyInfoKey());
        if (!TextUtils.isEmpty(curDraft)){
            editText.setText(curDraft);
        }else {
            bottomOperateHelper.enableSend(false);
            SharePreferenceUtils.remove(draftKey);
        }

        ToReplyInfo toReplyInfo = null;
        try {
                toReplyInfo = createReplyInfo(CircleComment.newInstance(new JSONObject(replyCommentDraft)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toReplyInfo != null) {
            setReplyUI(toReplyInfo);
        }
        editText.setSelection(editText.length());
    }

    public void setReplyUI( ToReplyInfo replyInfo) {
        if (replyInfo != null){
            String remark = RemarkManager.getRemark(replyInfo.uid);
            String userName = TextUtils.isEmpty(remark) ? replyInfo.userName : remark;
            String content = replyInfo.commentContent;
            if (replyInfo.hasImage) content = content + "[图片]";
            if (bottomOperateHelper != null && bottomOperateHelper.getEditText() != null)
                bottomOperateHelper.getEditText().setHint("回复 " + userName + "：");
        }
        else{
            if (bottomOperateHelper != null)
                bottomOperateHelper.initEditText();
        }
    }

    public void setCurrentArticle(CircleArticle currentArticle) {
        this.currentArticle = currentArticle;
        if (bottomOperateHelper != null && this.handleComment != null){
            bottomOperateHelper.setCurDraftKey(this.handleComment.getDraftKey());
        }
    }

    @Override
    protected boolean canAtOther() {
        return bottomOperateHelper != null && !bottomOperateHelper.isInAudioTree();
    }

    private void checkJoinTopic(){
        if (currentArticle == null || currentArticle.topic == null) return;
        CircleTopicManager.getInstance().insertTopicToLRU(currentArticle.topic);
    }

    @Override
    public void submitComment() {
        if (!QsbkApp.getLoginUserInfo().hasPhone()) {
            CertificationAlertDialog.simple(getActivity());
            return;
        }

        if (handleComment == null) return;

        //详情页没有选中回复对象时，默认回复主评论
       if (getContext() instanceof CircleCommentDetialActivity &&  handleComment.getReplyCmt() == null)
           handleComment.setJustReplyCmt(handleComment.getMainComment());

       bottomOperateHelper.notifySubmitAudio();

       if (bottomOperateHelper.isAlreadRecordAudio() && !bottomOperateHelper.hasAudioData()) {
           if (!uploadAgain) {
               uploadAgain = true;
               bottomOperateHelper.uploadAudioAgain(new Runnable() {
                   @Override
                   public void run() {
                       submitComment();
                   }
               });
               return;
           }
       }

        currentArticle = handleComment.getCurArticle();
        if (currentArticle != null && !TextUtils.isEmpty(currentArticle.id)) {
            checkJoinTopic();
            if (!HttpUtils.netIsAvailable()) {
                ToastAndDialog.makeNegativeToast(getContext(), getString(R.string.network_not_connected), 1).show();
            } else {

                String atUserIds = null;
                String content;
                JSONArray atUserInfos = new JSONArray();
                if (ats.size() > 0) {
                    Editable editable = bottomOperateHelper.getEditText().getText();
                    int[] spans = new int[ats.size()];
                    boolean first = true;
                    for (int i = 0; i < ats.size(); i++) {
                        JSONObject atUserInfo = new JSONObject();
                        GroupConversationActivity.AtInfo info = ats.get(i);
                        JSONObject atInfo = GroupConversationActivity.AtInfo.toJson(info);
                        if (atInfo != null) {
                            atUserInfos.put(atInfo);
                        }
                        spans[i] = editable.getSpanStart(info.span);
                        if (first) {
                            first = false;
                        } else {
                            atUserIds += ",";
                        }
                        atUserIds += info.uid;
                    }
                    StringBuilder sb = new StringBuilder(editable);
                    //需要优化insert，不需要每次都去执行
                    for (int i = 0; i < spans.length; i++) {
                        int start = spans[i];
                        String name = ats.get(i).name;
                        sb.insert(start + 1, name);
                        for (int j = 0; j < spans.length; j++)
                            if (spans[j] > start)
                                spans[j] += name.length();
                    }
                    content = sb.toString();
                } else {
                    content = bottomOperateHelper.getEditText().getText().toString();
                }
                content = emotionTrim(content);

                ToReplyInfo replyInfo = createReplyInfo(handleComment.getReplyCmt());
                String parentCommentId = null;
                String colUserId = null;
                String colCardName = null;
                String colContent = null;
                int nickStatus = 0;
                if (replyInfo != null && !replyInfo.commentId.equals("-1")) {
                    parentCommentId = replyInfo.commentId;
                    colCardName = replyInfo.userName;
                    colUserId = replyInfo.uid;
                    colContent = replyInfo.commentContent;
                    nickStatus = replyInfo.nickStatus;
                }
                if (bottomOperateHelper.isInAudioTree() && !TextUtils.isEmpty(content) && content.length() > 500) {
                    ToastAndDialog.makeNegativeToast(getContext(), "评论内容不能超过500个字哦").show();
                } else {
                    //只有纯文字才检测，添加语音就可以免检
                    if (!bottomOperateHelper.hasAudioData() && filterContent(content)) return;
                    bottomOperateHelper.enableSend(false);
                    submit(parentCommentId, colUserId, colCardName, colContent, content, nickStatus, atUserInfos);
                }
            }
        }else {
            ToastUtil.Short("数据错误，请稍后再试");
        }
    }

    /**
     * 真正的提交
     */
    protected void submit(String parentCommentId, String colUserId, String colCardName, String colContent, String content, int nickStatus, JSONArray atUserInfos) {
        final CircleComment newCmt = addLocalCircleComment(parentCommentId, colUserId, colCardName, colContent, content, nickStatus, atUserInfos);


        final SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.CIRCLE_ADD_COMMENT,currentArticle.id), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                bottomOperateHelper.enableSend(true);
                clearInputContent();
                int score = response.optInt("score");
                uploadAgain = false;
                if(QiushiMissionResult.isResponseHasMissionResult(response)){
                    new QiushiMissionResult(response).showUI();
                }else{
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论成功" + (score > 0 ? "，积分+" + score : ""), 0).show();
                }

                int newRank = response.optInt("rank", 0);
                if (newRank > 0) {
                    if (!isFinishing())
                        CircleUpgradeDialog.show(getContext(), newRank);
                }


                DraftStorage.removeDraft(handleComment.getDraftKey());
                DraftStorage.removeDraft(handleComment.getReplyInfoKey());
                if (isFinishing()) return;
                if (bottomOperateHelper != null) {
                    bottomOperateHelper.hideSoftInput();
                    bottomOperateHelper.hideAll();
                    bottomOperateHelper.showOriginView();
                    bottomOperateHelper.hideDiaplayImage(true);
                    bottomOperateHelper.clearAllData();
                }
                String com_id = response.optString("comment_id");
                if (!StringUtils.isEmpty(com_id)) {
                    newCmt.id = com_id;
                }

                if (onCommentSubmitLitener != null) {
                    onCommentSubmitLitener.succes(response);
                }

            }

            @Override
            public void onFailure(int errorCode, String error) {
                if (isFinishing()) return;

                if (bottomOperateHelper != null) {
                    bottomOperateHelper.enableSend(true);
                }
                uploadAgain = false;
                if (errorCode == 30000) {
                    AlertDialog d = new AlertDialog.Builder(getContext()).setTitle("补充完个人资料，才能完成此操作哦。").setPositiveButton("补充个人资料", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            Intent intent = new Intent(getContext(), InfoCompleteActivity.class);
                            intent.putExtra("key_from", 1);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create();
                    d.setCanceledOnTouchOutside(true);
                    d.show();
                    VdsAgent.showDialog(d);
                }else if (errorCode == 40006){
                    if (isFinishing()) return;
                    CertificationAlertDialog.simple(getContext());
                }else {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error).show();
                }

                if (onCommentSubmitLitener != null) {
                    onCommentSubmitLitener.fail();
                }
            }
        });
        final Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        if (atUserInfos != null && atUserInfos.length() > 0) {
            params.put("at_users", atUserInfos);
        }
        if (parentCommentId != null) {
            params.put("comment_id", parentCommentId);
        }
        final CircleComment curReply = hasReplyCmy();
        if (onCommentSubmitLitener != null) {
            onCommentSubmitLitener.preSubmit(newCmt, curReply);
        }
        bottomOperateHelper.enableSend(false);


        if (mCommentImageInfo != null && !TextUtils.isEmpty(mCommentImageInfo.getImageUrl())) {
            if (mCommentImageInfo.mediaFormat == MediaFormat.IMAGE_GIF || mCommentImageInfo.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO){
                params.put("pic_format", "gif");
            }
            QiniuUploader.uploadImage(mCommentImageInfo.getFilePath(getContext()), new QiniuUploader.OnUploadListener() {
                @Override
                public void onUploadSuccess(Uri uri, String imageUrl) {
                    params.put("pic_url", imageUrl);
                    submitFinal(task, params);
                }

                @Override
                public void onUploadFail(Uri uri) {
                    bottomOperateHelper.enableSend(true);
                    ToastAndDialog.makeText(QsbkApp.getInstance(), "图片上传失败").show();
                }
            });

        }else {
            submitFinal(task, params);
        }
    }

    public void clearInputContent(){
        bottomOperateHelper.getEditText().setText("");
        bottomOperateHelper.getEditText().setHint(R.string.comment_input_hint);
        clearImg();
        if (handleComment != null)
            handleComment.setReplyCmt(null);
    }

    private void submitFinal(SimpleHttpTask task, Map<String, Object> params) {

        //发送推荐gif
        List<String> gifIds = bottomOperateHelper.getHotGifIds();
        List<String> recommendKeys = bottomOperateHelper.getHotWordIds();
        List recomondGifUrls = bottomOperateHelper.getRecomondPicIds();
        if (gifIds != null){
            JSONArray gifArray = new JSONArray();
            for (String gif : gifIds){
                gifArray.put(gif);
            }
            params.put("suggest_pic_id",gifArray);
        }
        if (recommendKeys != null){
            JSONArray keyArray = new JSONArray();
            for (String key : recommendKeys){
                keyArray.put(key);
            }
            params.put("suggest_word_id",keyArray);
        }
        if (recomondGifUrls != null && recomondGifUrls.size() > 0 && TextUtils.isEmpty((String) params.get("pic_url"))){
            params.put("pic_url",recomondGifUrls.get(0));
            params.put("pic_format","gif");
        }
        if (bottomOperateHelper.isInAudioTree()){
            params.put("from","audio_shudong");
            if (bottomOperateHelper.hasAudioData()){
                JSONObject audio = new JSONObject();
                try {
                    audio.put("duration",""+ (float)bottomOperateHelper.getTotalTime()/1000);
                    audio.put("url",bottomOperateHelper.getAudioKey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("audio",audio);
            }
        }
        task.setMapParams(params);
        task.execute();
    }

    private void clearImg() {
        mCommentImageInfo = null;
        bottomOperateHelper.clearCurUrl();
        bottomOperateHelper.hideDiaplayImage(true);
    }

    private CircleComment addLocalCircleComment(String parentCommentId, String colUserId, String colCardName, String colContent, String content, int nickStatus, JSONArray atUserInfos) {
        final CircleComment newCmt = new CircleComment();
        newCmt.createTime = (int) (System.currentTimeMillis() / 1000);
        newCmt.id = "-1";
        newCmt.content = content;
        if (currentArticle != null
                && currentArticle.user != null
                && currentArticle.user.isAnonymous()
                && currentArticle.user.isMe) {
            newCmt.user = new CommentUser(currentArticle.user);
        } else {
            UserInfo userInfo = QsbkApp.getLoginUserInfo();
            if (userInfo != null) newCmt.user = new CommentUser(userInfo);
        }

        if (!TextUtils.isEmpty(parentCommentId)) {
            CircleComment parent = new CircleComment();
            parent.id = parentCommentId;
            parent.user = new CommentUser();
            parent.user.userId = colUserId;
            parent.user.userName = colCardName;
            parent.content = colContent;
            parent.user.nickStatus = nickStatus;
            newCmt.reply = parent;
        }

        if (atUserInfos != null && atUserInfos.length() > 0){
            newCmt.atInfoTexts = GroupConversationActivity.AtInfo.constructJson(atUserInfos);
        }

        //添加GIF图片
        if (bottomOperateHelper != null && !TextUtils.isEmpty(bottomOperateHelper.getCurDisplayUrl())) {
            String url = bottomOperateHelper.getCurDisplayUrl();
            ImageInfo info = new ImageInfo();
            info.bigUrl = url;
            info.url = url;
            info.mediaFormat = MediaFormat.IMAGE_GIF;
            newCmt.smallImage = new CommentCircleImage(info,getContext());
            newCmt.smallImage.mediaFormat = info.mediaFormat;
        } else if (mCommentImageInfo != null && !TextUtils.isEmpty(mCommentImageInfo.getImageUrl())) {
            newCmt.smallImage = new CommentCircleImage(mCommentImageInfo,getContext());
        }

        return newCmt;
    }

    private boolean isFinishing() {
        return getActivity() == null || getActivity() != null && getActivity().isFinishing();
    }

    protected boolean filterContent(String content) {
        if (mCommentImageInfo == null && TextUtils.isEmpty(bottomOperateHelper.getCurDisplayUrl())) {
            // 过滤掉输入框没有输入内容就发送的
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastAndDialog.makeNegativeToast(getContext(), "再多写点内容吧!").show();
                return true;
            }
            //过滤掉评论字数过长的
            if (!TextUtils.isEmpty(content) && content.length() > 140 && !bottomOperateHelper.isInAudioTree()) {
                ToastAndDialog.makeNegativeToast(getContext(), "评论内容不能超过140个字哦").show();
                return true;
            }
        }
        return false;
    }

    /**
     * 把{@link CircleComment}包装成ToReplyInfo
     *
     * @param comment
     * @return
     */
    public ToReplyInfo createReplyInfo(CircleComment comment) {
        if (comment == null) return null;
        ToReplyInfo replyInfo = new ToReplyInfo();
        replyInfo.commentId = comment.id;
        replyInfo.uid = comment.user.userId;
        replyInfo.userName = comment.user.userName;
        replyInfo.commentContent = comment.content;
        replyInfo.nickStatus = comment.user.nickStatus;
        replyInfo.hasImage = comment.hasImage();
        replyInfo.comment = comment;
        return replyInfo;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void postShowTips(){
        //只有语音帖评论框出现的时候才会显示提示，且只显示一次
        if (bubbleAlreadyShow()) return;
        if (bottomOperateHelper != null && bottomOperateHelper.isInAudioTree() && isAdded()){
             SchedulerUtils.runInMainDelay(new Runnable() {
                 @Override
                 public void run() {
                     showTipsOnce();
                 }
             },100);
        }
    }

    @Override
    protected boolean otherEnableCondition() {
        // 已经开始录音则不能失效
        return bottomOperateHelper.isAlreadRecordAudio();
    }

    private CircleComment hasReplyCmy(){
        return handleComment != null ? handleComment.getReplyCmt() : null;
    }


    /**
     * 去掉首尾的空白字符，开头的\u0001不去掉
     * @param s
     * @return
     */
    private String emotionTrim(String s) {

        if (s == null) {
            return null;
        }

        int start = 0;
        int end = s.length() - 1;
        char[] chars = s.toCharArray();
        while (start <= end && chars[start] <= ' ' && chars[start] != '\u0001') {
            start++;
        }
        while ((end >= start) && (chars[end] <= ' ')) {
            end--;
        }

        if (start == 0 && end == s.length() - 1) {
            return s;
        } else {
            return new String(chars, start, end - start + 1);
        }
    }

    public void reply(CircleComment comment) {
        if (comment == null) return;
        ToReplyInfo replyInfo = new ToReplyInfo();
        replyInfo.commentId = comment.id;
        replyInfo.uid = comment.user.userId;
        replyInfo.userName = comment.user.userName;
        replyInfo.commentContent = comment.content;
        replyInfo.nickStatus = comment.user.nickStatus;
        replyInfo.hasImage = comment.hasImage();
        replyInfo.comment = comment;
        setReplyUI(replyInfo);
        if (bottomOperateHelper != null){
            EditText editText = bottomOperateHelper.getEditText();
            if (editText != null){
                editText.setSelection(editText.length());
                editText.requestFocus();
                editText.performClick();
            }
        }
    }

    protected Comment getLocalComment() {
        return null;
    }




    protected void saveCmt() {
        if (bottomOperateHelper == null || handleComment == null) return;
        EditText editText = bottomOperateHelper.getEditText();
        CircleArticle article = handleComment.getCurArticle();
        if (editText == null || article == null || TextUtils.isEmpty(article.id)) return;
        String content;
        if (ats.size() > 0){
            Editable editable = editText.getText();
            int[] spans = new int[ats.size()];
            String atUserIds = null;
            boolean first = true;
            for (int i=0;i<ats.size();i++){
                GroupConversationActivity.AtInfo info = ats.get(i);
                spans[i] = editable.getSpanStart(info.span);
                if (first){
                    first = false;
                }else {
                    atUserIds+=",";
                }
                atUserIds+=info.uid;
            }
            StringBuilder sb = new StringBuilder(editable);
            for (int i=0;i<spans.length;i++){
                int start = spans[i];
                String name = ats.get(i).name;
                sb.insert(start + 1,name);
                for (int j=0;j<spans.length;j++)
                    if (spans[j] > start) spans[j] += name.length();
            }
            content = sb.toString().trim();
        }else {
            content  = bottomOperateHelper.getEditText().getText().toString();
        }

        String key = handleComment.getDraftKey();
        if (!TextUtils.isEmpty(content)) {
            DraftStorage.putDraft(key, content);
        } else {
            DraftStorage.removeDraft(key);
        }

        String repleyKey = handleComment.getReplyInfoKey();
        CircleComment reply = handleComment.getReplyCmt();
        String replyValue = reply == null ? "" : reply.toJson().toString();
        if (!TextUtils.isEmpty(replyValue)){
            DraftStorage.putDraft(repleyKey, replyValue);
        } else {
            DraftStorage.removeDraft(repleyKey);
        }
    }


    //    ############################## Audio Tips #########################################
    private boolean bubbleAlreadyShow() {
        return SharePreferenceUtils.getSharePreferencesBoolValue("qiuyou_audio_article_detial_bubble_show");
    }


    private void showTipsOnce() {
        if (!isAdded()) return;
        if (getActivity() == null) return;
        if (bottomOperateHelper == null) return;
        if (!bottomOperateHelper.isInAudioTree() || bottomOperateHelper.isAlive()) return;

        if (bubbleAlreadyShow()) return;

        int top[] = new int[2];
        bottomOperateHelper.getAudioLocation(top);

        //init pop window
        Drawable tipsDrawable = getResources().getDrawable(R.drawable.ic_qiushi_audio_article_tips);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(tipsDrawable);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTopicBubble = new PopupWindow(imageView, tipsDrawable.getIntrinsicWidth(), tipsDrawable.getIntrinsicHeight());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mTopicBubble != null) {
                    mTopicBubble.dismiss();
                }
            }
        });
        mTopicBubble.setOutsideTouchable(true);
        mTopicBubble.setFocusable(true);
        mTopicBubble.setBackgroundDrawable(new BitmapDrawable());
        //show
        int y = top[1] - tipsDrawable.getIntrinsicHeight() - UIHelper.dip2px(getContext(), 4);
        int xOffSet = getResources().getDimensionPixelOffset(R.dimen.qb_px_8);
        if (xOffSet < 0) xOffSet = 0;
        View decorView = getActivity().getWindow().getDecorView();
        mTopicBubble.showAtLocation(decorView, Gravity.LEFT | Gravity.TOP, xOffSet, y);
        VdsAgent.showAtLocation(mTopicBubble, decorView, Gravity.LEFT | Gravity.TOP, xOffSet, y);
        mTopicBubble.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               SharePreferenceUtils.setSharePreferencesValue("qiuyou_audio_article_detial_bubble_show",true);
            }
        });
    }

    public void setOnCommentSubmitLitener(OnCommentSubmitLitener<CircleComment> onCommentSubmitLitener) {
        this.onCommentSubmitLitener = onCommentSubmitLitener;
    }

    public void showAudio(boolean show) {
        if (bottomOperateHelper != null)
            bottomOperateHelper.showAudio(show);
    }
}
