/*
 * Callback by which a row and its list pass on a named action and its argument.
 */
package seltedor;

/**
 * 下载项各项动作的处理
 */
public interface LDownloadListActionInterface {
    public void processAction(LDownLoadItem sender,String actionName,String args);
}
