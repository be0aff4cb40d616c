/*
 * Serializable holder of eight profile strings, so a Profile can pass through Java serialization.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class Profile implements Serializable {
    public String waist;
    public String bust;
    public String hip;
    public String height;
    public String post;
    public String purpose;
    public String style;
    public String cup;
}
