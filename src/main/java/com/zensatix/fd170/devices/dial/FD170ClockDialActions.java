/*
 * Holds only constants: string flags naming dial download, install and disconnect events, and int
 * codes for the dial's client-side status.
 */
package com.zensatix.fd170.devices.dial;

/**
 * @Describe 刻度下载界面动做描述类
 */
public class FD170ClockDialActions {

    public final static String FLAG_DOWNLOAD_START = "flag_download_start";//表盘下载开始
    public final static String FLAG_DOWNLOAD_PROGRESS = "flag_download_progress"; //表盘下载进度
    public final static String FLAG_DOWNLOAD_FINISH = "flag_download_finish";//表盘下载完成
    public final static String FLAG_DOWNLOAD_FAIL = "flag_download_fail"; //表盘下载失败
    public final static String FLAG_INSTALL_START = "flag_install_start";//表盘安装开始
    public final static String FLAG_INSTALL_PROGRESS = "flag_install_progress";//表盘安装进度
    public final static String FLAG_INSTALL_FINISH = "flag_install_finish";//表盘安装完成
    public final static String FLAG_INSTALL_FAIL = "flag_install_fail";//表盘安装失败
    public final static String FLAG_DOWN_AFTER_DISCONNECT = "flag_down_after_disconnect";//ui断开刻度下载

    /**
     * This value is the platform's connectivity-change broadcast action, so receivers can listen
     * for network state changes with it.
     */
    public final static String FLAG_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";//网络状态监听

    /**
     * The status codes must stay distinct from one another within this group so a receiver can
     * tell the states apart; INSTALLED is the only six-digit value.
     */
    public final static int DOWNLOADING = 10012;//客户端正在下载过程中
    public final static int INSTALLED = 100010;//表盘已安装
    public final static int DOWNLOADED = 10013;//客户端下载完成
    public final static int REFRESH = 10014;//客户端刷新状态
    public final static int NOT_INSTALL = 10015;//表盘未安装
    public final static int INSTALLING = 10011;//正在安装
    public final static int NET_ERROR = 10017;//无网络
    public static final int DEVICE_DISCONNECT = 10016;//表盘断开连接



}
