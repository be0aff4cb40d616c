package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The fan club (family) a user belongs to.
 */
public class FamilyInfo implements Serializable {
    public long fi; // family id
    public String fn; // family name
    public String fb; // family badge
    public int fl; // level in the family

    public long getFamilyId() {
        return fi;
    }

    public String getFamilyName() {
        return fn;
    }

    public String getFamilyBadge() {
        return fb;
    }
}
