package qsbk.app.model.common.input;

import com.google.gson.annotations.SerializedName;

import qsbk.app.model.common.QbBean;

/**
 * A hot phrase offered in the comment box: its id and its text ("c").
 */
public class WordBean extends QbBean {
    private static final long serialVersionUID = -514890023619720417L;

    public String id;
    @SerializedName(value = "c", alternate = {"word"})
    public String c;
}
