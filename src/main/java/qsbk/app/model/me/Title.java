/*
 * Describes a title with a label, remark, command code, deep link and icon. It can be parcelled
 * between components and can open its deep link tagged with the source that triggered it. mock
 * builds a sample instance with fixed values.
 */
package qsbk.app.model.me;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import qsbk.app.activity.RedirectActivity;
import qsbk.app.model.common.QbBean;

public class Title extends QbBean implements Parcelable {
    public String cmd_desc;

    public String remark;

    public int cmd;

    public String deeplink;
    public String icon;

    public Title() {
    }

    public Title(String cmd_desc, String deeplink, String icon) {
        this.cmd_desc = cmd_desc;
        this.deeplink = deeplink;
        this.icon = icon;
    }

    public void go(Context context, String source) {
        try {
            RedirectActivity.navigateToActivity(context, Uri.parse(deeplink).buildUpon().appendQueryParameter("from", source).build().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Title mock() {
        return new Title("某某达人", "mqsbk://main", "http://pic.example/week_title.png");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cmd_desc);
        dest.writeString(this.remark);
        dest.writeInt(this.cmd);
        dest.writeString(this.deeplink);
        dest.writeString(this.icon);
    }

    /**
     * Field order must match writeToParcel: cmd_desc, remark, cmd, deeplink, icon.
     */
    protected Title(Parcel in) {
        this.cmd_desc = in.readString();
        this.remark = in.readString();
        this.cmd = in.readInt();
        this.deeplink = in.readString();
        this.icon = in.readString();
    }

    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel source) {
            return new Title(source);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
