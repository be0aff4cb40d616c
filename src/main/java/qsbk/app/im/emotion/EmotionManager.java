package qsbk.app.im.emotion;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.common.widget.QiushiEmotionHandler;
import qsbk.app.im.ChatMsgEmotionData;

/**
 * Finds the emotions bundled with the app; bundled ones are known by their key (the "[name]"
 * text), whatever the namespace.
 */
public class EmotionManager {

    private static EmotionManager sInstance;

    public static synchronized EmotionManager getInstance() {
        if (sInstance == null) {
            sInstance = new EmotionManager();
        }
        return sInstance;
    }

    /**
     * Every bundled emotion, in the namespace given.
     */
    public List<ChatMsgEmotionData> getLocalEmotions(String namespace) {
        List<ChatMsgEmotionData> list = new ArrayList<>();
        for (QiushiEmotionHandler.EmotionData local : QiushiEmotionHandler.getInstance().getAll().values()) {
            list.add(getLocalChatMsgEmotionData(namespace, local.getName()));
        }
        return list;
    }

    /**
     * @return null when no bundled emotion has that key
     */
    public ChatMsgEmotionData getLocalChatMsgEmotionData(String namespace, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        QiushiEmotionHandler.EmotionData local = QiushiEmotionHandler.getInstance().get(key);
        if (local == null) {
            return null;
        }
        ChatMsgEmotionData data = new ChatMsgEmotionData();
        data.namespace = namespace;
        data.key = key;
        data.name = local.getName();
        data.localResource = local.getResId();
        return data;
    }
}
