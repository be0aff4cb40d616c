/*
 * Checks the typed group name, posts the name and introduction to the create-group URL and, on
 * success, opens the new group's card built from the response's data object, then closes this
 * screen. A failure shows the server's message, or a network-error text when that message is
 * empty.
 */
package qsbk.app.im.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * Creates a group from a name (1 to 12 characters) and an introduction, then opens its card.
 */
public class CreateNewGroupActivity extends BaseActionBarActivity {

    private static final int MAX_NAME_LENGTH = 12;

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_create_group);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        final EditText name = findViewById(R.id.create_group_name);
        final EditText intro = findViewById(R.id.create_group_intro);
        findViewById(R.id.create_group_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupName = name.getText().toString().trim();
                // Length is checked after trimming, so a name made only of spaces counts as empty;
                // 12 characters pass and 13 are rejected. The introduction is not checked.
                if (groupName.length() == 0 || groupName.length() > MAX_NAME_LENGTH) {
                    ToastAndDialog.makeNegativeToast(CreateNewGroupActivity.this, getString(R.string.im_group_name_invalid)).show();
                    return;
                }
                create(groupName, intro.getText().toString().trim());
            }
        });
    }

    private void create(String name, String intro) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("intro", intro);
        SimpleHttpTask task = new SimpleHttpTask(Constants.URL_CREATE_GROUP, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // optJSONObject yields null when data is missing or is not an object, and that
                // null is what GroupInfo receives.
                GroupInfo group = new GroupInfo(response.optJSONObject("data"));
                GroupInfoActivity.launch(CreateNewGroupActivity.this, group);
                // Closing after the launch means back from the card skips this form.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // An empty server message falls back to the generic network-error text.
                ToastAndDialog.makeNegativeToast(CreateNewGroupActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.network_not_connected) : msg).show();
            }
        });
        task.setMapParams(params);
        task.execute();
    }
}
