/*
 * Drives a chat screen for one peer. init reads the peer and the chat source from the launching
 * Intent and closes the screen when there is no peer id or no logged-in user; otherwise it wires
 * the send and emotion buttons, registers with the logged-in user's UserChatManager and loads the
 * conversation. Typed text and picked emotions both go through send(ChatMsg), which stamps
 * receiver and sender details, hands the message to the manager and reloads the list. Sync
 * callbacks from the manager reload or redraw the list, and ChatListAdapter draws each message,
 * adding tap actions for Laisee, voice and shared-article messages. onDestroy unregisters the
 * listener and releases the voice player.
 */
package qsbk.app.im;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.im.emotion.EmotionFragment;
import qsbk.app.im.emotion.EmotionGridView;
import qsbk.app.im.emotion.EmotionManager;
import qsbk.app.im.emotion.EmotionShowerHelper;
import qsbk.app.im.laisee.LaiseeGetActivity;
import qsbk.app.model.me.Laisee;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.utils.ToastAndDialog;

/**
 * A chat screen: the messages of one session (a user or a group), a text input, an emotion panel
 * and press-to-talk voice input, all sent through UserChatManager.
 */
public abstract class IMChatBaseActivity extends BaseActionBarActivity implements ISyncChatMsgListener, EmotionGridView.OnEmotionItemClickListener {

    /**
     * Intent extra names; init reads to_id, to_nick, to_icon, source and new_source, while user_id
     * and user_type are not read in this class.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TO_ID = "to_id";
    public static final String KEY_TO_ICON = "to_icon";
    public static final String KEY_TO_NICK = "to_nick";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_NEW_SOURCE = "new_source";

    /**
     * Namespace handed to EmotionManager.getLocalEmotions to pick the set of emotions shown in the
     * panel.
     */
    private static final String EMOTION_NAMESPACE = "qiushi";

    /**
     * All its pending callbacks and messages are dropped in onDestroy, so nothing posted to it
     * runs after the screen is gone.
     */
    public final Handler mHandler = new Handler();
    public UserChatManager chatManager;
    public final ChatListAdapter chatListAdapter = new ChatListAdapter();
    public ListView mChatList;
    /** The chat source (an IMChatMsgSource as JSON) this screen was opened with. */
    public String msgSourceFromItent;
    /** Largest scale of the volume ring while recording, and its animation step in ms. */
    public float mMaxVoiceRatio = 1.6f;
    public long mVoiceAnimationFrequence = 100;

    protected String mToId;
    protected String mToNick;
    protected String mToIcon;
    /**
     * When true, send attaches msgSourceFromItent to the first outgoing message only and then
     * clears this flag.
     */
    protected boolean mIsNewSource;
    protected EditText mInput;
    protected VoiceUIHelper mVoiceUIHelper;
    /**
     * At most one clip plays at a time, because playVoice releases the previous player before
     * creating a new one; null when nothing is playing.
     */
    private MediaPlayer mPlayer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mToId = intent.getStringExtra(KEY_TO_ID);
        mToNick = intent.getStringExtra(KEY_TO_NICK);
        mToIcon = intent.getStringExtra(KEY_TO_ICON);
        msgSourceFromItent = intent.getStringExtra(KEY_SOURCE);
        mIsNewSource = intent.getBooleanExtra(KEY_NEW_SOURCE, false);
        // Without a peer id or a logged-in user there is nothing to chat with, so the screen
        // finishes before any view or manager setup; the null checks in onResume and onDestroy
        // cover this early exit.
        if (TextUtils.isEmpty(mToId) || !QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        setActionbarBackable();
        // Falls back to the peer id when no nickname was passed.
        setBaseTitle(TextUtils.isEmpty(mToNick) ? mToId : mToNick);
        mChatList = findViewById(R.id.chat_list);
        mInput = findViewById(R.id.chat_input);
        mChatList.setAdapter(chatListAdapter);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.chat_emotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmotionPanel();
            }
        });
        // The manager is looked up by the logged-in user's id and token; registering this screen
        // as a listener routes the onSync callbacks here until onDestroy removes it.
        chatManager = UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token);
        chatManager.addListener(this);
        // Starts finding and connecting to a host when the manager is not connected; the null
        // callback means this screen does not wait for the result.
        if (!chatManager.isConnected()) {
            chatManager.getConnectHost(null);
        }
        // Opening the conversation clears the peer's unread count.
        MessageCountManager.getMessageCountManager(QsbkApp.getLoginUserInfo().userId).clear(mToId);
        mVoiceUIHelper = new VoiceUIHelper(this);
        // Must run after chatManager is set, because reload reads the messages from it.
        reload();
    }

    /**
     * Builds a contact entry from the peer id, nickname and icon read in init.
     */
    public ContactListItem newContactItem() {
        return new ContactListItem(mToId, mToNick, mToIcon);
    }

    public void vibrate() {
        // The vibrator service may be absent; a 50 ms buzz is used only when it exists.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Returns null on any parse failure, which getView treats as no extra text and no tap action.
     */
    private static Laisee parseLaisee(String data) {
        try {
            return Laisee.createLaiseeFromJson(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as parseLaisee, used for shared-article data.
     */
    private static JSONObject parseJson(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Releases any clip already playing, then prepares synchronously and starts; on any failure
     * the new player is released and mPlayer goes back to null.
     */
    protected void playVoice(String path) {
        stopVoice();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            stopVoice();
        }
    }

    private void stopVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Hides the panel when it is visible; otherwise adds the emotion fragment the first time (only
     * when the container holds none) and shows the panel. commitNowAllowingStateLoss runs the
     * transaction at once, so the fragment is in place before the panel becomes visible.
     */
    protected void toggleEmotionPanel() {
        View panel = findViewById(R.id.chat_emotion_panel);
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            return;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.chat_emotion_panel) == null) {
            EmotionFragment fragment = new EmotionFragment();
            fragment.setData(EmotionManager.getInstance().getLocalEmotions(EMOTION_NAMESPACE));
            fragment.setOnEmotionItemClickListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_emotion_panel, fragment).commitNowAllowingStateLoss();
        }
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmotionItemClick(int index, ChatMsgEmotionData data) {
        // A picked emotion is sent at once as an emotion message carrying the emotion's JSON.
        send(new ChatMsg(ChatMsg.TYPE_EMOTION, data.toJson()));
    }

    protected void send() {
        // Input is trimmed, so whitespace-only text sends nothing and the input is left as it is.
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        send(new ChatMsg(ChatMsg.TYPE_TEXT, text));
        // The input is cleared even when sending fails, since failure is only reported as a toast.
        mInput.setText("");
    }

    /**
     * Every outgoing message passes here: the peer's id, nickname and icon and the user's own name
     * and icon are filled in before sending.
     */
    protected void send(ChatMsg msg) {
        msg.to = mToId;
        msg.tonick = mToNick;
        msg.toicon = mToIcon;
        msg.fromnick = QsbkApp.getLoginUserInfo().userName;
        msg.fromicon = QsbkApp.getLoginUserInfo().userIcon;
        // The source goes only on the first message after opening with a new source; for two
        // messages sent in a row, the first carries it and the second does not.
        if (mIsNewSource) {
            msg.source = msgSourceFromItent;
            mIsNewSource = false;
        }
        // A false result only shows a toast; the list is reloaded either way.
        if (!chatManager.sendMessage(msg)) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.im_send_failed)).show();
        }
        reload();
    }

    /**
     * Replaces the adapter's contents with the manager's messages for this peer and scrolls to the
     * last one; for an empty list the count is 0, so the position would be -1 and Math.max keeps
     * it at 0.
     */
    protected void reload() {
        chatListAdapter.setMsgs(chatManager.getMessages(mToId));
        mChatList.setSelection(Math.max(0, chatListAdapter.getCount() - 1));
    }

    @Override
    public void onSyncMsgReceived(ChatMsg msg) {
        // Messages from other peers are ignored here; for this peer the unread count is cleared
        // again, because the user is looking at the conversation.
        if (TextUtils.equals(msg.getPeerId(), mToId)) {
            MessageCountManager.getMessageCountManager(QsbkApp.getLoginUserInfo().userId).clear(mToId);
            reload();
        }
    }

    @Override
    public void onSyncMsgMaintenance(ChatMsg msg) {
        // Only redraws the rows already held, without fetching the messages again.
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSyncMsgControl(ChatMsg msg) {
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when init finished early.
        if (mVoiceUIHelper != null) {
            mVoiceUIHelper.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler work and the voice player before unregistering, so no callback or
        // clip outlives the screen.
        mHandler.removeCallbacksAndMessages(null);
        stopVoice();
        // Null when init finished early.
        if (chatManager != null) {
            chatManager.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Keeps its own list: setMsgs copies the given messages rather than keeping the caller's list.
     */
    public class ChatListAdapter extends BaseAdapter {
        private final List<ChatMsg> mMsgs = new ArrayList<>();

        void setMsgs(List<ChatMsg> msgs) {
            mMsgs.clear();
            mMsgs.addAll(msgs);
            notifyDataSetChanged();
        }

        public void appendItem(ChatMsg msg) {
            // Skips a message equal to one already held; it does not call notifyDataSetChanged
            // itself.
            if (!mMsgs.contains(msg)) {
                mMsgs.add(msg);
            }
        }

        @Override
        public int getCount() {
            return mMsgs.size();
        }

        @Override
        public ChatMsg getItem(int position) {
            return mMsgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property below is set for each row; a reused row
            // may still show another message type's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_msg, parent, false);
            }
            ChatMsg msg = getItem(position);
            TextView content = convertView.findViewById(R.id.chat_msg_content);
            TextView time = convertView.findViewById(R.id.chat_msg_time);
            ImageView emotion = convertView.findViewById(R.id.chat_msg_emotion);
            boolean isEmotion = msg.type == ChatMsg.TYPE_EMOTION;
            emotion.setVisibility(isEmotion ? View.VISIBLE : View.GONE);
            content.setVisibility(isEmotion ? View.GONE : View.VISIBLE);
            if (isEmotion) {
                EmotionShowerHelper.show(msg, emotion);
            }
            String text = msg.getMsgTips();
            // Cleared first so a recycled row does not keep the tap action of a Laisee, voice or
            // shared-article message it showed before.
            content.setOnClickListener(null);
            if (msg.type == ChatMsg.TYPE_LAISEE) {
                final Laisee laisee = parseLaisee(msg.data);
                // The Laisee content is appended after the tip with a space, as in "tip content";
                // nothing is added when parsing fails.
                text += laisee == null ? "" : " " + laisee.content;
                if (laisee != null) {
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LaiseeGetActivity.launch(v.getContext(), mToId, laisee);
                        }
                    });
                }
            }
            if (msg.type == ChatMsg.TYPE_VOICE) {
                final ChatMsgVoiceData voice = ChatMsgVoiceData.fromJson(msg.data, msg.msgid + ".amr");
                // The formatted clip duration is appended after the tip; tapping the row plays the
                // clip's path.
                text += voice == null ? "" : " " + ChatMsgVoiceData.formatDuration(voice.duration);
                if (voice != null) {
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(voice.path);
                        }
                    });
                }
            }
            if (msg.type == ChatMsg.TYPE_QIUSHI_SHARE) {
                final JSONObject share = parseJson(msg.data);
                // The shared article's plain text is appended, and tapping opens the article by
                // its article_id.
                text += share == null ? "" : " " + share.optString("plain_text");
                if (share != null) {
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleArticle.launch(v.getContext(), share.optString("article_id"));
                        }
                    });
                }
            }
            // In a group, incoming messages are prefixed with the sender's nickname, as in "nick:
            // text"; outgoing ones and those without a nickname are not.
            if (msg.isGroupMsg() && !msg.isOut && !TextUtils.isEmpty(msg.fromnick)) {
                text = msg.fromnick + ": " + text;
            }
            content.setText(text);
            // Outgoing messages line up at the end and incoming ones at the start, for the text,
            // the row and the time.
            int gravity = msg.isOut ? Gravity.END : Gravity.START;
            content.setGravity(gravity);
            ((LinearLayout) convertView).setGravity(gravity);
            // A failed message shows the send-failed text after its time.
            String state = msg.status == ChatMsg.STATE_FAIL ? getString(R.string.im_send_failed) : "";
            time.setText(TimeUtils.getChatTimeStr(msg.time) + " " + state);
            time.setGravity(gravity);
            return convertView;
        }
    }
}
