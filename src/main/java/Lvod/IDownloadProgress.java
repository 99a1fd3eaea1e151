/*
 * Callbacks through which a DownLoader reports to its owner; each names its sender, so one
 * listener can serve many downloads.
 */
package Lvod;

/**
 * 下载器的进度、错误、完成与状态通知
 */
public interface IDownloadProgress {
    public void onReportProgress(DownLoader sender, double current, double total);

    public void onReportError(DownLoader sender, String code, String msg);

    public void onReportFinish(DownLoader sender);

    public void onReportStatus(DownLoader sender);
}
