package qsbk.app.common.input.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.CertificationAlertDialog;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImagesPickerActivity;
import qsbk.app.business.share.message.ChooseQiuyouActivity;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.input.IInputState;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.common.widget.TextBlockSpan;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.UIHelper;

public abstract class BaseBottomOperateFragment extends Fragment implements IHandleInput {

    protected BottomOperateHelper bottomOperateHelper;
    // 圖片
    protected ImageInfo mCommentImageInfo;

    protected int atPos = 0;
    protected boolean preKeybroadShow;
    protected ArrayList<GroupConversationActivity.AtInfo> ats = new ArrayList<GroupConversationActivity.AtInfo>();
    View.OnClickListener imageClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            mCommentImageInfo = null;
        }
    };

    public void setBottomOperateHepler(BottomOperateHelper bottomOperateHepler) {
        this.bottomOperateHelper = bottomOperateHepler;

        if (null != bottomOperateHelper) {
            bottomOperateHelper.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1 && s.charAt(start) == '@' && canAtOther()) {  // @
                        if (!QsbkApp.isUserLogin()) {
                            LoginPermissionClickDelegate.startLoginActivity(getActivity());
                        } else {
                            atPos = start;
                            bottomOperateHelper.hideSoftInput();
                            Intent intent = new Intent(getActivity(), ChooseQiuyouActivity.class);
                            Bundle b = new Bundle();
                            b.putBoolean("fromAt", true);
                            intent.putExtras(b);
                            startActivityForResult(intent, 87);
                        }
                    } else {
                        if (BaseBottomOperateFragment.this.bottomOperateHelper != null) {
                            bottomOperateHelper.inputContent(s.toString());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence btext, int start, int before, int arg3) {
                    if (btext instanceof Spannable) {
                        Iterator<GroupConversationActivity.AtInfo> it = ats.iterator();
                        while (it.hasNext()) {
                            GroupConversationActivity.AtInfo atInfo = it.next();
                            Spannable btextSpannable = (Spannable) btext;
                            int spanStart = btextSpannable.getSpanStart(atInfo.span);
                            int spanEnd = btextSpannable.getSpanEnd(atInfo.span);

                            if (spanStart >= start && spanEnd <= start + before && before > 0) {
                                btextSpannable.removeSpan(atInfo.span);
                                it.remove();
                            }
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 判断是否有图
                    if (s.length() > 0) {
                        bottomOperateHelper.enableSend(true);
                    } else {
                        if (mCommentImageInfo == null &&
                                TextUtils.isEmpty(bottomOperateHelper.getCurDisplayUrl()) &&
                                !bottomOperateHelper.isInSearch()) {
                            bottomOperateHelper.enableSend(false);
                            // 都没有，那么看有没有额外的条件可以打开
                            if (otherEnableCondition()) {
                                bottomOperateHelper.enableSend(true);
                            }
                        }
                    }
                }
            });

            bottomOperateHelper.setSendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (!QsbkApp.isUserLogin()) {
                        LoginPermissionClickDelegate.startLoginActivity(getActivity());
                        return;
                    } else if (!QsbkApp.getLoginUserInfo().hasPhone()) {
                        CertificationAlertDialog.simple(getActivity());
                        return;
                    }
                    submitComment();
                }
            });
            bottomOperateHelper.setSelectImgClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    tryOpenGellary();
                }
            });
            bottomOperateHelper.setClearImgClickListener(imageClearClickListener);
        }

    }


    @Override
    public void bindViewAbove(View scroll, View inputHost) {
        if (bottomOperateHelper != null) {
            bottomOperateHelper.bindViewAbove(scroll, inputHost);
        }
    }

    public void tryOpenGellary() {
        if (!QsbkApp.isUserLogin()) {
            LoginPermissionClickDelegate.startLoginActivity(getActivity());
            return;
        } else if (!QsbkApp.getLoginUserInfo().hasPhone()) {
            if (null != getActivity() && !getActivity().isFinishing())
                CertificationAlertDialog.simpleWithResult(getActivity(), null, 0);
            return;
        }
        preKeybroadShow = bottomOperateHelper.isAlive();
        // 记下当前hint
        preHintText = bottomOperateHelper.getEditText().getHint().toString();
        openGellary();
    }

    protected void openGellary() {
        if (isAdded()) {
            startActivityForResult(ImagesPickerActivity.prepareIntent(getActivity(), 1), 126);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomOperateHelper != null) {
            bottomOperateHelper.onDestory();
            bottomOperateHelper = null;
        }
        LogUtil.w("input fragment   ondestory");
    }

    public abstract void submitComment();

    // 是否可以@别人
    protected boolean canAtOther() {
        return true;
    }

    // 是否有额外的发布条件
    protected boolean otherEnableCondition() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (preKeybroadShow) {
            bottomOperateHelper.requestFocus();
            launchKeyBroadAndInput();
        }
        if (requestCode == 87) { // 处理@其他人的回调
            if (resultCode == Activity.RESULT_OK) {
                BaseUserInfo info = (BaseUserInfo) data.getSerializableExtra("userInfo");
                bottomOperateHelper.getEditText().getText().insert(atPos + 1, " ");

                GroupConversationActivity.AtInfo other = new GroupConversationActivity.AtInfo();
                other.uid = info.userId;
                other.name = info.userName;

                other.span = new TextBlockSpan("@" + other.name, bottomOperateHelper.getEditText(), UIHelper.getTopicLinkColor());
                bottomOperateHelper.getEditText().getText().setSpan(other.span, atPos, atPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ats.add(other);
            }
            bottomOperateHelper.requestFocus();
            launchKeyBroadAndInput();
        } else if (requestCode == 126 && data != null) {
            List<ImageInfo> paths = (List<ImageInfo>) data.getSerializableExtra("paths");
            if (paths == null || paths.size() == 0)
                return;
            mCommentImageInfo = paths.get(0);
            if (mCommentImageInfo != null) {
                if (null != bottomOperateHelper) {
                    bottomOperateHelper.hideDiaplayImage(false);
                    bottomOperateHelper.displaySelectImageOutside(mCommentImageInfo.getImageUrl());
                    bottomOperateHelper.requestFocus();
                    bottomOperateHelper.enableSend(true);
                    bottomOperateHelper.clearCurUrl();
                }
                launchKeyBroadAndInput();
            }
        }
    }

    private String preHintText = "";
    private Runnable runnable;

    private void launchKeyBroadAndInput() {
        final String hint = preHintText;
        preHintText = "";
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                bottomOperateHelper.showSoftInput();
                String defaultHint = getResources().getString(R.string.comment_input_hint);
                if (!TextUtils.isEmpty(hint) && !defaultHint.equals(hint))
                    bottomOperateHelper.getEditText().setHint(hint);
                bottomOperateHelper.setInputState(true);
                bottomOperateHelper.showRealView();
            }
        };
    }

    /**
     * 判断键盘是否要弹出
     */
    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        if (runnable != null) {
            SchedulerUtils.runInMainDelay(runnable, 200);
            runnable = null;
        }
    }

    protected String getSubmitContent() {
        String content;
        JSONObject objs = new JSONObject();
        LogUtil.e("at:" + ats.size());

        if (ats.size() > 0) {
            Editable s = bottomOperateHelper.getEditText().getText();
            int[] spanStarts = new int[ats.size()];
            StringBuilder userIds = new StringBuilder();
            boolean first = true;

            for (int i = 0; i < ats.size(); i++) {
                GroupConversationActivity.AtInfo item = ats.get(i);
                try {
                    objs.put(item.name, Integer.parseInt(item.uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spanStarts[i] = s.getSpanStart(item.span);

                if (first) {
                    first = false;
                } else {
                    userIds.append(",");
                }
                userIds.append(item.uid);
            }

            StringBuilder post = new StringBuilder(s);
            for (int i = 0; i < spanStarts.length; i++) {
                int atPosition = spanStarts[i];
                String name = ats.get(i).name;
                post.insert(atPosition + 1, name);
                for (int j = 0; j < spanStarts.length; j++) {
                    if (spanStarts[j] > atPosition) {
                        spanStarts[j] += name.length();
                    }
                }
            }
            content = post.toString();
        } else {
            content = bottomOperateHelper.getEditText().getText().toString();
        }
        return emotionTrim(content);
    }

    private String emotionTrim(final String s) {
        if (s == null)
            return null;

        int st = 0;
        int end = s.length() - 1;
        char[] val = s.toCharArray();

        while ((st <= end) && (val[st] <= ' ' && val[st] != '\u0001')) { // leading 0x01 marker is kept
            st++;
        }
        while ((st <= end) && (val[end] <= ' ')) {
            end--;
        }
        return ((st > 0) || (end < s.length() - 1)) ? new String(val, st, end - st + 1) : s;
    }

    @Override
    public void resetInputStatus() {
        if (bottomOperateHelper != null) {
            bottomOperateHelper.hideSoftInput();
            bottomOperateHelper.hideAll();
            bottomOperateHelper.initEditTextHint();
            bottomOperateHelper.showOriginView();
        }
    }

    @Override
    public void showInput() {
        if (bottomOperateHelper != null) {
            bottomOperateHelper.requestFocus();
            bottomOperateHelper.showRealView();
            bottomOperateHelper.showSoftInput();
            bottomOperateHelper.hideBottomOperate();
        }
    }

    @Override
    public void setOutSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate out) {
        if (null != bottomOperateHelper) bottomOperateHelper.setOutSizeNotifierRelativeLayoutDelegate(out);
    }

    @Override
    public void setInputStateListener(IInputState inputState) {
        if (bottomOperateHelper != null) {
            bottomOperateHelper.setInputStateLinister(inputState);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
