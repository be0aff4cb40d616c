/*
 * Holds one frame's title, des and pic strings as public fields.
 */
package qsbk.app.core.model;

public class NoblePrivilegeFrame {
    public String title;
    public String des;
    public String pic;
}
