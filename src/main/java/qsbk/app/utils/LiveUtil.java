package qsbk.app.utils;

import qsbk.app.core.model.User;
import qsbk.app.model.me.UserInfo;

public class LiveUtil {

    /** This app's users have origin 1 on the live platform; their id there is the app's user id. */
    public static final long ORIGIN_QIUBAI = 1;

    public static User convert2User(UserInfo info) {
        User user = new User();
        user.origin = ORIGIN_QIUBAI;
        try {
            user.origin_id = Long.parseLong(info.userId);
        } catch (NumberFormatException e) {
            user.origin_id = 0;
        }
        user.name = info.userName;
        // The ID the live screens show is the user's own id.
        user.nick_id = info.userId;
        user.headurl = QbImageHelper.absoluteUrlOfMediumUserIcon(info.userIcon, info.userId);
        user.gender = info.gender;
        user.age = info.age;
        user.astrology = info.astrology;
        user.level = info.level;
        return user;
    }
}
