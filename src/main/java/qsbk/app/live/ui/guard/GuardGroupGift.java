/*
 * Gson model of a guard group gift that accepts either full or short JSON keys for each field.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.User;

public class GuardGroupGift {
    @SerializedName(value = "desc", alternate = "de")
    public String desc;

    @SerializedName(value = "sponsors", alternate = "sp")
    public List<User> sponsors;
}
