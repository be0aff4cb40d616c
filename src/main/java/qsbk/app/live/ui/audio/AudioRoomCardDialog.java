/*
 * Info card for an audio room. It shows the cover, title and room id, a horizontal list of hosts,
 * and a follow button for the room's author. initView binds the views, and initData wires them and
 * calls loadData. loadData fetches the host list plus the current title and cover, and it
 * overwrites the values held in mLive. Users with permission also get buttons that hand off to
 * AudioRoomActivity to edit the caption or pick a new cover. Following is optimistic:
 * requestFollow flips is_follow and redraws at once, and onFailed flips it back.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioRoomCardDialog extends BaseDialog {

    private long mRoomId;
    private String mAudioRoomId;
    private CommonVideo mLive;
    /**
     * Decides whether the caption and cover editing buttons are shown in initData.
     */
    private boolean mHasPermission;

    private SimpleDraweeView ivAvatar;
    private TextView tvAudioRoomTitle;
    private TextView tvAudioRoomId;
    private TextView tvAudioRoomChange;
    private TextView tvAudioRoomModify;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AudioRoomCardAdapter mAdapter;
    /**
     * Backing list shared with AudioRoomCardAdapter. loadData changes it in place and notifies the
     * adapter, so the adapter only sees updates as long as this same list object is kept.
     */
    private ArrayList<LiveAdmin> mItems = new ArrayList<>();

    public AudioRoomCardDialog(Context context, long roomId, String audioRoomId, CommonVideo live, boolean hasPermission) {
        super(context);
        mRoomId = roomId;
        mAudioRoomId = audioRoomId;
        mLive = live;
        mHasPermission = hasPermission;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_card;
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_audio_room_avatar);
        tvAudioRoomChange = findViewById(R.id.tv_audio_room_change);
        tvAudioRoomTitle = findViewById(R.id.tv_audio_room_title);
        tvAudioRoomId = findViewById(R.id.tv_audio_room_id);
        tvAudioRoomModify = findViewById(R.id.tv_audio_room_modify);
        mRecyclerView = findViewById(R.id.recyclerview);
        mActionLL = findViewById(R.id.action_shadow);
        mActionTv = findViewById(R.id.btn_action);
        mActionIcon = findViewById(R.id.icon_action);
        action_lin = findViewById(R.id.action_lin);
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // getBaseContext is cast to BaseActivity, so the dialog must be shown over one or this
        // line throws ClassCastException.
        mAdapter = new AudioRoomCardAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);

        ivAvatar.setImageURI(mLive.getThumbUrl());
        tvAudioRoomTitle.setText(mLive.getContent());
        // The room id is appended after the audio_room string and a space. For example, id "123"
        // gives that string followed by " 123".
        tvAudioRoomId.setText(String.format(Locale.getDefault(), AppUtils.getString(R.string.audio_room) + " %s", mAudioRoomId));
        tvAudioRoomId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                AppUtils.copyToClipboard(AppUtils.getInstance().getAppContext(), mAudioRoomId, R.string.nick_id_copy_success);
                return false;
            }
        });

        // The card first shows the values passed in, and loadData replaces the title and cover
        // when its response arrives. updateFollowUI sets the button from the author's follow state
        // as it is now.
        loadData();
        updateFollowUI();

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getContext(), BrowseLargeImageActivity.class);
                intent.putExtra("url", mLive.getThumbUrl());
                getBaseContext().startActivity(intent);
                dismiss();
            }
        });

        // The title is shifted 33 dp only when the edit buttons are shown.
        if (mHasPermission) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAudioRoomTitle.getLayoutParams();
            lp.leftMargin = WindowUtils.dp2Px(33);

            tvAudioRoomModify.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioRoomModify, View.VISIBLE);
            tvAudioRoomModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Each edit action works only inside AudioRoomActivity, and the dialog closes
                    // only after handing off.
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getBaseContext()).requestChangeCaption();
                        dismiss();
                    }
                }
            });

            tvAudioRoomChange.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioRoomChange, View.VISIBLE);
            tvAudioRoomChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getBaseContext()).toSelectPic();
                        dismiss();
                    }
                }
            });
        } else {
            tvAudioRoomModify.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAudioRoomModify, View.GONE);
            tvAudioRoomChange.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAudioRoomChange, View.GONE);
        }

        mActionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                requestFollow();
            }
        });
    }

    /**
     * Requests the host list for mRoomId. A missing or empty list becomes one blank LiveAdmin, so
     * the adapter shows a single placeholder avatar instead of an empty row.
     */
    public void loadData() {
        NetRequest.getInstance().get(UrlConstants.LIVE_EMCEE_LIST, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<LiveAdmin> emcees = response.getListResponse("e", new TypeToken<List<LiveAdmin>>() {
                });
                mItems.clear();
                if (emcees == null || emcees.isEmpty()) {
                    mItems.add(new LiveAdmin());
                } else {
                    mItems.addAll(emcees);
                }
                mAdapter.notifyDataSetChanged();

                // The content from the response replaces the local title, both in mLive and on
                // screen.
                mLive.content = response.getSimpleDataStr("content");
                tvAudioRoomTitle.setText(mLive.getContent());

                // The new cover's path is kept and the query string of the old thumbnail is
                // reused. For example, old "a.jpg?w=100" with cover "b.jpg?x=1" becomes
                // "b.jpg?w=100". A URL ending in "?" gives an empty ori[1].
                if (!TextUtils.isEmpty(mLive.thumbnail_url) && mLive.thumbnail_url.contains("?")) {
                    String[] ori = mLive.thumbnail_url.split("\\?", -1);
                    // Only the path part of the new cover is used, and its own query string is
                    // dropped.
                    String[] newImg = response.getSimpleDataStr("cover").split("\\?");
                    mLive.thumbnail_url = newImg[0] + "?" + ori[1];
                } else {
                    // When the old thumbnail has no query string, the cover is used exactly as
                    // returned.
                    mLive.thumbnail_url = response.getSimpleDataStr("cover");
                }
                ivAvatar.setImageURI(mLive.getThumbUrl());
            }
        });
    }

    public ShadowContainer mActionLL;
    public TextView mActionTv;
    public ImageView mActionIcon;
    public LinearLayout action_lin;

    /**
     * The follow icon shows only while the user is not following. The label, the background and
     * the shadow tint also switch between the two states.
     */
    public void updateFollowUI() {
        if (mLive.author.isFollow()) {
            mActionTv.setText(AppUtils.getString(R.string.user_has_followed));
            mActionLL.setShadowColor(0x33B2B2B2);
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg_followed);
            mActionIcon.setVisibility(View.GONE);
        } else {
            mActionTv.setText(AppUtils.getString(R.string.user_follow));
            mActionIcon.setVisibility(View.VISIBLE);
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg);
            mActionLL.setShadowColor(0x33FD35E2);
        }
    }

    /**
     * The endpoint is chosen from the state before the toggle. The state is then flipped and
     * redrawn at once, before the request completes.
     */
    private void requestFollow() {
        final String url;
        if (mLive.author.isFollow()) {
            url = UrlConstants.USER_UNFOLLOW_NEW;
        } else {
            url = UrlConstants.USER_FOLLOW_NEW;
        }

        mLive.author.is_follow = !mLive.author.is_follow;
        updateFollowUI();

        String finalUrl = url;
        NetRequest.getInstance().post(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Comparing against the chosen url makes a follow send f_source and f_uid, and an
                // unfollow send unf_source and unf_uid.
                if (finalUrl.equals(UrlConstants.USER_FOLLOW_NEW)) {
                    params.put("f_source", "" + mLive.author.getOrigin());
                    params.put("f_uid", "" + mLive.author.getOriginId());
                } else {
                    params.put("unf_source", "" + mLive.author.getOrigin());
                    params.put("unf_uid", "" + mLive.author.getOriginId());
                }

                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // followed_count goes up by one when isFollow is true and down by one otherwise.
                // The author is then passed to AudioRoomActivity when that is the host.
                if (mLive.author.isFollow()) {
                    mLive.author.followed_count++;
                } else {
                    mLive.author.followed_count--;
                }

                if (getBaseContext() instanceof AudioRoomActivity) {
                    ((AudioRoomActivity) getBaseContext()).onFollowAnchorSuccess(mLive.author);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure is_follow is flipped back and the button is redrawn, undoing the
                // optimistic change. followed_count was never changed, so it needs no rollback.
                mLive.author.is_follow = !mLive.author.is_follow;
                updateFollowUI();
            }
        });
    }
}
