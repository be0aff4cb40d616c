/*
 * Encodes a reply target as a compact JSON array, so parse and toString round-trip commentId, uid,
 * userName, commentContent and nickStatus by position; hasImage and comment are not carried.
 */
package qsbk.app.model.qycircle;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 回复消息信息
 */
public class ToReplyInfo implements Serializable{
		public String commentId;
		public String uid;
        public String userName;
        public int nickStatus;
		public String commentContent;
        public boolean hasImage;
        public CircleComment comment;



		/**
		 * Returns null on empty input, on malformed JSON or when fewer than four entries exist;
		 * nickStatus at index 4 is optional and defaults to 0.
		 */
		public static ToReplyInfo parse(String strObj){
			if (TextUtils.isEmpty(strObj)) return null;
			ToReplyInfo info = new ToReplyInfo();
			try {
				JSONArray array = new JSONArray(strObj);
				info.commentId = array.getString(0);
				info.uid = array.getString(1);
                info.userName = array.getString(2);
				info.commentContent = array.getString(3);
				info.nickStatus = array.optInt(4);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return info;
		}

		@Override
		public String toString() {
            JSONArray array = new JSONArray();
            array.put(commentId);
            array.put(uid);
            array.put(userName);
            array.put(commentContent);
            array.put(nickStatus);
            return array.toString();
		}
	}
