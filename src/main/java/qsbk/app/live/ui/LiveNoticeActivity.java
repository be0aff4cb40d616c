/*
 * Shows a live room's notice and lets the user edit it, in one of two modes chosen by the "type"
 * extra. In caption (title) mode the editable field opens at once with the keyboard up. In intro
 * mode a read-only, scrollable text is shown first, and the confirm button turns it into the
 * editor. launch packs the extras, and initView wires the views together with background-tap and
 * keyboard handling; initData then reads the extras and configures the chosen mode. change posts
 * the new text and returns it under "content" with RESULT_OK; close, a background tap with the
 * keyboard hidden, or unchanged text returns RESULT_CANCELED. The keyboard listener keeps isHide
 * current and slides the header up by half the keyboard height.
 */
package qsbk.app.live.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class LiveNoticeActivity extends BaseActivity {
    public static final int TYPE_INTRO = 0;
    public static final int TYPE_CAPTION = 1;
    /**
     * Defaults to TYPE_CAPTION when the extra is absent.
     */
    public int type;
    /**
     * The text the screen opened with; change compares against it to skip a request when nothing
     * was edited.
     */
    public String contentStr;
    public EditText content;
    public ConstraintLayout root;
    public LinearLayout head;
    public TextView title;
    public TextView confirm;
    /**
     * Read-only counterpart of content; only one of the two is visible at a time.
     */
    public TextView contentTv;
    public FrameLayout frameLayout;
    public ImageView close;
    public String caption;
    /**
     * -1 when the caller passed no room id; it is still sent as "-1" in the request.
     */
    public long room_id;
    protected KeyBoardUtils mKeyboardUtils;
    /**
     * True while the soft keyboard is hidden. A background tap then closes the screen; while the
     * keyboard is shown, the same tap only hides it.
     */
    protected boolean isHide;
    public boolean showConfirm =true;
    /**
     * With an Activity context the result comes back through onActivityResult with requestCode and
     * the open animation is suppressed; any other context needs NEW_TASK and gets no result.
     */
    public static void launch(Context context,long roomId,String content,String caption,int type,boolean showConfirm,int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(context,LiveNoticeActivity.class);
        intent.putExtra("room_id",roomId);
        intent.putExtra("content",content);
        intent.putExtra("caption",caption);
        intent.putExtra("type",type);
        intent.putExtra("showConfirm",showConfirm);
        if(context instanceof Activity)
        {
            ((Activity) context).startActivityForResult(intent,requestCode);
            ((Activity) context).overridePendingTransition(0,0);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_notice;
    }

    @Override
    protected void initView() {
        root = findViewById(R.id.root);
        head = findViewById(R.id.head);
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        content =  findViewById(R.id.content);
        contentTv =  findViewById(R.id.content_tv);
        frameLayout = findViewById(R.id.frame);
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // Touches reach this listener only when no child consumed them, and the coordinates are
        // raw screen positions checked against contentTv's on-screen bounds.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // Returning false for a press inside contentTv gives up the gesture, so
                        // its UP never comes here; tapping the text neither hides the keyboard nor
                        // closes the screen.
                        return !isTouchPointInView(contentTv, x, y);
                    // A first outside tap with the keyboard up only hides it; the next one, with
                    // isHide now true, cancels and closes.
                    case MotionEvent.ACTION_UP:{
                        if(!isHide)
                        {
                            KeyBoardUtils.hideSoftInput(LiveNoticeActivity.this);
                        }else {
                            LiveNoticeActivity.this.setResult(RESULT_CANCELED);
                            LiveNoticeActivity.this.finish();
                        }

                    }
                }
                return true;
            }
        });
        mKeyboardUtils = KeyBoardUtils.build();
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int softBoardHeight, boolean isHidden) {
                // isHide is set before the animation so that the next background tap already sees
                // the new keyboard state.
                isHide = isHidden;
                startUpOrDownAnim(!isHidden,softBoardHeight);
            }

            @Override
            public void onNavigationBarChanged(int navigationBarHeight) {

            }
        });
    }
    /**
     * Edges are inclusive and size comes from the measured width and height, e.g. a 50x30 view at
     * (100,200) accepts x 100 to 150 and y 200 to 230.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }
    /**
     * Going up moves the header from 0 to minus half the keyboard height using integer division,
     * so an 801 px keyboard gives -400. Going down returns it from wherever it is to 0, so an
     * interrupted rise still lands at rest.
     */
    public void startUpOrDownAnim(boolean isUp, int translationY) {
        ObjectAnimator animator = null;
        if (isUp) {
            animator = ObjectAnimator.ofFloat(
                    head, View.TRANSLATION_Y, 0f, -translationY/2);
        } else if (!isUp) {
            animator = ObjectAnimator.ofFloat(
                    head, View.TRANSLATION_Y,
                    head.getTranslationY(), 0);
        }
        if (animator != null) {
            // The rise takes 200 ms and the return 100 ms.
            animator.setDuration(isUp ? 200 : 100);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Relayout after the move so the header's position is settled once the
                    // animation ends.
                    head.requestLayout();
                }
            });
            animator.start();
        }
    }
    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type",TYPE_CAPTION);
        contentStr = getIntent().getStringExtra("content");
        showConfirm = getIntent().getBooleanExtra("showConfirm",true);
        caption = getIntent().getStringExtra("caption");
        room_id = getIntent().getLongExtra("room_id",-1);
        if(showConfirm)
        {
            confirm.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirm, View.VISIBLE);
        }
        else{
            confirm.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(confirm, View.GONE);
            // The placeholder text applies only when the confirm button is hidden and no content
            // was passed; it shows the caption inside the welcome string if there is one,
            // otherwise the empty-notice text.
            if(TextUtils.isEmpty(contentStr)){
                if(!TextUtils.isEmpty(caption))
                {
                    content.setText(getString(R.string.live_notice_welcome,caption));
                    contentTv.setText(getString(R.string.live_notice_welcome,caption));
                }else {
                    content.setText(R.string.live_notice_empty);
                    contentTv.setText(R.string.live_notice_empty);
                }

            }
        }
        // Passed-in content always wins over any placeholder set above.
        if(!TextUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
            contentTv.setText(contentStr);
        }
        if(type==TYPE_CAPTION) {
            // Caption mode forces the keyboard visible and pans the window instead of resizing it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.bottomMargin=WindowUtils.dp2Px(25);
            params.topMargin=WindowUtils.dp2Px(18);
            frameLayout.setLayoutParams(params);
            contentTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(contentTv, View.GONE);
            content.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(content, View.VISIBLE);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) confirm.getLayoutParams();
            params1.bottomMargin=WindowUtils.dp2Px(20);
            confirm.setLayoutParams(params1);
            title.setText(R.string.live_notice_change_title);
            confirm.setText(R.string.live_start_complete);
            content.setHint(R.string.live_notice_edit_title);
            content.requestFocus();
            // Puts the cursor after any existing text.
            content.setSelection(content.getText().length());
            // Captions are capped at 64 characters, with the too-long message shown by the filter.
            InputFilter[] filters = { new TextLengthFilter(64, R.string.comment_too_long) };
            content.setFilters(filters);
            KeyBoardUtils.showSoftInput(LiveNoticeActivity.this);
            // Set directly because the keyboard was just requested; the keyboard listener corrects
            // it once the real state changes.
            isHide = false;
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    change(content.getText().toString());
                }
            });
        }
        else if(type==TYPE_INTRO) {
            // Intro mode starts read-only: keyboard hidden, the scrollable TextView shown, and the
            // EditText hidden and disabled until confirm is pressed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            confirm.setText(R.string.live_notice_edit);
            title.setText(R.string.live_notice_title);
            KeyBoardUtils.hideSoftInput(LiveNoticeActivity.this);
            isHide = true;
            contentTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(contentTv, View.VISIBLE);
            contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(content, View.GONE);
            content.setEnabled(false);
            // The intro editor accepts at most 300 characters.
            InputFilter[] filters = { new InputFilter.LengthFilter(300) };
            content.setFilters(filters);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The swap to edit mode is posted so that it runs after the current click has
                    // been handled.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            contentTv.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(contentTv, View.GONE);
                            content.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(content, View.VISIBLE);
                            content.setEnabled(true);
                            content.requestFocus();
                            content.setSelection(content.getText().length());
                            KeyBoardUtils.showSoftInput(LiveNoticeActivity.this);
                            confirm.setText(R.string.live_start_complete);
                            // The button's listener is replaced, so its second press submits the
                            // text instead of entering edit mode again.
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    change(content.getText().toString());
                                }
                            });
                        }
                    });

                }
            });
        }
    }
    /**
     * An empty caption is rejected with a toast, while an empty intro is allowed. Text equal to
     * the original closes with RESULT_CANCELED without any request. TextUtils.equals treats a null
     * original and an empty field as different, so that case is still posted.
     */
    public void change(final String title)
    {
        if(TextUtils.isEmpty(title)&&type==TYPE_CAPTION)
        {
            ToastUtil.Short(R.string.live_notice_title_not_empty);
            return;
        }
        if(TextUtils.equals(contentStr,title))
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        NetRequest.getInstance().post(UrlConstants.CHANGE_LIVE_NOTICE, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                // On success the keyboard is hidden before finishing, and the new text goes back
                // to the caller under "content".
                KeyBoardUtils.hideSoftInput(LiveNoticeActivity.this);
                ToastUtil.Short(R.string.live_notice_change_success);
                Intent intent = new Intent();
                intent.putExtra("content",title);
                LiveNoticeActivity.this.setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // On failure only the server's message is shown, and the screen stays open so the
                // user can retry.
                ToastUtil.Short(errMsg);
            }


            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The server tells the two modes apart by "title" or "intro", but the text is sent
                // under the "intro" key in both.
                map.put("type",type==TYPE_CAPTION?"title":"intro");
                map.put("intro",title);
                map.put("room_id",""+room_id);
                return map;
            }
        });
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void finish() {
        // Closes with no animation, matching the suppressed transition in launch.
        super.finish();
        overridePendingTransition(0,0);
    }


}
