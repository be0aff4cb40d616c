/*
 * Handles balance checks and pay prompts for a live room, and turns three kinds of incoming live
 * messages into promotional dialogs. filterMessage sends each message by its type to a dialog
 * builder and reports whether it was consumed. The discount dialog waits until its background
 * image is prefetched. The special gift dialog may first download, MD5-check and unzip an image
 * archive. The bind-phone gift dialog waits until its gift id appears in the gift config and is
 * replayed from onGiftConfigUpdated. The shown dialogs and the latest download are kept in fields
 * so dismissDialog and detachActivity can close or detach them.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.CompressUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.DownloadTask;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveNewerBindPhoneGiftMessage;
import qsbk.app.live.model.LiveNewerDiscountMessage;
import qsbk.app.live.model.LiveNewerSpecialGiftMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity;
import qsbk.app.live.utils.Utils;
import qsbk.app.live.widget.DiscountDialog;
import qsbk.app.live.widget.NewerBindPhoneGiftDialog;
import qsbk.app.live.widget.NewerSpecialGiftDialog;

public class PayPresenter extends BasePresenter {
    /**
     * Request code passed when opening the payment screen, so the hosting activity can tell that
     * result apart from others in onActivityResult.
     */
    public static final int REQUEST_CODE_PAY_ACTIVITY = 30001;
    /**
     * Request code for the special gift pay screen, which is started from the special gift
     * dialog's click.
     */
    public static final int REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY = 30002;

    /**
     * Kept so that dismissDialog can close it and the special gift dialog can dismiss it before
     * showing; each new discount message replaces it.
     */
    private DiscountDialog mDiscountDialog;
    private NewerSpecialGiftDialog mNewerSpecialGiftDialog;
    private NewerBindPhoneGiftDialog mNewerBindPhoneGiftDialog;
    /**
     * Non-null only while a bind-phone gift offer is waiting for its gift id to appear in the gift
     * config; onGiftConfigUpdated replays it.
     */
    private LiveNewerBindPhoneGiftMessage mPendingBindPhoneGift;
    /**
     * Holds the most recent archive download so detachActivity can drop its listener; each new
     * download replaces it.
     */
    private DownloadHelper mDownloadHelper;

    public PayPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Returns true when the message is one of the three types turned into a dialog, which tells
     * the caller it was consumed; any other type returns false untouched. Type 220 is consumed
     * even when the host is not a LiveBaseActivity, and then no dialog appears, because the room
     * id comes from that activity.
     */
    public boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case 74:
                showNewerDiscountDialog((LiveNewerDiscountMessage) message);
                return true;
            case 220:
                if (mBaseActivity instanceof LiveBaseActivity) {
                    showNewerSpecialGiftDialog((LiveNewerSpecialGiftMessage) message, ((LiveBaseActivity) mBaseActivity).getRoomId());
                }
                return true;
            case 136:
                showNewerBindPhoneGiftDialog((LiveNewerBindPhoneGiftMessage) message);
                return true;
        }
        return false;
    }

    /**
     * Balance and package coins are read from the user info provider on every call and are not
     * cached here.
     */
    public long getBalance() {
        return AppUtils.getInstance().getUserInfoProvider().getBalance();
    }

    public long getPackageCoin() {
        return AppUtils.getInstance().getUserInfoProvider().getPackageCoin();
    }

    /**
     * The comparison is strict, so a balance equal to the price is enough: balance 100 and price
     * 100 gives false.
     */
    public boolean isInsufficientBalance(long price) {
        return getBalance() < price;
    }

    /**
     * Each overload below fills in one default and passes through to the four-argument form. The
     * defaults are the live_balance_not_sufficient_hint message, the live_charge positive label
     * and no listeners.
     */
    public void showToPayDialog() {
        showToPayDialog(null);
    }

    public void showToPayDialog(View.OnClickListener clickListener) {
        showToPayDialog(clickListener, null);
    }

    public void showToPayDialog(View.OnClickListener positiveAction, View.OnClickListener negativeAction) {
        showToPayDialog(R.string.live_balance_not_sufficient_hint, positiveAction, negativeAction);
    }

    public void showToPayDialog(int inputMessageId) {
        showToPayDialog(inputMessageId, null, null);
    }

    public void showToPayDialog(int inputMessageId, View.OnClickListener positiveAction, View.OnClickListener negativeAction) {
        showToPayDialog(inputMessageId, R.string.live_charge, positiveAction, negativeAction);
    }

    /**
     * A positive click always opens the pay screen first and then runs positiveAction. Both
     * listeners receive a null view, so they must not use it.
     */
    public void showToPayDialog(int inputMessageId, int inputPositiveAction, final View.OnClickListener positiveAction, final View.OnClickListener negativeAction) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                toPayActivity();
                if (positiveAction != null) {
                    positiveAction.onClick(null);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                if (negativeAction != null) {
                    negativeAction.onClick(null);
                }
            }
        };
        String positiveActionHint;
        // A configured first-charge guide text replaces the positive label only while the user is
        // still flagged as first charge; otherwise the inputPositiveAction string is used.
        if (!TextUtils.isEmpty(ConfigInfoUtil.instance().getFirstChargeGuide()) && ConfigInfoUtil.instance().isFirstCharge()) {
            positiveActionHint = ConfigInfoUtil.instance().getFirstChargeGuide();
        } else {
            positiveActionHint = getString(inputPositiveAction);
        }
        builder.message(getString(inputMessageId)).positiveAction(positiveActionHint).negativeAction(getString(R.string.setting_cancel));

        AppUtils.showDialogFragment(getActivity(), builder, "pay_dialog");
    }

    public void toPayActivity() {
        AppUtils.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_CODE_PAY_ACTIVITY);
    }

    /**
     * Prefetches the message's background image into Fresco's disk cache and builds the dialog
     * only once that finishes, so the dialog opens with its image ready. Nothing is shown for the
     * special-app flag, for a null request from a missing URI, or for a failed prefetch.
     */
    private void showNewerDiscountDialog(final LiveNewerDiscountMessage message) {
        if (AppUtils.getInstance().isSpecialApp()) {
            return;
        }
        ImageRequest imageRequest = ImageRequest.fromUri(message.getBackgroundImage());
        if (imageRequest == null) {
            return;
        }
        DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
        // The subscriber runs on the UI-thread executor, so creating and showing the dialog inside
        // it happens on the main thread.
        dataSource.subscribe(new BaseDataSubscriber<Void>() {

            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // A result that arrives after the activity has begun finishing is dropped.
                if (dataSource.isFinished() && !isFinishing()) {
                    mDiscountDialog = new DiscountDialog(getActivity(), message);
                    mDiscountDialog.setClickListener(new DiscountDialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            toPayActivity();
                            mDiscountDialog.dismiss();
                        }
                    });
                    DiscountDialog discountDialog = mDiscountDialog;
                    discountDialog.show();
                    VdsAgent.showDialog(discountDialog);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private void showNewerSpecialGiftDialog(LiveNewerSpecialGiftMessage message, long toId) {
        showNewerSpecialGiftDialog(message.getImageResource(), message.getImageMd5(), toId, message.getGiftId(), message.getMoney());
    }

    /**
     * Uses the unpacked copy when a directory for this URL's file name already exists. Otherwise
     * it downloads the archive next to that directory, compares its MD5 with imageMd5, unzips into
     * the directory, deletes the archive and then shows the dialog. An empty imageUrl does
     * nothing.
     */
    public void showNewerSpecialGiftDialog(String imageUrl, String imageMd5, final long toId, final long giftId, final float money) {
        if (!TextUtils.isEmpty(imageUrl)) {
            final String dirPath = CachePath.getDownloadTempPath() + Utils.getFileName(imageUrl);
            if (FileUtils.isFileExist(dirPath)) {
                showNewerSpecialGiftDialog(dirPath, toId, giftId, money);
            } else {
                // The archive path is the directory path with zip appended, so the archive and the
                // unpacked directory are different paths.
                final String filePath = dirPath + "zip";
                final String finalImageMd5 = imageMd5;
                mDownloadHelper = new DownloadHelper();
                mDownloadHelper.setDownLoadListener(new DownloadHelper.DownLoadListener() {
                    @Override
                    public void onDownLoadSuccess(Object key) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            // An archive whose MD5 differs is not unpacked, and no dialog is
                            // shown.
                            if (TextUtils.equals(finalImageMd5, Md5Utils.getMd5ByFile(file, true))) {
                                try {
                                    CompressUtils.unZipFile(filePath, dirPath, new CompressUtils.CompressListener() {
                                        @Override
                                        public void onFinished() {
                                            FileUtils.deleteFileIfExist(filePath);
                                            showNewerSpecialGiftDialog(dirPath, toId, giftId, money);
                                        }
                                    });
                                } catch (Throwable e) {
                                    // A failed unzip removes the partial directory, so the next
                                    // call's isFileExist check will not treat it as a complete
                                    // copy.
                                    FileUtils.deleteDir(dirPath, true);
                                }
                            }
                        }
                    }
                });
                mDownloadHelper.download(new DownloadTask(imageUrl, imageUrl, filePath));
            }
        }
    }

    private void showNewerSpecialGiftDialog(String path, final long toId, final long giftId, final float money) {
        if (!isFinishing()) {
            // Any open discount dialog is closed first so the two offers are not stacked on
            // screen.
            if (mDiscountDialog != null && mDiscountDialog.isShowing()) {
                mDiscountDialog.dismiss();
            }
            mNewerSpecialGiftDialog = new NewerSpecialGiftDialog(getActivity(), path, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The pay screen receives the recipient, gift and amount under the extras
                    // toId, giftId and money.
                    Intent intent = new Intent(getActivity(), NewerSpecialGiftPayActivity.class);
                    intent.putExtra("toId", toId);
                    intent.putExtra("giftId", giftId);
                    intent.putExtra("money", money);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY);
                    getActivity().overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
                }
            });
            NewerSpecialGiftDialog specialGiftDialog = mNewerSpecialGiftDialog;
            specialGiftDialog.show();
            VdsAgent.showDialog(specialGiftDialog);
        }
    }

    private void showNewerBindPhoneGiftDialog(LiveNewerBindPhoneGiftMessage message) {
        // An unknown gift id means no dialog is shown; the offer is kept until the gift config,
        // fetched as the room opens, arrives.
        GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(message.getGiftId());
        // The pending message is replaced on each call, so only the latest unresolved offer is
        // replayed.
        mPendingBindPhoneGift = giftData == null ? message : null;
        if (giftData != null) {
            mNewerBindPhoneGiftDialog = new NewerBindPhoneGiftDialog(getActivity(), giftData, message.getGiftCount(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Claiming posts to the server. Only a response whose data holds a positive g
                    // (gift id) and n (count) updates the gift count, shows the toast and calls
                    // doGift on a live activity.
                    NetRequest.getInstance().post(UrlConstants.NEWER_BIND_PHONE_GIFT, new Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            if (jsonObject != null) {
                                long giftId = jsonObject.optLong("g");
                                int count = jsonObject.optInt("n");
                                if (giftId > 0 && count > 0) {
                                    ConfigInfoUtil.instance().setGiftCountById(giftId, count);
                                    ToastUtil.Short(R.string.live_discount_get_success);
                                    if (mBaseActivity instanceof LiveBaseActivity) {
                                        ((LiveBaseActivity)mBaseActivity).doGift();
                                    }
                                }
                            }
                            // The dialog is dismissed after any successful response, even one
                            // without usable data.
                            mNewerBindPhoneGiftDialog.dismiss();
                        }
                    });
                }
            });
            NewerBindPhoneGiftDialog bindPhoneGiftDialog = mNewerBindPhoneGiftDialog;
            bindPhoneGiftDialog.show();
            VdsAgent.showDialog(bindPhoneGiftDialog);
        }
    }

    /** Offers a bound-phone gift that came before the gift config. */
    public void onGiftConfigUpdated() {
        // showNewerBindPhoneGiftDialog itself clears the pending message or stores it again, so
        // each config update offers it until the gift id resolves.
        if (mPendingBindPhoneGift != null) {
            showNewerBindPhoneGiftDialog(mPendingBindPhoneGift);
        }
    }

    /**
     * Closes whichever of the three dialogs is showing. Each one is null-checked because a dialog
     * exists only after its message has arrived.
     */
    public void dismissDialog() {
        if (mDiscountDialog != null && mDiscountDialog.isShowing()) {
            mDiscountDialog.dismiss();
        }
        if (mNewerSpecialGiftDialog != null && mNewerSpecialGiftDialog.isShowing()) {
            mNewerSpecialGiftDialog.dismiss();
        }
        if (mNewerBindPhoneGiftDialog != null && mNewerBindPhoneGiftDialog.isShowing()) {
            mNewerBindPhoneGiftDialog.dismiss();
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Drops the listener from the last download, so the unzip-and-show callback is no longer
        // attached to it after the activity leaves.
        if (mDownloadHelper != null) {
            mDownloadHelper.setDownLoadListener(null);
        }
    }

}
