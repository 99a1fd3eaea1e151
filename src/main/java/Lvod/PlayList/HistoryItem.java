/*
 * Record of one download: its URL, buffer folder and file names.
 */
package Lvod.PlayList;

/**
 * 下载历史中的一项
 */
public class HistoryItem {
    public String downloadUrl = "";
    public String bufferDir = "";
    public String bufferSaveName = "";
    public String localSaveName = "";
}
