package qsbk.app.model.common.input;

import com.google.gson.annotations.SerializedName;

import qsbk.app.model.common.QbBean;

/**
 * A hot GIF offered in the comment box: its id and its url ("c").
 */
public class HotGifBean extends QbBean {
    private static final long serialVersionUID = 2764501197306620145L;

    public String id;
    @SerializedName(value = "c", alternate = {"url"})
    public String c;
}
