/*
 * A scrollable Swing panel that lists movie download tasks keyed by URL and connects each row's
 * buttons to its downloader. URLs arrive through reportQvodUrl and addQvodUrls, which also record
 * play-list history and set the HTTP server's result text, or directly through addDownloadItem,
 * which builds the row and its downloader and sets the first button state from how much is already
 * buffered. Row actions reach processAction, which forwards them to downloadActionEvent, starts a
 * download only while fewer than three are running, and then refreshes the row. Downloader
 * callbacks update per-URL speed entries and tooltips, and a finished download is copied into the
 * download directory by a generated shell script. selectedDownLoadItem and currentPlay decide
 * which row checkTaskFinish updates and whether that row's play button may change.
 */
package seltedor;

import JAppToolKit.JDataHelper;
import JAppToolKit.JRunHelper;

import LPlayerUILib.JImagePanel;

import Lvod.Config.ConfigLoader;
import Lvod.DownLoader;
import Lvod.IDownloadProgress;
import Lvod.PlayList.HistoryItem;
import Lvod.PlayList.PlayListLoader;
import Lvod.PlayList.VodUrlFilters;

import LvodServer.JReportQvodUrl;
import LvodServer.SingleHTTPServer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * 下载列表的控件，支持上下滚动
 */
public class LDownLoadList extends javax.swing.JPanel implements LDownloadListActionInterface, IDownloadProgress, Runnable, JReportQvodUrl {

    /**
     * Keyed by download URL. Insertion order is kept so updateDownloadList can show the newest
     * item first. Duplicate URLs are rejected by addDownloadItem and addQvodUrls.
     */
    public LinkedHashMap<String, LDownLoadItem> downloadItemMap = new LinkedHashMap<String, LDownLoadItem>();
    /**
     * Outside listener that receives every row action through processActions; while null, actions
     * are handled only inside this panel.
     */
    public LDownloadListActionInterface downloadActionEvent = null;
    public LDownLoadItem selectedDownLoadItem = null;
    /**
     * Speed entries keyed by download URL, filled by reportDownLoadProgress and read by
     * showTaskProgress for the tooltip speed.
     */
    private HashMap<String, SpeedEntry> downloadProgresses = new HashMap<String, SpeedEntry>();
    /**
     * The row that is playing; checkTaskFinish and onReportFinish leave this row's play button
     * alone so its playing state is kept.
     */
    public LDownLoadItem currentPlay = null;
    /**
     * On a playMovie action this row's play button is turned back on and its pause button off.
     */
    public LDownLoadItem lastPlayItem = null;

    public LDownLoadList() {
        initComponents();
    }

    /**
     * 添加一个下载项
     */
    public LDownLoadItem addDownloadItem(String qvodUrl, String saveName, String showName, String showSize) throws Exception {
        // The row is built before the URL check, but it is only stored in the map once every field
        // below has been set.
        LDownLoadItem ldi = new LDownLoadItem();
        DownLoader down = new DownLoader();
        if (down.checkQvodUrl(qvodUrl)) {
            // A duplicate URL throws before initDownloader, so the row and downloader already in
            // the map stay untouched.
            if (downloadItemMap.containsKey(qvodUrl)) {
                throw new Exception("qvodurl in list!");
            }

            // initDownloader registers this panel as the progress listener, and movieFile is read
            // only after it as the buffer path.
            down.initDownloader(qvodUrl, this);
            ldi.downloaderObj = down;
            ldi.downloadUrl = qvodUrl;
            ldi.bufferUrl = down.movieFile;
            ldi.localUrl = ConfigLoader.config.downloadDir + "/" + saveName;
            ldi.currentState = LDownLoadItem.stopDownload;
            ldi.downloadProgress = 0;
            ldi.actionsListener = this;
            ldi.setMovieName(showName);
            ldi.setMovieInfo(showSize);
            ldi.setDownloadProgress(0);
            ldi.setToolTipText(showName + "," + showSize);
            ldi.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    downloadItemMouseClicked((LDownLoadItem) evt.getSource());
                }
            });


            double currentSize = down.getCurrentLength();
            System.out.println("名称：" + showName + ",大小：" + currentSize);
            // Share already buffered, truncated to a whole percent: 250 of 1000 gives 25.
            int percent = (int) ((currentSize / down.movieFileLength) * 100);
            ldi.setDownloadProgress(percent);
            ldi.setPlayButton(false);
            ldi.setDownLoadButton(false);
            // A buffer of 4 or less counts as not started, so the code checks for a finished copy
            // in the download directory instead.
            if (currentSize > 4) {
                if (currentSize >= down.movieFileLength) {
                    //已完成下载
                    ldi.setPlayButton(true);
                    ldi.setDownloadProgress(100);
                    ldi.setMovieInfo("已完成");
                } else {
                    ldi.setDownLoadButton(true);
                    ldi.setMovieInfo("未完成");
                    double data = (currentSize / down.movieFileLength) * 100;
                    // A partial download may already be played once it reaches 30 percent: 350 of
                    // 1000 gives 35, which turns play on.
                    if (data >= 30) {
                        ldi.setPlayButton(true);
                    }
                }
            } else {
                String destfile = ConfigLoader.config.downloadDir + "/" + showName;
                if (new File(destfile).exists()) {
                    //已完成下载
                    ldi.setPlayButton(true);
                    ldi.setDownloadProgress(100);
                    ldi.setMovieInfo("已完成");
                } else {
                    ldi.setDownLoadButton(true);
                    ldi.setMovieInfo("未下载");
                }
            }

            // The row is not shown yet; it appears only when updateDownloadList runs.
            this.downloadItemMap.put(qvodUrl, ldi);
            return ldi;
        } else {
            throw new Exception("qvodurl add error!");
        }
    }

    public void updateDownloadList() {
        // Rows are rebuilt from the map in reverse insertion order, so the newest URL sits at the
        // top.
        plItemList.removeAll();
        ArrayList<LDownLoadItem> showlists = new ArrayList<LDownLoadItem>();
        LDownLoadItem[] downitems = this.downloadItemMap.values().toArray(new LDownLoadItem[0]);
        if (downitems.length > 0) {
            for (int k = downitems.length - 1; k >= 0; k--) {
                showlists.add(downitems[k]);
            }
        }
        // Each row takes 70 px plus a 10 px gap, so three rows give a panel 240 px high; the
        // preferred size sets the scroll range.
        plItemList.setSize(230, downitems.length * 70 + downitems.length * 10);
        plItemList.setPreferredSize(new Dimension(230, downitems.length * 70 + downitems.length * 10));
        this.jScrollPane1.revalidate();
        int index = 0;
        int sindex = 1;
        for (LDownLoadItem ldi : showlists) {
            // The background image index alternates 1, 2, 1, … so neighbouring rows have different
            // backgrounds.
            ldi.setnoSelectImageIndex(sindex + "");
            if (sindex == 1) {
                sindex = 2;
            } else {
                sindex = 1;
            }
            // Row k is placed at y = 80·k, so the third row (k = 2) sits at y = 160.
            ldi.setBounds(5, index * 70 + index * 10, 230, 70);
            plItemList.add(ldi);
            ldi.setBounds(5, index * 70 + index * 10, 230, 70);
            ldi.repaint();
            index++;
        }
        // Only the highlight is cleared; selectedDownLoadItem keeps its value.
        this.removeAllSelect();
    }

    public void removeAllSelect() {
        for (LDownLoadItem ldi : this.downloadItemMap.values()) {
            ldi.selectLeave();
            ldi.checkLayouts();
        }
    }

    public void processActions(LDownLoadItem ldi, String action, String args) {
        if (downloadActionEvent != null) {
            downloadActionEvent.processAction(ldi, action, args);
        }
    }

    /**
     * Only the selected row is updated. A file of that show name in the download directory marks
     * it done; otherwise play is enabled from 30 percent buffered.
     */
    public void checkTaskFinish() {
        if (selectedDownLoadItem != null) {
            String destfile = ConfigLoader.config.downloadDir + "/" + selectedDownLoadItem.movieShowName;
            if (new File(destfile).exists()) {
                //已完成下载
                selectedDownLoadItem.setMovieInfo("已完成");
                selectedDownLoadItem.setDownloadProgress(100);
                processActions(selectedDownLoadItem, "writeDownloadInfo", "已完成");
                // The playing row keeps its play button as it is, so its current playing state is
                // not reset.
                if (this.currentPlay == null || !this.currentPlay.downloadUrl.equals(selectedDownLoadItem.downloadUrl)) {
                    selectedDownLoadItem.setPlayButton(true);
                }
                selectedDownLoadItem.setDownLoadButton(false);
            } else {
                selectedDownLoadItem.setDownLoadButton(true);
                if (this.currentPlay == null || !this.currentPlay.downloadUrl.equals(selectedDownLoadItem.downloadUrl)) {
                    selectedDownLoadItem.setPlayButton(false);
                }
                try {
                    // The same 30 percent rule as in addDownloadItem; an exception while reading
                    // the lengths is only logged.
                    int per = (int) (selectedDownLoadItem.downloaderObj.getCurrentLength() / selectedDownLoadItem.downloaderObj.movieFileLength * 100);
                    if (per >= 30) {
                        if (this.currentPlay == null || !this.currentPlay.downloadUrl.equals(selectedDownLoadItem.downloadUrl)) {
                            selectedDownLoadItem.setPlayButton(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * The order matters: showTaskProgress first writes the percent into the row info, then
     * checkTaskFinish may replace it with the finished text.
     */
    private void downloadItemMouseClicked(LDownLoadItem sender) {
        selectedDownLoadItem = sender;
        this.removeAllSelect();
        sender.selectEnter();
        sender.checkLayouts();
        showTaskProgress(sender.downloadUrl);
        checkTaskFinish();
    }

    /**
     * Only the map entry is removed. The downloader keeps its state, and the component stays on
     * the panel until updateDownloadList runs.
     */
    public void removeDownloadItem(String qvodUrl) {
        if (downloadItemMap.containsKey(qvodUrl)) {
            downloadItemMap.remove(qvodUrl);
        }
    }

    /**
     * Every row is counted, the sender included. It returns true while fewer than three
     * downloaders report running, e.g. two running allows a third.
     */
    private Boolean checkDownloaderMaxCount() {
        Boolean result = false;
        int runningcount = 0;
        for (LDownLoadItem ldi : this.downloadItemMap.values()) {
            if (ldi.downloaderObj.isRunning()) {
                runningcount++;
            }
        }
        if (runningcount < 3) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private javax.swing.JScrollPane jScrollPane1;
    private JImagePanel plItemList;

    /**
     * plItemList uses no layout manager, so rows are placed by setBounds in updateDownloadList.
     * Its preferred size decides how far the pane scrolls.
     */
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        plItemList = new LPlayerUILib.JImagePanel("/UIImages/playerbgs/downloadlist_bg.JPG");

        setBorder(null);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        setLayout(null);

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setDoubleBuffered(true);
        jScrollPane1.setMaximumSize(new java.awt.Dimension(255, 32767));

        plItemList.setBorder(null);
        plItemList.setPreferredSize(new java.awt.Dimension(230, 465));
        plItemList.setLayout(null);
        jScrollPane1.setViewportView(plItemList);

        add(jScrollPane1);
        jScrollPane1.setBounds(0, 0, 240, 467);

    }

    /**
     * With no layout manager on this panel, the scroll pane is resized by hand to fill it.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        jScrollPane1.setSize(getWidth(), getHeight());
    }

    @Override
    public void processAction(LDownLoadItem sender, String actionName, String args) {
        //如果点了什么就应该把条目的选择状态给取消了
        selectedDownLoadItem = sender;
        this.removeAllSelect();
        sender.selectEnter();
        showTaskProgress(sender.downloadUrl);
        // The outer listener sees the action before the local start, stop or play handling runs.
        processActions(sender, actionName, args);
        if (actionName != null && actionName.equals("startDownload")) {
            // Over the limit, the row is reset through its own stopDownload, its downloader is
            // stopped and disposed, and a dialog reports the three-task limit.
            if (checkDownloaderMaxCount()) {
                try {
                    sender.setMovieInfo("搜索资源");
                    // Exceptions from starting are logged and the row keeps the searching text.
                    sender.downloaderObj.start();
                    System.out.println("download");
                    sender.setToolTipText(sender.movieShowName + ",搜索资源中...");
                } catch (Exception ex) {
                    Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    sender.stopDownload();
                    sender.setMovieInfo("已停止");
                    //不允许启动这个下载项
                    sender.downloaderObj.stop();
                    sender.downloaderObj.dispose();
                    System.out.println("stop");
                    sender.setToolTipText(sender.movieShowName + ",已停止");
                    JOptionPane.showMessageDialog(null, "只能同时下载3个任务！");
                } catch (Exception ex) {
                    Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (actionName != null && actionName.equals("stopDownload")) {
            try {
                sender.setMovieInfo("已停止");
                sender.downloaderObj.stop();
                sender.downloaderObj.dispose();
                System.out.println("stop");
                sender.setToolTipText(sender.movieShowName + ",已停止");
            } catch (Exception ex) {
                Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (actionName != null && actionName.equals("playMovie")) {
            // Only the previous play row's buttons are reset here; the new row's state is left to
            // the outer listener and later checks.
            if (lastPlayItem != null) {
                System.out.println("改变了状态" + lastPlayItem.downloadUrl);
                lastPlayItem.setPlayButton(true);
                lastPlayItem.setPauseButton(false);
            }
        }
        // Each action ends with a fresh progress tooltip and a finish check for the selected row.
        showTaskProgress(sender.downloadUrl);
        checkTaskFinish();


    }
    private Date nowtime = new Date();

    /**
     * 记录下载进度与速度
     */
    private void reportDownLoadProgress(String did, double current, double total) {
        // The first report only stores a baseline with speed 0. The start time is set at the first
        // report that exceeds the baseline. Speed is the gain since the baseline divided by the
        // elapsed runTimes; e.g. baseline 1000, now 51000, 10 elapsed gives 5000. With none
        // elapsed yet, the speed is 0.
        if (downloadProgresses.containsKey(did)) {
            SpeedEntry se = downloadProgresses.get(did);
            se.length = total;
            if (se.startTime == 0 && current > se.current) {
                se.startTime = QvodPlayerUI.runTimes;
            }
            long ntime = QvodPlayerUI.runTimes - se.startTime;
            se.speed = ntime > 0 ? (int) ((current - se.current) / ntime) : 0;
        } else {
            SpeedEntry se = new SpeedEntry(current, total);
            se.speed = 0;
            se.startTime = 0;
            downloadProgresses.put(did, se);
        }
    }

    public void stopAllDownload() {
        // Walks the saved play-list history, not the map; a history URL with no row makes get
        // return null, and the catch logs it before moving to the next entry.
        for (HistoryItem hin : PlayListLoader.playLists) {
            try {
                String str = hin.downloadUrl;
                downloadItemMap.get(str).downloaderObj.stop();
                downloadItemMap.get(str).downloaderObj.dispose();
                downloadItemMap.get(str).setMovieInfo("已停止");
            } catch (Exception ex) {
                Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Builds the row's progress percent, info text and HTML tooltip from the downloader's lengths,
     * state and stored speed; any exception is only logged.
     */
    private void showTaskProgress(String qvodurl) {
        LDownLoadItem dl = downloadItemMap.get(qvodurl);
        if (dl != null) {
            try {
                int totalsize = (int) dl.downloaderObj.movieFileLength;
                int currentsize = (int) dl.downloaderObj.getCurrentLength();
                String state = dl.downloaderObj.isRunning() ? "运行中" : "空闲中";
                // Sizes are divided by 1024 once for the tooltip figures.
                String current = String.valueOf(currentsize / 1024);
                String maximum = String.valueOf(totalsize / 1024);
                // Worked example: 512000 of 1024000 gives 50, shown as "50%" and as the bar value.
                int percent = (int) (((double) currentsize / totalsize) * 100);
                long speedvalue = 0;
                if (downloadProgresses.containsKey(qvodurl)) {
                    speedvalue = downloadProgresses.get(qvodurl).speed;
                }
                if(speedvalue>100000)
                {
                    speedvalue=100;
                }
                dl.setDownloadProgress(percent);
                dl.setMovieInfo(percent + "%");
                dl.setToolTipText("<html>名称：" + dl.movieShowName + "<br>已下载" + current + "M<br>总共" + maximum + "M<br>完成度:" + percent + "%<br>速度：" + speedvalue + "K/S<br>当前状态：" + state + "," + dl.downloaderObj.qvodStateStr + "</html>");
            } catch (Exception ex) {
                Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void onReportProgress(final DownLoader sender, double currentlength, double totallength) {
        // The speed is stored before the tooltip is built, so the tooltip shows the speed from
        // this report.
        this.reportDownLoadProgress(sender.qvodUrl, currentlength, totallength);
        if (sender.qvodUrl != "") {
            showTaskProgress(sender.qvodUrl);
        }
        try {
            // The 30 percent play rule again. A URL with no row makes get return null, and the
            // catch logs it.
            int per = (int) ((currentlength / totallength) * 100);
            if (per >= 30) {
                downloadItemMap.get(sender.qvodUrl).setPlayButton(true);
            }
        } catch (Exception ex) {
            Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onReportError(DownLoader sender, String code, String errormsg) {
        try {
            downloadItemMap.get(sender.qvodUrl).downloaderObj.stop();
            downloadItemMap.get(sender.qvodUrl).downloaderObj.dispose();
            downloadItemMap.get(sender.qvodUrl).setMovieInfo("超时退出");
            downloadItemMap.get(sender.qvodUrl).setToolTipText(downloadItemMap.get(sender.qvodUrl).movieShowName + ",超时退出");
        } catch (Exception ex) {
            Logger.getLogger(LDownLoadList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onReportFinish(final DownLoader sender) {
        // The destination is named after the row's show name inside the download directory.
        File destpath = new File(ConfigLoader.config.downloadDir + "/" + downloadItemMap.get(sender.qvodUrl).movieShowName);
        // If the destination already exists, nothing is copied and the row is not updated here.
        if (!destpath.exists()) {
            try {
                // Checked before any UI change or script, so a show name that resolves outside the
                // download directory only logs an error.
                if (!isInsideDownloadDir(destpath)) {
                    throw new IOException("movie name outside download dir: " + destpath.getPath());
                }
                // The row's button changes are queued to the Swing event thread.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        downloadItemMap.get(sender.qvodUrl).setMovieInfo("已完成");
                        downloadItemMap.get(sender.qvodUrl).setDownLoadButton(false);
                        if (LDownLoadList.this.currentPlay == null || !LDownLoadList.this.currentPlay.downloadUrl.equals(sender.qvodUrl)) {
                            downloadItemMap.get(sender.qvodUrl).setPlayButton(true);
                            downloadItemMap.get(sender.qvodUrl).setPauseButton(false);
                        }
                    }
                });
                ArrayList<String> al = new ArrayList<String>();
                // Both paths are single-quoted so spaces or shell characters stay one argument.
                // The script has a fixed name and is overwritten on every finish. A failed copy
                // ends the script, so the buffer is only removed once the movie is copied.
                al.add("cp " + shellQuote(sender.movieFile) + " " + shellQuote(destpath.getAbsolutePath()) + " || exit 1");
                al.add("rm -rf " + shellQuote(sender.movieFile));
                // The script is written, made executable, and then run.
                JDataHelper.writeAllLines(JRunHelper.getCmdRunScriptBufferDir() + "/copyfinishmovie.sh", al);
                JRunHelper.runSysCmd("chmod +x " + JRunHelper.getCmdRunScriptBufferDir() + "/copyfinishmovie.sh");
                JRunHelper.runSysCmd(JRunHelper.getCmdRunScriptBufferDir() + "/copyfinishmovie.sh", false);
            } catch (Exception ex) {
                Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // 用单引号包住路径，防止 shell 解析其中的特殊字符
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test.
     */
    private static boolean isInsideDownloadDir(File file) throws IOException {
        String base = new File(ConfigLoader.config.downloadDir + "/").getCanonicalPath();
        // The trailing separator keeps a sibling such as /dl2 from matching the base /dl.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String target = file.getCanonicalPath();
        // The length test rejects the base directory itself, so only paths strictly below it pass.
        return target.startsWith(base) && target.length() > base.length();
    }

    @Override
    public void onReportStatus(final DownLoader sender) {
        // Status changes only refresh the row's tooltip and progress.
        showTaskProgress(sender.qvodUrl);
    }

    @Override
    public void run() {
    }

    /**
     * Sets the HTTP server result to "have" for a URL already listed, "ok" after adding it, and
     * "error" when any step throws.
     */
    protected void addQvodUrls(String urlcontent) {
        if (!downloadItemMap.containsKey(urlcontent)) {

            try {
                String movieName = VodUrlFilters.getMovieStr(urlcontent);
                movieName = VodUrlFilters.decodeMovieName(movieName);
                // The decoded movie name is used as a file name under the download directory, so
                // it is checked before a row or history entry is made.
                if (!isInsideDownloadDir(new File(ConfigLoader.config.downloadDir + "/" + movieName))) {
                    throw new Exception("movie name outside download dir!");
                }
                LDownLoadItem ldi = this.addDownloadItem(urlcontent, movieName, movieName, "已停止");
                // History is added and the play list saved only after the row exists, then the
                // panel is redrawn.
                PlayListLoader.addHistory(urlcontent, ldi.downloaderObj.qvodWorkDir, ldi.downloaderObj.getDownLoadMovieStr(urlcontent),movieName);
                PlayListLoader.savePlayListWithXML();
                SingleHTTPServer.resultText = "ok";
                updateDownloadList();
            } catch (Exception ex) {
                Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
                SingleHTTPServer.resultText = "error";
            }
        } else {
            SingleHTTPServer.resultText = "have";
        }
    }

    @Override
    public void reportQvodUrl(Object sender, String url) {
        this.addQvodUrls(url);
    }
}
