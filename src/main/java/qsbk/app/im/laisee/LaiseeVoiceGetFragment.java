/*
 * Opens a red packet by its phrase. The content line shows the phrase and the open button reads as
 * saying it. newInstance stores the conversation id in the arguments next to the packet. A tap on
 * open sends the phrase as a text message to that conversation, but only when an id, a logged-in
 * user and a non-empty phrase are all present. It then grabs with the phrase in every case.
 */
package qsbk.app.im.laisee;

import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.UserChatManager;
import qsbk.app.model.me.Laisee;
import qsbk.app.model.me.LaiseeVoice;

/**
 * A red packet opened by its phrase: opening says the phrase in the conversation and grabs with
 * it.
 */
public class LaiseeVoiceGetFragment extends LaiseeBaseGetFragment {

    private static final String KEY_CONVERSATION_ID = "conversation_id";

    public static LaiseeVoiceGetFragment newInstance(LaiseeVoice laisee, String conversationId) {
        LaiseeVoiceGetFragment fragment = new LaiseeVoiceGetFragment();
        Bundle args = args(laisee);
        args.putString(KEY_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    private String getPhrase() {
        // The cast holds because newInstance only accepts a LaiseeVoice, so every packet this
        // fragment is given through newInstance has a phrase field.
        return ((LaiseeVoice) mLaisee).phrase;
    }

    @Override
    protected CharSequence getContentText() {
        return getString(R.string.im_laisee_phrase, getPhrase());
    }

    @Override
    protected CharSequence getOpenText() {
        return getString(R.string.im_laisee_say);
    }

    @Override
    protected void onOpenClick() {
        String conversationId = getArguments().getString(KEY_CONVERSATION_ID);
        // Each condition guards what the message needs: a target for msg.to, a login for the
        // sender's nick, icon, id and token, and a phrase for the text itself.
        if (!TextUtils.isEmpty(conversationId) && QsbkApp.isUserLogin() && !TextUtils.isEmpty(getPhrase())) {
            ChatMsg msg = new ChatMsg(ChatMsg.TYPE_TEXT, getPhrase());
            msg.to = conversationId;
            msg.fromnick = QsbkApp.getLoginUserInfo().userName;
            msg.fromicon = QsbkApp.getLoginUserInfo().userIcon;
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token).sendMessage(msg);
        }
        // This runs even when no message was sent, for example when the user is logged out or the
        // id is empty.
        grab(getPhrase());
    }
}
