/*
 * Lets a user edit a group's introduction and send the new text to the server. The group id, name
 * and current introduction come from the launching intent, and the current introduction is put
 * into the editor. init wires the cancel and save buttons. Saving trims the text, checks its
 * length, requires a logged-in user and asks for confirmation in a two-item dialog before posting
 * the description. After success or failure, the group info screen is reopened and this one is
 * finished.
 */
package qsbk.app.im.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class GroupIntroduceActivity extends BaseActionBarActivity {

    Intent intent;
    /**
     * Read from the intent extra and 0 when absent; used both to format the request URL and as the
     * tid parameter.
     */
    int groupId;
    String groupName;
    String descreption;
    EditText contentView;

    protected RelativeLayout mCancel;
    protected RelativeLayout mSure;

    /**
     * The trimmed text must be longer than MIN and no longer than MAX, so 1 to 250 characters
     * pass; 251 is rejected with a message quoting both the limit and the entered count.
     */
    private final static int MIN_CONTENT_LENGTH = 0;
    private final static int MAX_CONTENT_LENGTH = 250;

    @Override
    protected void setThemeOnCreate() {
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        groupId = intent.getIntExtra("groupId", 0);
        descreption = intent.getStringExtra("groupIntro");
        groupName = intent.getStringExtra("groupName");
        contentView.setText(descreption);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // initWidget must run first, because initView attaches listeners to mCancel and mSure,
        // which would otherwise still be null.
        initWidget();
        initView();
    }

    private void initView() {
        contentView = findViewById(R.id.group_introduce_info);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Trimming makes whitespace-only input count as empty, so it fails the minimum
                // check below.
                final String content = contentView.getText().toString().trim();
                if (content.length() <= MIN_CONTENT_LENGTH ) {
                    ToastAndDialog.makeNegativeToast(GroupIntroduceActivity.this, "简介不能为空!",Toast.LENGTH_LONG).show();
                    return;
                }
                if (content.length() > MAX_CONTENT_LENGTH) {
                    ToastAndDialog.makeNegativeToast(GroupIntroduceActivity.this, String.format("简介最多能输入%s个字，您已输入%s个字!", MAX_CONTENT_LENGTH, content.length()),Toast.LENGTH_LONG).show();
                    return;
                }

                // When no user is logged in, the click is dropped with no message.
                if (!QsbkApp.isUserLogin()) {
                    return;
                }
                // The choices are shown as list items rather than buttons; which is the tapped
                // index, so only index 0 sends the request and any other choice just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupIntroduceActivity.this).setItems(new String[]{"确认修改简介?", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (which == 0) {
                            // Both callbacks end the same way, reopening group info and finishing,
                            // so the user leaves this screen whether or not the save worked. The
                            // toasts use the application context because this activity is being
                            // finished.
                            SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.URL_MOTIFY_GROUP_INFO, groupId), new SimpleCallBack() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    dialog.dismiss();
                                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "修改简介成功！", Toast.LENGTH_SHORT).show();
                                    GroupInfoActivity.launch(GroupIntroduceActivity.this, groupId, groupName, false);
                                    finish();
                                }

                                @Override
                                public void onFailure(int errorCode, String error) {
                                    dialog.dismiss();
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "修改简介失败,请重试！", Toast.LENGTH_SHORT).show();
                                    GroupInfoActivity.launch(GroupIntroduceActivity.this, groupId, groupName, false);
                                    finish();
                                }
                            });
                            // The body repeats the group id as a string under tid, next to the
                            // trimmed description.
                            Map<String, Object> params = new HashMap<>();
                            params.put("tid", String.valueOf(groupId));
                            params.put("description", content);
                            task.setMapParams(params);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }else{
                            dialog.dismiss();
                        }
                    }
                });
                VdsAgent.showAlertDialogBuilder(builder, builder.show());
            }
        });
        // Focus goes to the editor so typing can start at once.
        contentView.setFocusable(true);
        contentView.requestFocus();

    }
    
    protected void initWidget() {
        mCancel = findViewById(R.id.cancel);
        mSure = findViewById(R.id.sure);
        // If the label view is missing or is not a TextView, the exception is printed and the
        // label keeps its layout text.
        try {
            ((TextView) findViewById(R.id.id_sure_txt)).setText("保存");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewId() {
        // This layout must hold the editor and the cancel, save and label views looked up by id
        // above.
        return R.layout.activity_group_introduce;
    }

    @Override
    protected String getCustomTitle() {
        return null;
    }
}
