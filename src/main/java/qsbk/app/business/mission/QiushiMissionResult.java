/*
 * Parses a mission reward from a JSON response, either nested under "qiushi_mission" or at top
 * level, and shows it as a clickable toast with a coin count, text and an optional button. The
 * constructor fills the fields through fromJson, and showUI reads them to build the view.
 * isResponseHasMissionResult lets callers check a response before constructing one. The
 * no-argument constructor and mock supply fixed sample values.
 */
package qsbk.app.business.mission;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.activity.base.ActivityLifecycleController;
import qsbk.app.common.widget.toast.ClickableToast;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.WindowUtils;

public class QiushiMissionResult {

    boolean hasCoin; // 是否有 糗币
    int coinNum; // 获得的糗币
    String desc; // 显示文字
    boolean isAd; // 是否显示广告的文案，如果为True，则在文案内容前插入四个空格
    String btnDesc; // btn 描述
    String btnLink; // deeplink. 点击 btn 的 deeplink

    private final static String SPACE = "    ";

    /**
     * Unwraps the "qiushi_mission" object when present; otherwise the given object itself is read
     * as the mission data.
     */
    public QiushiMissionResult(JSONObject json) {
        if (json != null && json.has("qiushi_mission")) {
            fromJson(json.optJSONObject("qiushi_mission"));
        } else {
            fromJson(json);
        }
    }

    /**
     * Missing keys fall back to the opt defaults of false, 0 or an empty string, while the button
     * fields stay null unless "btn" holds an object.
     */
    public void fromJson(JSONObject json) {
        hasCoin = json.optBoolean("has_coin");
        coinNum = json.optInt("coin_num");
        desc = json.optString("coin_desc");
        isAd = json.optBoolean("is_Ad");
        if (json.has("btn")) {
            JSONObject btnJson = json.optJSONObject("btn");
            if (btnJson != null) {
                btnDesc = btnJson.optString("desc");
                btnLink = btnJson.optString("deeplink");
            }
        }
    }

    public boolean showUI() {
        return showUI(null);
    }

    /**
     * Returns false without showing anything when desc is empty or no live activity is available;
     * a passed activity takes precedence over the current top activity.
     */
    public boolean showUI(Activity activity) {
        if (TextUtils.isEmpty(desc)) return false;

        View view = LayoutInflater.from(QsbkApp.getInstance()).inflate(R.layout.mission_result, null);
        TextView coin = view.findViewById(R.id.coin);
        coin.setText("+" + coinNum);
        TextView content = view.findViewById(R.id.content);
        // 广告文案在前面补空格，其余在后面补空格
        content.setText(isAd ? SPACE + desc : desc + SPACE);

        TextView btn = view.findViewById(R.id.btn);
        // The button is hidden when it has no label, so its deeplink can only be followed when
        // btnDesc is non-empty.
        btn.setVisibility(TextUtils.isEmpty(btnDesc) ? View.GONE : View.VISIBLE);
        btn.setText(btnDesc);
        btn.setOnClickListener(v -> RedirectActivity.navigateToActivity(btnLink));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(UIHelper.dip2px(29));
        drawable.setColor(UIHelper.getColor(R.color.black_80_percent_transparent));
        view.setBackground(drawable);

        if (activity == null) {
            activity = ActivityLifecycleController.INSTANCE.getTopActivity();
        }
        if (activity == null || activity.isFinishing()) return false;

        ClickableToast toast = new ClickableToast(activity);
        toast.setView(view);
        // The vertical offset adds the navigation bar height to 85dp, so the toast stays the same
        // distance above the bar whether or not one is shown.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, UIHelper.dip2px(85) + WindowUtils.getNavigationBarHeight(activity));
        toast.show();

        return true;
    }

    public static boolean isResponseHasMissionResult(JSONObject json) {
        return json != null && json.has("qiushi_mission");
    }

    public static QiushiMissionResult mock() {
        return new QiushiMissionResult();
    }

    public QiushiMissionResult() {
        hasCoin = true;
        coinNum = 1;
        desc = "今日啥啥啥，获得 $糗币$ +100";
        btnDesc = "更多糗币";
        btnLink = "";
    }

}
