package Lvod;

/**
 * SKELETON: to be written for real (issue 3).
 */
public class DownLoader {
    public String qvodUrl = "";
    public String qvodWorkDir = "";
    public String movieFile = "";
    public double movieFileLength = 0;
    public String qvodStateStr = "";

    public boolean checkQvodUrl(String url) {
        return Lvod.PlayList.VodUrlFilters.getFields(url) != null;
    }

    public void initDownloader(String url, IDownloadProgress listener) {
        qvodUrl = url;
    }

    public void start() {
    }

    public void stop() {
    }

    public void dispose() {
    }

    public boolean isRunning() {
        return false;
    }

    public double getCurrentLength() {
        return 0;
    }

    public String getMovieFileName() {
        return "";
    }

    public String getDownLoadMovieStr(String url) {
        return "";
    }
}
