/*
 * Shows the emotion image of a chat message in an ImageView, preferring a bundled resource over a
 * network download. The message payload is parsed into emotion data. If that data has no local
 * resource, EmotionManager is asked for a local entry with the same namespace and key. Only when
 * no usable local entry exists is the url loaded through Fresco.
 */
package qsbk.app.im.emotion;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import qsbk.app.im.ChatMsg;
import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.image.FrescoImageloader;

public class EmotionShowerHelper
{
    private static final String TAG = EmotionShowerHelper.class.getSimpleName();
    private EmotionShowerHelper()
    {

    }

    public static void show(ChatMsg msg, ImageView showImageView)
    {
        // only messages of type 5 carry emotion data
        if(msg.type != 5)
        {
            return;
        }
        // An empty payload is logged and the view is left unchanged.
        if(TextUtils.isEmpty(msg.data))
        {
            Log.e(TAG,"ChatMsgEmotionData is null.");
            return;
        }

        ChatMsgEmotionData emotionData = new ChatMsgEmotionData(msg.data);
        if (emotionData.hasLocal())
        {
            showImageView.setImageResource(emotionData.localResource);
        }else
        {
            ChatMsgEmotionData localEmotionData = EmotionManager.getInstance().getLocalChatMsgEmotionData(emotionData.namespace, emotionData.key);
            if(localEmotionData != null && localEmotionData.hasLocal())
            {
                ChatMsgEmotionData.copyValue(localEmotionData, emotionData);
                showImageView.setImageResource(emotionData.localResource);
            }else
            {
                FrescoImageloader.displayImage(showImageView, emotionData.url);
            }
        }

    }
}
