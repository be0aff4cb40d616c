/*
 * Shows the outcome of grabbing a red envelope, described by a LiveRobRedEnvelopesResultMessage. A
 * positive coin count shows the amount, plus a button that swaps in a list of grab records.
 * Otherwise a failure panel is shown. The record list is a RefreshRecyclerView whose refresh logic
 * requests the record URL with the envelope id and a page size of 20. It rewrites avatars using
 * config templates and updates the count line on each successful load. The list is fetched only
 * when the record panel opens while it holds no items. ivUp switches back to the amount panel.
 */
package qsbk.app.live.widget.redenvelopes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RedEnvelopesRecordAdapter;
import qsbk.app.live.model.LiveRedEnvelopesRecord;
import qsbk.app.live.model.LiveRedEnvelopesRecordResponse;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

public class RedEnvelopesResultDialog extends BaseDialog {
    private View ivClose;
    private ImageView ivTitle;
    private View llFailed;
    private View llContent;
    private View btnViewOthers;
    private TextView tvDiamond;
    private View ivUp;
    private View llRecord;
    private TextView tvSize;
    private RefreshRecyclerView mRecyclerView;
    /**
     * Source of the coin amount shown and of the envelope id sent with every record request.
     */
    private LiveRobRedEnvelopesResultMessage message;

    public RedEnvelopesResultDialog(Context context, LiveRobRedEnvelopesResultMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    protected float getWidthFactor() {
        return 0;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_red_envelopes_result_dialog;
    }

    @Override
    protected void initView() {
        ivClose = $(R.id.iv_close);
        ivTitle = (ImageView) $(R.id.iv_title);
        ivUp = $(R.id.iv_up);
        llContent = $(R.id.ll_content);
        btnViewOthers = $(R.id.btn_view_others);
        tvDiamond = (TextView) $(R.id.tv_diamond);
        llFailed = $(R.id.ll_failed);
        llRecord = $(R.id.ll_record);
        tvSize = (TextView) $(R.id.tv_size);
        mRecyclerView = (RefreshRecyclerView) $(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        // Applies the red-envelope window animation style to this dialog's window.
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // Zero or negative coins count as a failed grab and hide the amount panel.
        long coin = message.getCoin();
        if(coin>0) {
            llContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
            llFailed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llFailed, View.GONE);
            tvDiamond.setText(String.valueOf(coin));
            // The record list can only be reached from a successful result, because this listener
            // is attached only in the positive-coin branch.
            btnViewOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ivUp.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ivUp, View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(llContent, View.GONE);
                    llRecord.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(llRecord, View.VISIBLE);
                    doGetRedEnvelopesRecord();
                }
            });
        } else {
            llContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llContent, View.GONE);
            llFailed.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llFailed, View.VISIBLE);
        }
        // Reverses the view-others switch: it hides the up arrow and records and shows the amount
        // panel again, leaving loaded records in place.
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ivUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivUp, View.GONE);
                llContent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
                llRecord.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llRecord, View.GONE);
            }
        });
        mRecyclerView.setRefreshTag(RedEnvelopesResultDialog.class.getSimpleName());
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<LiveRedEnvelopesRecord>() {
            @Override
            public List<LiveRedEnvelopesRecord> onSuccess(BaseResponse response) {
                // A response that cannot be parsed into a record response yields null, and the
                // count text is left unchanged.
                LiveRedEnvelopesRecordResponse recordResponse = response.getResponse(new TypeToken<LiveRedEnvelopesRecordResponse>(){});
                if(recordResponse!=null) {
                    List<LiveRedEnvelopesRecord> items = recordResponse.items;
                    Map<String, String> template = ConfigInfoUtil.instance().getTemplate();
                    if (items != null && template != null) {
                        for (int i = 0; i < items.size(); i++) {
                            LiveUser user = items.get(i).user;
                            // Avatars that are not already valid URLs are built from the user's
                            // configured template by substituting the avatar value for each "$".
                            // For example, template "a/$/b" with avatar "x" becomes "a/x/b".
                            // Entries whose template key is unknown keep their avatar as it is.
                            if (template.containsKey(user.template) && user.avatar != null && !UrlConstants.isValidUrl(user.avatar)) {
                                user.avatar = template.get(user.template).replace("$", user.avatar);
                            }
                        }
                    }
                    // A missing info block shows 0 for both the folded count and the total.
                    int folds = recordResponse.info!=null?recordResponse.info.foldCount:0;
                    int size = recordResponse.info!=null?recordResponse.info.count:0;
                    // Updates the summary line as a side effect of parsing, so it reflects the
                    // latest page loaded.
                    tvSize.setText(AppUtils.getString(R.string.live_red_envelopes_size, String.valueOf(folds), String.valueOf(size)));
                    return items;
                }
                return null;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<LiveRedEnvelopesRecord> elements) {
                return new RedEnvelopesRecordAdapter(getContext(), elements);
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_RED_ENVELOPES_RECORD;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(message.getRedEnvelopesId()));
                // Asks the server for 20 records per request.
                params.put("count", "20");
                return params;
            }

            @Override
            public void onSolutionClick() {
                // Tapping the network-error hint opens the network-unavailable help screen.
                NetworkUnavailableTipActivity.launch(getContext());
            }
        });
    }

    /**
     * Loading only when the list is empty keeps repeated toggles between the panels from
     * re-fetching records already shown.
     */
    private void doGetRedEnvelopesRecord() {
        if(mRecyclerView.getItems().isEmpty()) {
            mRecyclerView.forceRefresh();
        }
    }
}
