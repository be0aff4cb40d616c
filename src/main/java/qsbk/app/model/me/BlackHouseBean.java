/*
 * Plain data holder with a message, user id, creation time, deadline string and user info.
 */
package qsbk.app.model.me;

import qsbk.app.model.common.QbBean;

public class BlackHouseBean extends QbBean {
	public String content;
	public int user_id;
	public String created_at;
	public String limit_deadline;
	public BaseUserInfo user;
}
