/*
 * Gift category with an id, a name and an ordered list of gift ids. Two category ids have named
 * constants.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class GiftCategory implements Serializable {
    public static final long CATEGORY_ID_PRIVILEGE = 3;
    public static final long CATEGORY_ID_BAG = 6;

    public long id;
    public String name;
    public List<Long> order;
}
