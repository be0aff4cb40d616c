/*
 * Gson-mapped red envelope item; coin and size parse from either their full or one-letter JSON
 * key.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

public class RedEnvelopes {

    @SerializedName(value = "coin", alternate = "c")
    public long coin;

    @SerializedName(value = "size", alternate = "s")
    public long size;

    public long id;
}
