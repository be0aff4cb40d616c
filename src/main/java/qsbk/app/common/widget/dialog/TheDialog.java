/*
 * Shows a centered dialog whose image is picked by a type code and whose text comes from a JSON
 * string in shared preferences. setContent may run before the views exist; it then only records
 * the type, and initView, run from BaseDialog's init, marks the views ready and replays it. The
 * preference key depends on the type, the JSON's pop_desc becomes the text, and the go button only
 * dismisses the dialog.
 */
package qsbk.app.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.common.widget.dialog.base.BaseDialog;
import qsbk.app.utils.SharePreferenceUtils;

public class TheDialog extends BaseDialog {
    /**
     * Type codes accepted by setContent: UP, ORIGINAL and RECOMMEND each pick a different flower
     * image; other values leave the image as it was.
     */
    private static final int UP = 0;
    private static final int ORIGINAL = 1;

    private static final int RECOMMEND = 2;
    private ImageView ImageContent;//图片
    private TextView tvContnt;//文本内容
    private Button btnGoFind;
    private boolean hasInit = false;
    private String content = "";
    private int type = ORIGINAL;

    public TheDialog(Context context) {
        super(context);
    }

    public void setContent(int type) {
        this.content = content;
        this.type = type;
        if (!hasInit) {
            return;
        }
        switch (type) {
            case UP:
                ImageContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.prefer_flower));
                break;
            case ORIGINAL:
                ImageContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.promote_flower));
                break;
            case RECOMMEND:
                ImageContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.recommend_flower));
                break;
        }
        // This text is replaced by pop_desc in setData when the preference parses.
        tvContnt.setText(content);
        setData();
    }


    @Override
    protected void initView() {
        ImageContent = $(R.id.dialog_notify_id);
        tvContnt = $(R.id.tv_notify_content_id);
        btnGoFind = $(R.id.btn_go_find_id);
        // Set before replaying setContent so that call gets past its guard and fills the views.
        hasInit = true;
        setContent(type);
    }

    @Override
    protected void initData() {
    }


    private void setData() {
        // Only ORIGINAL and UP map to a preference key; for RECOMMEND or other types no preference
        // is read.
        String sharePreValue = "";
        if (type == ORIGINAL) {
            sharePreValue = SharePreferenceUtils.getSharePreferencesValue("_show_flower_desc");
        } else if (type == UP) {
            sharePreValue = SharePreferenceUtils.getSharePreferencesValue("_show_prefer_desc");
        }
        try {
            JSONObject jsonObject = new JSONObject(sharePreValue);
            String tribeID = jsonObject.optString("tribe_id");
            String popDesc = jsonObject.optString("pop_desc");
            String buttonDesc = jsonObject.optString("button_desc");
            tvContnt.setText(popDesc);
            btnGoFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                }
            });
        } catch (JSONException e) {
            // If the value is not valid JSON, the text and the button keep what they had, so the
            // go button may have no click handler.
            e.printStackTrace();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.the_dialog_layout;
    }

    @Override
    protected float getWidthFactor() {
        return .85f;
    }

    @Override
    protected float getHeightFactor() {
        return .73f;
    }

    @Override
    protected float getDimAmount() {
        return .8f;
    }
}
