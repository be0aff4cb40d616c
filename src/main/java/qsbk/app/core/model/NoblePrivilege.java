/*
 * Plain data holder for one privilege: its id, label, icon strings and frames keyed by long id.
 */
package qsbk.app.core.model;

import java.util.Map;

public class NoblePrivilege {
    public long id;
    public String label;
    public String dark_icon;
    public String light_icon;
    public String icon;
    public Map<Long, NoblePrivilegeFrame> frame;
}
