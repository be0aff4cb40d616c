/*
 * Shows download prompts for a broken package and for downloading over mobile data, resumes
 * pending downloads on Wi-Fi, and starts package install. Each prompt handler packs the message
 * text, two button labels and a FriendCallBack into a Bundle and posts it as a Message to a
 * main-looper Handler; handleMessage then passes it to onDialogInvoke, which reuses the single
 * mDialog. Prompts can be requested from any thread, but only one is on screen at a time, and a
 * later request replaces an earlier one. Button clicks dismiss the dialog and run doOk or
 * doCancel, which call DownloadTaskManager.
 */
package com.netease.cg.filedownload.net;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.utils.FriendProxyUtil;
import com.netease.cg.filedownload.utils.InstallUtil;
import com.netease.cg.filedownload.utils.NetUtil;
import com.netease.cloudgame.filedownload.R;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 网络友好的提示方案
 */
public class NCGNetFriendProxy implements INCGNetFriend, Handler.Callback {

    /**
     * Single dialog reused for every prompt: DefaultDialog, or the subclass the caller passed in.
     */
    private NCGFriendDialog mDialog;

    /**
     * Used to load string resources; when it is null the prompt handlers return false without
     * queuing anything.
     */
    private Context mContext;

    /**
     * Bound to the main looper with this object as its callback, so dialog work posted from any
     * thread runs on the UI thread.
     */
    private Handler mHandler;

    /**
     * Bundle keys shared by createMessage and handleMessage; both must use the same four keys or
     * the dialog gets null text and no callback.
     */
    private static final String CONTENT = "content";

    private static final String P_BUTTON = "positive";

    private static final String N_BUTTON = "negative";

    private static final String CALLBACK = "callback";

    //默认dialog
    public NCGNetFriendProxy(Context context) {
        this.mContext = context;
        this.mDialog = new DefaultDialog(context);
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    //自定义dialog
    public NCGNetFriendProxy(Context context, NCGFriendDialog dialog) {
        this.mContext = context;
        this.mDialog = dialog;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Returns true once the prompt is queued, not once it is shown. The positive button starts the
     * download of gameInfo again; the negative button only closes the dialog.
     */
    @Override
    public boolean handleDownloadApkBroken(final NCGGameInfo gameInfo) {
        if (mContext == null || gameInfo == null) {
            return false;
        }
        String content = String.format(mContext.getString(R.string.gamecenter_dialog_broken_download), gameInfo.getGameName());
        String P_BT_MSG = "重新下载";
        String N_BT_MSG = "取消";
        FriendCallBack friendCallBack = new FriendCallBack() {
            @Override
            public void doOk(Object msg) {
                //重新下载
                DownloadTaskManager.getInstance().startDownload(gameInfo);
            }

            @Override
            public void doCancel(Object msg) {
            }
        };
        mHandler.sendMessage(createMessage(content, P_BT_MSG, N_BT_MSG, friendCallBack));
        return true;
    }

    /**
     * Returns false without prompting when data is missing or Wi-Fi is connected, leaving the
     * download to the caller. Otherwise it queues a prompt whose positive button starts the
     * download now and whose negative button hands it to startDownLoadWithWifi.
     */
    @Override
    public boolean handleMobileNetDownload(final Application application, final DownloadInfo downloadInfo) {
        if (mContext == null || downloadInfo == null || downloadInfo.getGameInfo() == null) {
            return false;
        }
        if (NetUtil.isWifiConnected(application)) {
            //wifi网络
            return false;
        }

        // The size shown is what is still to fetch: file size minus downloaded size, e.g. 52428800
        // - 20971520 = 31457280 bytes, which byte2FitMemorySize formats for display.
        final NCGGameInfo gameInfo = downloadInfo.getGameInfo();
        /* 显示 3G下的提示 */
        String content = String.format(mContext.getString(R.string.gamecenter_dialog_3g_download),
                gameInfo.getGameName(),
                FriendProxyUtil.byte2FitMemorySize(gameInfo.getFileSize() - downloadInfo.getDownloadSize()));

        String P_BT_MSG = "继续下载";
        String N_BT_MSG = "连wifi后自动下载";
        FriendCallBack friendCallBack = new FriendCallBack() {
            @Override
            public void doOk(Object msg) {
                //确定下载
                DownloadTaskManager.getInstance().startDownload(downloadInfo.getGameInfo());
            }

            @Override
            public void doCancel(Object msg) {
                //取消-提醒后续如果有无线网，自动下载
                DownloadTaskManager.getInstance().startDownLoadWithWifi(downloadInfo.getGameInfo());
            }
        };
        mHandler.sendMessage(createMessage(content, P_BT_MSG, N_BT_MSG, friendCallBack));
        return true;

    }

    /**
     * A null or empty list returns false. On Wi-Fi every entry is started; on mobile data nothing
     * is started and true is returned.
     */
    @Override
    public boolean handleDownloadContinue(Application application, List<DownloadInfo> downloading) {

        if (mContext == null || downloading == null || downloading.size() == 0) {
            return false;
        }
        if (NetUtil.isWifiConnected(application)) {
            //wifi网络 默认进行下载
            startDownloadAll(downloading);
            return true;
        }

        return true;
    }

    /**
     * Hands the file at the download's target path to InstallUtil.installApk and reports true.
     */
    @Override
    public boolean handleAutoInstall(Application application, DownloadInfo downloadingInfo) {
        InstallUtil.installApk(application, new File(downloadingInfo.getDownloadTargetPath()));
        return true;
    }

    /**
     * Makes one startDownload call per entry, in list order.
     */
    private void startDownloadAll(List<DownloadInfo> downloading) {
        if (downloading == null || downloading.size() == 0) {
            return;
        }
        for (DownloadInfo downloadInfo : downloading) {
            NCGGameInfo gameInfo = downloadInfo.getGameInfo();
            DownloadTaskManager.getInstance().startDownload(gameInfo);
        }
    }

    private void downLoadWithWifi(List<DownloadInfo> downloading) {
        if (downloading == null || downloading.size() == 0) {
            return;
        }
        for (DownloadInfo downloadInfo : downloading) {
            NCGGameInfo gameInfo = downloadInfo.getGameInfo();
            DownloadTaskManager.getInstance().startDownLoadWithWifi(gameInfo);
        }
    }

    /**
     * Runs on the main thread through handleMessage. A prompt already on screen is dismissed
     * first, so it is replaced rather than stacked. Both buttons are rebound on each call, so a
     * click runs only the callback of the latest request.
     */
    private void onDialogInvoke(String content, String pMsg, String nMsg, final FriendCallBack callBack) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.setDialogMessage(content);
        // Dismisses before running the callback; with a null callback the click only closes the
        // dialog.
        mDialog.setDialogPositiveButton(pMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                if (callBack != null) {
                    callBack.doOk(null);
                }
            }
        });
        mDialog.setDialogNegativeButton(nMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                if (callBack != null) {
                    callBack.doCancel(null);
                }
            }
        });
        mDialog.show();
        VdsAgent.showDialog(mDialog);
    }

    /**
     * 创建Message信息
     *
     * @param content  提示信息
     * @param postive  确认按钮
     * @param negative 取消按钮登
     * @param callBack 处理
     */
    private Message createMessage(String content, String postive, String negative, FriendCallBack callBack) {
        // Message.obtain takes a pooled message. putSerializable needs a Serializable value, so
        // FriendCallBack extends Serializable.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, content);
        bundle.putString(P_BUTTON, postive);
        bundle.putString(N_BUTTON, negative);
        bundle.putSerializable(CALLBACK, callBack);
        message.setData(bundle);
        return message;
    }

    /**
     * Returns true so the Handler treats every message as handled; a message without data shows
     * nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            onDialogInvoke(bundle.getString(CONTENT),
                    bundle.getString(P_BUTTON),
                    bundle.getString(N_BUTTON),
                    (FriendCallBack) bundle.getSerializable(CALLBACK));
        }
        return true;
    }

    /**
     * Actions for the positive (doOk) and negative (doCancel) buttons; onDialogInvoke passes null
     * to both.
     */
    interface FriendCallBack extends Serializable {

        void doOk(Object object);

        void doCancel(Object object);
    }

    /**
     * Fallback prompt using the platform Material light alert theme; as an inner class it keeps a
     * reference to its proxy.
     */
    private class DefaultDialog extends NCGFriendDialog {


        public DefaultDialog(Context context) {
            super(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }

        @Override
        protected void setDialogMessage(String message) {
            setMessage(message);
        }

        @Override
        protected void setDialogPositiveButton(String text, DialogInterface.OnClickListener clickWithWifiListener) {
            setButton(BUTTON_POSITIVE, text, clickWithWifiListener);
            // setButton only labels a button not made yet; once the dialog has been shown, its made
            // button gets the new text here.
            if (getButton(BUTTON_POSITIVE) != null) {
                getButton(BUTTON_POSITIVE).setText(text);
            }
        }

        @Override
        protected void setDialogNegativeButton(String text, DialogInterface.OnClickListener clickWithMobileNetListener) {
            setButton(BUTTON_NEGATIVE, text, clickWithMobileNetListener);
            // Same handling as the positive button: a dialog that has already been shown gets its
            // live button relabelled.
            if (getButton(BUTTON_NEGATIVE) != null) {
                getButton(BUTTON_NEGATIVE).setText(text);
            }
        }
    }
}
