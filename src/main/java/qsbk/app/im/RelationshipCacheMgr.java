package qsbk.app.im;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.model.common.Relationship;

/**
 * The logged-in user's relationship to other users as last seen, kept per logged-in user.
 */
public class RelationshipCacheMgr {

    private static final Map<String, RelationshipCacheMgr> sInstances = new HashMap<>();

    private final Map<String, Relationship> mRelationships = new HashMap<>();

    public static synchronized RelationshipCacheMgr getInstance(String loginUserId) {
        RelationshipCacheMgr mgr = sInstances.get(loginUserId);
        if (mgr == null) {
            mgr = new RelationshipCacheMgr();
            sInstances.put(loginUserId, mgr);
        }
        return mgr;
    }

    /**
     * @return null when the relationship to userId is not known yet
     */
    public synchronized Relationship getRelationship(String userId) {
        return mRelationships.get(userId);
    }

    public synchronized void putRelationship(String userId, Relationship relationship) {
        if (relationship == null) {
            mRelationships.remove(userId);
        } else {
            mRelationships.put(userId, relationship);
        }
    }
}
