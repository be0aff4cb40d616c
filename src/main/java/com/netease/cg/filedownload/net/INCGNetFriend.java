package com.netease.cg.filedownload.net;

import android.app.Application;

import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.filedownload.model.DownloadInfo;

import java.util.List;

/**
 * 网络管理者类
 */
interface INCGNetFriend {


    /**
     * 安装包损坏时的提示
     *
     * @param gameInfo 包含下载游戏的信息
     * @return true 已处理，false 未处理
     */
    boolean handleDownloadApkBroken(NCGGameInfo gameInfo);

    /**
     * 流量网络下
     *
     * @param application     {@link Application}
     * @param downloadingInfo {@link DownloadInfo}
     * @return true 已弹出流量网络提示，false 未处理
     */
    boolean handleMobileNetDownload(Application application, DownloadInfo downloadingInfo);

    /**
     * 继续未完成的下载
     *
     * @param application {@link Application}
     * @param downloading 正在下载的游戏{@link DownloadInfo}
     * @return true 已处理，false 未处理
     */
    boolean handleDownloadContinue(Application application, List<DownloadInfo> downloading);

    /**
     * 自动安装
     *
     * @param application     {@link Application}
     * @param downloadingInfo {@link DownloadInfo}
     * @return true 已处理安装
     */
    boolean handleAutoInstall(Application application, DownloadInfo downloadingInfo);

}
