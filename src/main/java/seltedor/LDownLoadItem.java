/*
 * Builds one row of a download list as a Swing panel with absolute positioning: a movie name, an
 * info text, a progress bar, and play, pause and download buttons. Selected and unselected looks
 * differ only in the background image and the progress bar color, and selectEnter and selectLeave
 * switch between them. Each button click applies the selected look and passes a fixed action
 * string to the optional listener through processActions. The download button also flips
 * isStartDownload and its label. checkLayouts recomputes every child's bounds from the panel size,
 * and it runs after construction, on each resize, after each content setter and after clicks.
 */
package seltedor;

import LPlayerUILib.JImageButton;
import LPlayerUILib.JImagePanel;

import Lvod.DownLoader;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;

/**
 * 下载列表项
 */
public class LDownLoadItem extends JImagePanel {

    /**
     * Codes for currentState, which starts as stopDownload; no method in this class changes
     * currentState afterwards.
     */
    public static final int stopDownload = 0;            //停止下载
    public static final int startDownload = 1;           //开始下载
    public static final int searchDownloadPeer = 2;      //搜索下载节点
    public static final int downloadFinish = 3;          //下载完成

    /**
     * Progress bar background in the unselected look; setnoSelectImageIndex replaces it, and
     * pressColor is used in the selected look.
     */
    private Color releaseColor = new Color(31, 32, 37);
    private Color pressColor = new Color(53, 138, 203);


    public String downloadUrl = "";
    public String bufferUrl = "";
    public String localUrl = "";

    public String movieShowName = "";
    public String movieInfoText = "";

    /**
     * Kept outside the bar so selectEnter and selectLeave can re-apply it; it is read as a
     * percentage because the bar's maximum is set to 100.
     */
    public int downloadProgress = 0;

    public int currentState = stopDownload;

    private ImageIcon noSelectImage = null;
    private ImageIcon selectImage = null;

    public DownLoader downloaderObj = null;

    /**
     * Decides whether a download click stops or starts; it changes only through startDownload and
     * stopDownload, independently of currentState.
     */
    private Boolean isStartDownload = false;


    //动作通知
    public LDownloadListActionInterface actionsListener = null;

    /**
     * 无参数构造函数
     */
    public LDownLoadItem() {
        // Must run first, because every later step touches the child components it creates.
        initComponents();

        //加载背景图
        noSelectImage = new ImageIcon(LDownLoadItem.class.getResource("/UIImages/playerbgs/downloaditembg-1.JPG"));
        selectImage = new ImageIcon(LDownLoadItem.class.getResource("/UIImages/playerbgs/downloaditemselected_bg.JPG"));

        // Applies the unselected look, which also overwrites the bar's initial value of 60 with
        // downloadProgress, which is 0 at this point.
        selectLeave();

        pbProgress.setUI(new LProgressBarUI());

        // Before the panel is sized, width and height are 0, so children get zero widths; the
        // resize listener lays them out again once a real size arrives.
        checkLayouts();

        //默认隐藏暂停按钮
        btnPause.setVisible(false);
    }

    /**
     * sindex must be non-null since equals is called on it. "1" selects the darker color and
     * anything else restores the default, while the image path uses the index as given, e.g. "2"
     * loads downloaditembg-2.JPG. Nothing is repainted here, so the change shows at the next
     * selectLeave.
     */
    public void setnoSelectImageIndex(String sindex) {
        if (sindex.equals("1")) {
            releaseColor = new Color(21, 22, 26);
        } else {
            releaseColor = new Color(31, 32, 37);
        }
        noSelectImage = new ImageIcon(LDownLoadItem.class.getResource("/UIImages/playerbgs/downloaditembg-" + sindex + ".JPG"));
    }

    //设置影片名称
    public void setMovieName(String sname) {
        movieShowName = sname;
        lblMovieName.setText(movieShowName);
        checkLayouts();
    }

    //设置影片信息
    public void setMovieInfo(String itext) {
        movieInfoText = itext;
        lblMovieSize.setText(movieInfoText);
        checkLayouts();
    }

    //设置下载进度
    public void setDownloadProgress(int curvalue) {
        //设置进度值
        downloadProgress = curvalue;
        // With maximum 100 the value reads as a percent; the bar's model clamps out-of-range
        // values, so 150 shows as full and -5 as empty.
        pbProgress.setMaximum(100);
        pbProgress.setValue(downloadProgress);
        checkLayouts();
    }


    //选中进入
    public void selectEnter() {
        // Swaps the inherited backgroundImageObj and repaints both the panel and the bar so the
        // new color and image appear together.
        pbProgress.setValue(downloadProgress);
        pbProgress.setBackground(pressColor);
        backgroundImageObj = selectImage;
        this.repaint();
        pbProgress.repaint();
    }

    //鼠标离开
    public void selectLeave() {
        pbProgress.setValue(downloadProgress);
        pbProgress.setBackground(releaseColor);
        backgroundImageObj = noSelectImage;
        this.repaint();
        pbProgress.repaint();
    }

    /**
     * Only changes the flag and the label; the listener is notified by the click handler, not
     * here.
     */
    public void startDownload() {
        isStartDownload = true;
        this.btnStartDownload.buttonText = "停止";
        this.btnStartDownload.repaint();
    }

    public void stopDownload() {
        isStartDownload = false;
        this.btnStartDownload.buttonText = "下载";
        this.btnStartDownload.repaint();
    }

    //界面重新定位
    public void checkLayouts() {
        // Top half: name takes two thirds of the width, info the last third. Example at 300x60:
        // name 0,0,200,30 and info 200,0,100,30; thirds use integer division, so a width of 301
        // leaves one pixel unused.
        lblMovieName.setBounds(0, 0, (this.getWidth() / 3) * 2, this.getHeight() / 2);
        lblMovieSize.setBounds((this.getWidth() / 3) * 2, 0, this.getWidth() / 3, this.getHeight() / 2);

        // Buttons are centered in their third of the bottom half: at 300x60 play sits at
        // x=(100-48)/2=26, y=30+(30-22)/2=34, and the download button at x=200+26=226. Play and
        // pause share the same bounds, so visibility decides which one shows.
        btnPlay.setBounds((this.getWidth() / 3 - 48) / 2, this.getHeight() / 2 + (this.getHeight() / 2 - 22) / 2, 48, 22);
        btnPause.setBounds((this.getWidth() / 3 - 48) / 2, this.getHeight() / 2 + (this.getHeight() / 2 - 22) / 2, 48, 22);
        btnStartDownload.setBounds((this.getWidth() / 3 * 2) + (this.getWidth() / 3 - 48) / 2, this.getHeight() / 2 + (this.getHeight() / 2 - 22) / 2, 48, 22);

        // Progress bar fills the middle third of the bottom half, e.g. 100,30,100,30 at 300x60.
        pbProgress.setBounds(this.getWidth() / 3, this.getHeight() / 2, this.getWidth() / 3, this.getHeight() / 2);
    }

    //事件通知
    public void processActions(String action, String args) {
        // With no listener set, the action is silently dropped.
        if (this.actionsListener != null) {
            this.actionsListener.processAction(this, action, args);
        }
    }


    /**
     * Visibility toggles; since play and pause overlap, callers show one and hide the other.
     */
    public void setPlayButton(Boolean value) {
        this.btnPlay.setVisible(value);
    }

    public void setDownLoadButton(Boolean value) {
        this.btnStartDownload.setVisible(value);
    }

    public void setPauseButton(Boolean value) {
        this.btnPause.setVisible(value);
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Bounds given in this method are provisional; checkLayouts overwrites all of them from
        // the panel size.
        lblMovieName = new javax.swing.JLabel();
        lblMovieSize = new javax.swing.JLabel();
        btnPlay = new JImageButton("/UIImages/video/star-1.png",
                "/UIImages/video/star-3.png", "/UIImages/video/star-2.png",
                "", true, true);
        pbProgress = new JProgressBar();
        btnStartDownload = new JImageButton("/UIImages/video/Download-1.png",
                "/UIImages/video/Download-3.png", "/UIImages/video/Download-2.png",
                "下载", true, true);
        btnPause = new JImageButton("/UIImages/video/star_stop-1.png",
                "/UIImages/video/star_stop-3.png", "/UIImages/video/star_stop-2.png",
                "", true, true);

        // Ties layout to size so the proportional bounds follow every resize.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        // Null layout means children are placed only by setBounds.
        setLayout(null);

        lblMovieName.setFont(lblMovieName.getFont());
        lblMovieName.setForeground(new java.awt.Color(255, 255, 255));
        lblMovieName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMovieName.setText("空");
        add(lblMovieName);
        lblMovieName.setBounds(0, 0, 130, 37);

        lblMovieSize.setFont(lblMovieSize.getFont());
        lblMovieSize.setForeground(new java.awt.Color(255, 255, 255));
        lblMovieSize.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMovieSize.setText("0分钟");
        add(lblMovieSize);
        lblMovieSize.setBounds(130, 0, 90, 37);

        btnPlay.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPlayMouseClicked(evt);
            }
        });

        // The GroupLayout gaps give the button a preferred size of 48x22, matching the bounds
        // checkLayouts assigns.
        javax.swing.GroupLayout btnPlayLayout = new javax.swing.GroupLayout(btnPlay);
        btnPlay.setLayout(btnPlayLayout);
        btnPlayLayout.setHorizontalGroup(
                btnPlayLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 48, Short.MAX_VALUE)
        );
        btnPlayLayout.setVerticalGroup(
                btnPlayLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 22, Short.MAX_VALUE)
        );

        add(btnPlay);
        btnPlay.setBounds(0, 40, 48, 22);

        pbProgress.setValue(60);
        pbProgress.setBorder(null);
        pbProgress.setBorderPainted(false);
        add(pbProgress);
        pbProgress.setBounds(50, 40, 120, 22);

        btnStartDownload.setForeground(new java.awt.Color(255, 255, 255));
        btnStartDownload.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnStartDownloadMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout btnStartDownloadLayout = new javax.swing.GroupLayout(btnStartDownload);
        btnStartDownload.setLayout(btnStartDownloadLayout);
        btnStartDownloadLayout.setHorizontalGroup(
                btnStartDownloadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 50, Short.MAX_VALUE)
        );
        btnStartDownloadLayout.setVerticalGroup(
                btnStartDownloadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 22, Short.MAX_VALUE)
        );

        add(btnStartDownload);
        btnStartDownload.setBounds(170, 40, 50, 22);

        btnPause.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPauseMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout btnPauseLayout = new javax.swing.GroupLayout(btnPause);
        btnPause.setLayout(btnPauseLayout);
        btnPauseLayout.setHorizontalGroup(
                btnPauseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 48, Short.MAX_VALUE)
        );
        btnPauseLayout.setVerticalGroup(
                btnPauseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 22, Short.MAX_VALUE)
        );

        add(btnPause);
        btnPause.setBounds(0, 0, 48, 22);
    }// </editor-fold>

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        checkLayouts();
    }

    /**
     * Play click selects the row, relayouts and emits "playMovie" with an empty argument.
     */
    private void btnPlayMouseClicked(java.awt.event.MouseEvent evt) {
        selectEnter();
        checkLayouts();
        processActions("playMovie", "");
    }

    /**
     * Toggle example: on the first click isStartDownload is false, so the label becomes "停止" and
     * "startDownload" is emitted; the next click restores "下载" and emits "stopDownload".
     */
    private void btnStartDownloadMouseClicked(java.awt.event.MouseEvent evt) {
        selectEnter();
        if (this.isStartDownload) {
            stopDownload();
            processActions("stopDownload", "");
        } else {
            startDownload();
            processActions("startDownload", "");
        }
        checkLayouts();
    }

    /**
     * Pause click mirrors play but emits "pauseMovie"; the buttons' visibility is left for the
     * listener to change.
     */
    private void btnPauseMouseClicked(java.awt.event.MouseEvent evt) {
        selectEnter();
        checkLayouts();
        processActions("pauseMovie", "");
    }

    // Variables declaration
    private javax.swing.JLabel lblMovieName;
    private javax.swing.JLabel lblMovieSize;
    private LPlayerUILib.JImageButton btnPlay;
    private javax.swing.JProgressBar pbProgress;
    private LPlayerUILib.JImageButton btnStartDownload;
    private LPlayerUILib.JImageButton btnPause;
    // End of variables declaration

}
