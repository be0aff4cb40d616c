/*
 * Builds the flip item view for a follow notice from either a LiveRoom or a chat message whose
 * data is JSON, inflating layout_follow_flip_item on each call. Both overloads fill an avatar, a
 * title and a subtitle. Each hides the subtitle when its text is empty and reports the visibility
 * to VdsAgent.
 */
package qsbk.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.im.ChatMsg;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.live.LiveRoom;

public class AnchorFlipAdapter {

    public static View getView(Context context, LiveRoom room) {
        LiveRoom.Author author = room.author;
        // Inflated with no parent, so the caller must attach the returned view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_follow_flip_item, null);
        ImageView avatar = contentView.findViewById(R.id.live_avatar);
        TextView title = contentView.findViewById(R.id.title);
        TextView subTitle = contentView.findViewById(R.id.sub_title);

        subTitle.setText(room.content);
        // The subtitle is hidden when content is null or empty and shown otherwise.
        if (TextUtils.isEmpty(room.content)) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
        }
        VdsAgent.onSetViewVisibility(subTitle,subTitle.getVisibility());

        // With no author, the title and avatar keep their layout defaults.
        if (author != null) {
            title.setText(author.name + "开播了");
            FrescoImageloader.displayAvatar(avatar, author.headurl);
        }
        return contentView;
    }

    /**
     * The title comes from the sender nick, the subtitle from the JSON "title" and the avatar from
     * "pic_url"; optString gives an empty string for a missing key, so a missing title hides the
     * subtitle.
     */
    public static View getView(Context context, ChatMsg chatMsg) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_follow_flip_item, null);
        ImageView avatar = contentView.findViewById(R.id.live_avatar);
        TextView title = contentView.findViewById(R.id.title);
        TextView subTitle = contentView.findViewById(R.id.sub_title);
        try {
            JSONObject data = new JSONObject(chatMsg.data);
            data.optString("content");
            data.optString("live_id");
            data.optLong("origin");
            String picUrl = data.optString("pic_url");
            String liveTitle = data.optString("title");

            title.setText(chatMsg.fromnick);
            subTitle.setText(liveTitle);

            if (TextUtils.isEmpty(liveTitle)) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
            }
            VdsAgent.onSetViewVisibility(subTitle,subTitle.getVisibility());

            FrescoImageloader.displayAvatar(avatar, picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentView;
    }
}
