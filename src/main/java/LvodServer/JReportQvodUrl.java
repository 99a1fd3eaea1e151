/*
 * Callback that receives a qvod URL handed over by another program.
 */
package LvodServer;

/**
 * 接收其他程序发来的 qvod 地址
 */
public interface JReportQvodUrl {
    public void reportQvodUrl(Object sender, String url);
}
