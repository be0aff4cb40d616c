/*
 * Holds the id, title and description of a push for statistics, and toMap turns them into the
 * parameter map from Statistic.getPushParams. Instances come from the direct constructor, from a
 * QBPushMessage (statistic tag as id), or from the Builder, whose msg() fills the values from a
 * chat message.
 */
package qsbk.app.business.push;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.im.ChatMsg;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.Statistic;

public class PushStat {
	public String id;
	public String title;
	public String desc;

	public PushStat(String id, String title, String desc) {
		this.id = id;
		this.title = title;
		this.desc = desc;
	}


	public PushStat(QBPushMessage pushMessage) {
		this(pushMessage.getStatisticTag(), pushMessage.getTitle(), pushMessage.getDescription());
	}

	public HashMap<String, String> toMap() {
		return Statistic.getPushParams(id, title, desc);
	}

	public static class Builder {
		private String id, title, desc;

		public Builder id(String id) {
			this.id = id;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder desc(String desc) {
			this.desc = desc;
			return this;
		}

		/**
		 * Fields from push_custom are taken first, and only fields still empty are then filled
		 * from the msg.data JSON. For example, with no remark, nickname "Ann" and data
		 * {"title":"hi"}, the title becomes "Ann: hi"; the description uses push_detail or the
		 * message tips, and the id defaults to "unknown". If msg.data fails to parse, the catch
		 * keeps the earlier values, which may include a null id.
		 */
		public Builder msg(ChatMsg msg) {
			if (null != msg.push_custom) {
				this.title = msg.push_custom.title;
				this.id = msg.push_custom.id;
				this.desc = msg.push_custom.subTitle;
			}
			try {
				JSONObject json = new JSONObject(msg.data);
				if (TextUtils.isEmpty(title)) {
					String remark = RemarkManager.getRemark(msg.from);
					String nickName = TextUtils.isEmpty(remark) ? msg.getFromNick() : remark;
					String msgTips = json.optString("title", "发来1条消息");
					this.title = nickName + ": " + msgTips;
				}
				if (TextUtils.isEmpty(desc)) {
					this.desc = json.optString("push_detail", msg.getMsgTips());
				}

				if (TextUtils.isEmpty(id)) {
					id = "unknown";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
		}

		public PushStat build() {
			return new PushStat(id, title, desc);
		}
	}
}
