/*
 * Serializable widget decoration whose url is read from the JSON key p, alongside s, t, id and a
 * selected flag.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 各种挂件的修饰数据
 */

public class LiveWidgetData implements Serializable {

    @SerializedName("p")
    public String url;
    public int s;
    public String t;
    public int id;
    public boolean selected;
}
