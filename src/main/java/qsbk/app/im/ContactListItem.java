package qsbk.app.im;

/**
 * The other side of a chat screen: a user or a group (id with ChatMsg.GROUP_PREFIX).
 */
public class ContactListItem {
    public String id;
    public String name;
    public String icon;

    public ContactListItem(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public boolean isGroup() {
        return id != null && id.startsWith(ChatMsg.GROUP_PREFIX);
    }
}
