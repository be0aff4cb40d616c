package qsbk.app.business.share.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.UserChatManager;
import qsbk.app.im.conversation.ContactFragment;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * The friends list of the start-chat picker, where a tap hands the friend back to the caller as
 * the "userInfo" result instead of opening a chat, or, opened with a post to share, sends it to
 * the friend.
 */
public class ChooseQiuyouFragment extends ContactFragment {

    public static ChooseQiuyouFragment newInstance(Bundle args) {
        ChooseQiuyouFragment fragment = new ChooseQiuyouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        if (mPresenter.mUsers == null || mPresenter.mUsers.size() <= position || getActivity() == null) {
            return;
        }
        BaseUserInfo user = mPresenter.mUsers.get(position);
        if (getArguments() != null && getArguments().containsKey("id")) {
            // Opened to share a post: it goes to the friend as a chat message.
            ChatMsg msg = new ChatMsg(ChatMsg.TYPE_QIUSHI_SHARE, QiuyouCircleHelper.makeQiushiMsgData(getArguments()));
            msg.to = user.userId;
            msg.tonick = user.userName;
            msg.toicon = user.userIcon;
            msg.fromnick = QsbkApp.getLoginUserInfo().userName;
            msg.fromicon = QsbkApp.getLoginUserInfo().userIcon;
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token).sendMessage(msg);
            ToastAndDialog.makePositiveToast(getActivity(), getString(R.string.toast_share_success)).show();
            getActivity().finish();
            return;
        }
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("userInfo", user));
        getActivity().finish();
    }
}
