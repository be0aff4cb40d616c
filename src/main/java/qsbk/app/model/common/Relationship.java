/*
 * Names how the current user relates to another, converting to and from the lower-case constant
 * name that serialize writes, and announces changes inside the app.
 */
package qsbk.app.model.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.Locale;

import qsbk.app.QsbkApp;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.utils.json.GsonTypeInterface;

/**
 * Relation of the logged-in user to another user; the server sends the lower-case constant name.
 */
public enum Relationship implements GsonTypeInterface<Relationship> {
    NO_REL, NO_REL_CHATED, FAN, FOLLOW_UNREPLIED, FOLLOW_REPLIED, FRIEND, BLACK, MYSELF;

    public static final String ACTION_RELATION_CHANGED = "QIU_YOU_RELATION_CHANGED";

    public String getRelationship() {
        return name().toLowerCase(Locale.US);
    }

    /**
     * Input is trimmed and compared ignoring case, so " Friend " gives FRIEND; null, empty or
     * unknown text gives NO_REL.
     */
    public static Relationship getRelationShipFromStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (Relationship r : values()) {
                if (r.name().equalsIgnoreCase(str.trim())) {
                    return r;
                }
            }
        }
        return NO_REL;
    }

    /**
     * The new relation is handed to RelationshipUtil first and then sent as a local broadcast
     * under ACTION_RELATION_CHANGED, with the user id, the enum itself as a serializable extra,
     * and the caller's from string.
     */
    public static void sendBroadcastOfRelationShipChange(Relationship relationship, String userId, String from) {
        Intent intent = new Intent(ACTION_RELATION_CHANGED);
        intent.putExtra("userId", userId);
        intent.putExtra("relationship", relationship);
        intent.putExtra("from", from);
        RelationshipUtil.putRelationship(userId, relationship);
        LocalBroadcastManager.getInstance(QsbkApp.mContext).sendBroadcast(intent);
    }

    @Override
    public String serialize() {
        return getRelationship();
    }

    @Override
    public Relationship deserialize(String input) {
        return getRelationShipFromStr(input);
    }
}
