/*
 * Builds and drives the main player window: a title bar, a video area held by the player
 * component, a seek bar, a control toolbar and a right-hand task panel that switches between a
 * download list and a local play history. The constructor registers this frame as the event target
 * of the download list, the player and the history list. Play and pause requests come in through
 * processAction, runAction and reportPlayProgress and go out through playMovie and the stop
 * handler. Shared state (dlList.currentPlay, playHistory.currentPlayItem, paused, currentVolume)
 * decides whether Play starts a new movie or toggles pause. Dragging the corner grip resizes the
 * window, and every resize runs checkComponents, which places each panel by hand.
 */
package seltedor;

import JAppToolKit.JRunHelper;

import LPlayerUILib.JImageButton;
import LPlayerUILib.JImagePanel;

import Lvod.Config.ConfigLoader;
import Lvod.DownLoader;
import Lvod.PlayList.HistoryItem;
import Lvod.PlayList.PlayListLoader;
import Lvod.PlayList.VodUrlFilters;

import LvodServer.SingleHTTPServer;

import LvodUpdater.CheckUpdate;

import PlayerComponent.JPlayerReport;

import PlayerShell.JMplayerLoader;

import VLCPlayerComponent.VLCFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 *主播放器界面
 */
public class QvodPlayerUI extends VLCFrame implements LDownloadListActionInterface, Runnable, JPlayerReport,
		PlayListActionInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Count of seconds since the ticker thread started; run() adds one each second.
	 */
	public static long runTimes = 0;
	public String defaultSoftName = "LvodPlayer V3.0";

	/** Creates new form QvodPlayerUI */
	public QvodPlayerUI() {
		// Must run first: every field used below, including dlList, player and both sliders, is
		// null until initComponents creates it. The slider UIs are replaced right after, so the
		// custom look is in place before any value is set.
		initComponents();
		jslVolume.setUI(new LVolumeSliderUI(jslVolume));
		jslMovieProgress.setUI(new LProgressSliderUI(jslMovieProgress));
		try {
			// The HTTP listener is handed the download list. The config is loaded before
			// setDownloadDir because that method reads, and may rewrite,
			// ConfigLoader.config.downloadDir. The play list is loaded here, but download items
			// are only built from it later, in formWindowOpened through loadDownLoadLists.
			SingleHTTPServer.startListen(dlList);
			ConfigLoader.config.loadConfig();
			setDownloadDir();
			PlayListLoader.loadPlayList();
			// Makes this frame the callback target of the download list and of the player, which
			// is how processAction and reportPlayProgress get called.
			dlList.downloadActionEvent = this;
			player.playerEvents = this;
			showPlayButton();
			// Starts the one-second ticker in run(); as a daemon thread it does not keep the JVM
			// alive once the window exits.
			Thread ticker = new Thread(this);
			ticker.setDaemon(true);
			ticker.start();
			lblMovieInfo.setText("");
			JMplayerLoader.MPLAYER = "mplayer";
			player.initPlayer();
			player.showWelcome();
			setPlayHistory();
			setAlwaysOnTop(false);
			setTitle(lblTitle.getText());
			// From here on, positions come only from explicit bounds, set by checkComponents on
			// every resize.
			getContentPane().setLayout(null);
			playHistory.playAction = this;
			// Puts the tab buttons into the download-tab state, matching the starting value true
			// of isDownloadPage, before the history list loads its entries.
			btnSwitchAddMovie.processButtonPressed();
			btnSwitchPlaying.processButtonReleased();
			playHistory.loadPlayList();
			checkSoftWareUpdate();
		} catch (Exception ex) {
			// Any exception in this block is logged and the remaining setup steps are skipped. A
			// failure early on, for example in startListen, therefore leaves later steps such as
			// the ticker or the history wiring undone.
			Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void checkSoftWareUpdate() {
		CheckUpdate.startUpdate();
	}

	/**
	 * 加载列表 loadDownLoadLists
	 */
	public void loadDownLoadLists() {
		// Rebuilds one download item per saved history entry, each in the stopped state. It then
		// copies the downloader's work directory and buffered file name back into the entry, so
		// the XML saved below records them. An entry whose item cannot be created is logged and
		// skipped, and the rest still load. With an empty play list, only the save and the refresh
		// run.
		for (HistoryItem hin : PlayListLoader.playLists) {
			try {
				LDownLoadItem ldi = dlList.addDownloadItem(hin.downloadUrl, hin.localSaveName, hin.localSaveName,
						"已停止");
				hin.bufferDir = ldi.downloaderObj.qvodWorkDir;
				hin.bufferSaveName = ldi.downloaderObj.getDownLoadMovieStr(hin.downloadUrl);
			} catch (Exception ex) {
				Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		PlayListLoader.savePlayListWithXML();
		dlList.updateDownloadList();
	}

	/**
	 * Docks the history panel just below the tab strip, 255 wide and as tall as the rest of the
	 * task panel; with the initial heights of 491 and 23 that makes it 468 high. It starts hidden
	 * because the download tab is shown first.
	 */
	public void setPlayHistory() {
		playHistory.setLocation(0, plTabButtons.getHeight());
		playHistory.setSize(255, plTask.getHeight() - plTabButtons.getHeight());
		playHistory.setVisible(false);
	}

	/**
	 * 显示下载列表
	 */
	public void showDownloadList() {
		// Exactly one of the two views is visible: either the URL bar plus the download list, or
		// the history panel. showPlayHistory below is the inverse.
		plListWork.setVisible(true);
		dlList.setVisible(true);
		playHistory.setVisible(false);
	}

	/**
	 * 显示播放列表
	 */
	public void showPlayHistory() {
		plListWork.setVisible(false);
		dlList.setVisible(false);
		playHistory.setVisible(true);
	}

	/**
	 * 设置下载目录
	 */
	private void setDownloadDir() {
		// If the configured directory is missing, the path falls back to a 视频/QvodMovies folder
		// under the user's home, which is created with mkdirs. The replacement is only assigned to
		// the in-memory config here. An existing directory is kept as is.
		File dir = new File(ConfigLoader.config.downloadDir);
		if (!dir.exists()) {
			ConfigLoader.config.downloadDir = JRunHelper.getUserHomeDirPath() + "/视频/QvodMovies";
			File dircreate = new File(ConfigLoader.config.downloadDir);
			dircreate.mkdirs();
		}
	}

	/**
	 * Shows Play and hides Pause. Both buttons are pinned to the same spot at (200, 5) so they
	 * swap in place. This also moves btnPause away from the (640, 5) it gets in initComponents.
	 */
	public void showPlayButton() {
		btnPause.setVisible(false);
		btnPlay.setVisible(false);
		btnPause.setLocation(200, 5);
		btnPlay.setLocation(200, 5);
		btnPause.setVisible(false);
		btnPlay.setVisible(true);
		btnPause.setLocation(200, 5);
		btnPlay.setLocation(200, 5);
	}

	/**
	 * Mirror of showPlayButton: Pause is shown and Play hidden, in the same shared spot.
	 */
	public void showPauseButton() {
		btnPause.setVisible(false);
		btnPlay.setVisible(false);
		btnPause.setLocation(200, 5);
		btnPlay.setLocation(200, 5);
		btnPause.setVisible(true);
		btnPlay.setVisible(false);
		btnPause.setLocation(200, 5);
		btnPlay.setLocation(200, 5);
	}

	/**
	 * Resets the volume slider and currentVolume to 5, the same baseline btnStopPlayMouseClicked
	 * uses, so later differences in jslVolumeMouseReleased are measured from it. If the file
	 * exists, paused is cleared, Pause is shown and the file name goes into the title bar before
	 * the player starts. Otherwise only a file-not-found dialog appears and the playback state is
	 * left alone. Exceptions are printed, not rethrown.
	 */
	public void playMovie(String moviePath) {
		try {
			jslVolume.setValue(0);
			currentVolume = 5;
			jslVolume.setValue(5);
			jslMovieProgress.setToolTipText("0%");
			if (new File(moviePath).exists()) {
				paused = false;
				showPauseButton();
				lblMovieInfo.setText(new File(moviePath).getName());
				lblMovieInfo.setHorizontalAlignment(JLabel.RIGHT);
				player.playMovie(moviePath.trim());
			} else {
				JOptionPane.showMessageDialog(null, "文件不存在!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// window operation
	private void initComponents() {// GEN-BEGIN:initComponents
		pmFile = new javax.swing.JPopupMenu();
		miAddDir = new javax.swing.JMenuItem();
		miAddFile = new javax.swing.JMenuItem();
		miAddDVD = new javax.swing.JMenuItem();
		topBar = new JImagePanel("/UIImages/top/top-bg.png");
		btnMin = new JImageButton("/UIImages/top/Minimi-1.png",
				"/UIImages/top/Minimi-3.png", "/UIImages/top/Minimi-2.png", "", true, true);
		btnClose = new JImageButton("/UIImages/top/colse-1.png",
				"/UIImages/top/colse-3.png", "/UIImages/top/colse-2.png", "", true, true);
		lblTitle = new javax.swing.JLabel();
		lblMovieInfo = new javax.swing.JLabel();
		plMenu = new JImagePanel("/UIImages/top/top-left.png");
		btnFile = new javax.swing.JLabel();
		btnConfig = new javax.swing.JLabel();
		btnAbout = new javax.swing.JLabel();
		contentPanels = new JImagePanel();
		plTask = new JImagePanel("/UIImages/playerbgs/downloadlist_bg.JPG");
		plTabButtons = new JImagePanel();
		btnSwitchAddMovie = new JImageButton("/UIImages/video/Title-2-2.png",
				"/UIImages/video/Title-2.png", "/UIImages/video/Title-2.png", "", false, false);
		btnSwitchPlaying = new JImageButton("/UIImages/video/Title-1-1.png",
				"/UIImages/video/Title-1.png", "/UIImages/video/Title-1.png", "", false, false);
		plListWork = new JImagePanel("/UIImages/video/bg-1.png");
		txtDownLoadUrl = new javax.swing.JTextField();
		btnAddMovie = new JImageButton("/UIImages/video/Search-1.png",
				"/UIImages/video/Search-2.png", "/UIImages/video/Search-3.png", "添加", true, true);
		btnDelMovie = new JImageButton("/UIImages/video/Search-1.png",
				"/UIImages/video/Search-2.png", "/UIImages/video/Search-3.png", "删除", true, true);
		dlList = new LDownLoadList();
		playHistory = new LCurrentPlayList("/UIImages/video/bg-1.png");
		plPlayerController = new JImagePanel();
		plPlayerToolBar = new JImagePanel("/UIImages/Footer/Footer-bg.png");
		btnPlay = new JImageButton("/UIImages/Footer/Start-1.png",
				"/UIImages/Footer/Start-3.png", "/UIImages/Footer/Start-2.png", "", true, true);
		btnStopPlay = new JImageButton("/UIImages/Footer/Stop it-1.png",
				"/UIImages/Footer/Stop it-2.png", "/UIImages/Footer/Stop it-2.png", "", true,
				true);
		btnLast = new JImageButton("/UIImages/Footer/last-1.png",
				"/UIImages/Footer/last-2.png", "/UIImages/Footer/last-2.png", "", true, true);
		btnGoNext = new JImageButton("/UIImages/Footer/Next-1.png",
				"/UIImages/Footer/Next-2.png", "/UIImages/Footer/Next-2.png", "", true, true);
		btnVolumeAdd = new JImageButton("/UIImages/Footer/Volume-1.png",
				"/UIImages/Footer/Volume-2.png", "/UIImages/Footer/Volume-2.png", "", true, true);
		btnFullScreen = new JImageButton("/UIImages/Footer/Maximum-1.png",
				"/UIImages/Footer/Maximum-2.png", "/UIImages/Footer/Maximum-2.png", "", true,
				true);
		jslVolume = new javax.swing.JSlider();
		btnPause = new JImageButton("/UIImages/Footer/Stop-1.png",
				"/UIImages/Footer/Stop-3.png", "/UIImages/Footer/Stop-2.png", "", true, true);
		playerflag = new JImagePanel("/UIImages/Footer/doc.png");
		plProgressBar = new JImagePanel("/UIImages/Speed/Speed-bg.png");
		jslMovieProgress = new javax.swing.JSlider();
		btnLeftGo = new JImageButton("/UIImages/Speed/left-1.png",
				"/UIImages/Speed/left-2.png", "/UIImages/Speed/left-2.png", "", true, true);
		btnRightGo = new JImageButton("/UIImages/Speed/right-1.png",
				"/UIImages/Speed/right-2.png", "/UIImages/Speed/right-2.png", "", true, true);
		player = new VLCPlayerComponent.VLCMediaPlayer();

		miAddDir.setText("添加文件夹");
		miAddDir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miAddDirActionPerformed(evt);
			}
		});
		pmFile.add(miAddDir);

		miAddFile.setText("添加文件");
		miAddFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miAddFileActionPerformed(evt);
			}
		});
		pmFile.add(miAddFile);

		miAddDVD.setText("从DVD中添加");
		// The DVD item is disabled, so its empty handler is not reached from this menu.
		miAddDVD.setEnabled(false);
		miAddDVD.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miAddDVDActionPerformed(evt);
			}
		});
		pmFile.add(miAddDVD);

		// EXIT_ON_CLOSE ends the JVM after the windowClosing listener has run, and
		// formWindowClosing uses that moment to stop the downloads.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}

			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}

			public void windowActivated(java.awt.event.WindowEvent evt) {
				formWindowActivated(evt);
			}
		});
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});
		// The content pane starts with AbsoluteLayout so the constraints below apply; the
		// constructor later replaces it with a null layout.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		topBar.setLayout(null);

		btnMin.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnMinMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnMinLayout = new javax.swing.GroupLayout(btnMin);
		btnMin.setLayout(btnMinLayout);
		btnMinLayout.setHorizontalGroup(btnMinLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnMinLayout.setVerticalGroup(btnMinLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		topBar.add(btnMin);
		btnMin.setBounds(746, 0, 26, 22);

		btnClose.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnCloseMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnCloseLayout = new javax.swing.GroupLayout(btnClose);
		btnClose.setLayout(btnCloseLayout);
		btnCloseLayout.setHorizontalGroup(btnCloseLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnCloseLayout.setVerticalGroup(btnCloseLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		topBar.add(btnClose);
		btnClose.setBounds(774, 0, 26, 22);

		lblTitle.setFont(lblTitle.getFont().deriveFont(
				lblTitle.getFont().getStyle() | java.awt.Font.BOLD,
				lblTitle.getFont().getSize() + 3));
		lblTitle.setText("LvodPlayer V3.0");// 网络播放器显示标题
		topBar.add(lblTitle);
		lblTitle.setBounds(220, 0, 210, 18);

		lblMovieInfo.setFont(lblMovieInfo.getFont().deriveFont(lblMovieInfo.getFont().getSize() + 3f));
		lblMovieInfo.setText("无");
		topBar.add(lblMovieInfo);
		lblMovieInfo.setBounds(440, 0, 300, 22);

		plMenu.setBackground(new java.awt.Color(84, 65, 45));
		plMenu.setLayout(null);

		btnFile.setFont(btnFile.getFont().deriveFont(
				btnFile.getFont().getStyle() | java.awt.Font.BOLD));
		btnFile.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		btnFile.setText("文件");
		btnFile.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnFileMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnFileMouseReleased(evt);
			}
		});
		plMenu.add(btnFile);
		btnFile.setBounds(0, 0, 51, 22);

		btnConfig.setFont(btnConfig.getFont().deriveFont(
				btnConfig.getFont().getStyle() | java.awt.Font.BOLD));
		btnConfig.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		btnConfig.setText("配置");
		btnConfig.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnConfigMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnConfigMouseReleased(evt);
			}
		});
		plMenu.add(btnConfig);
		btnConfig.setBounds(50, 0, 51, 22);

		btnAbout.setFont(btnAbout.getFont().deriveFont(
				btnAbout.getFont().getStyle() | java.awt.Font.BOLD));
		btnAbout.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		btnAbout.setText("关于");
		btnAbout.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnAboutMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnAboutMouseReleased(evt);
			}
		});
		plMenu.add(btnAbout);
		btnAbout.setBounds(100, 0, 51, 22);

		topBar.add(plMenu);
		plMenu.setBounds(0, 0, 153, 22);

		// The title bar spans the full 800 width at height 22, and checkComponents reads that
		// height to place contentPanels.
		getContentPane().add(topBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 800,
				22));

		contentPanels.setBackground(java.awt.Color.black);
		contentPanels.setLayout(null);

		plTask.setBackground(new java.awt.Color(185, 106, 26));
		plTask.setLayout(null);

		plTabButtons.setBackground(java.awt.Color.black);
		plTabButtons.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		btnSwitchAddMovie.setBackground(java.awt.Color.black);
		btnSwitchAddMovie.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnSwitchAddMovieMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnSwitchAddMovieLayout = new javax.swing.GroupLayout(
				btnSwitchAddMovie);
		btnSwitchAddMovie.setLayout(btnSwitchAddMovieLayout);
		btnSwitchAddMovieLayout.setHorizontalGroup(btnSwitchAddMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 127, Short.MAX_VALUE));
		btnSwitchAddMovieLayout.setVerticalGroup(btnSwitchAddMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 23, Short.MAX_VALUE));

		// The two tab buttons sit side by side, each 127 wide, at x 0 and 128 inside the 255-wide
		// tab strip.
		plTabButtons.add(btnSwitchAddMovie, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0,
				-1, -1));

		btnSwitchPlaying.setBackground(java.awt.Color.black);
		btnSwitchPlaying.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnSwitchPlayingMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnSwitchPlayingLayout = new javax.swing.GroupLayout(
				btnSwitchPlaying);
		btnSwitchPlaying.setLayout(btnSwitchPlayingLayout);
		btnSwitchPlayingLayout.setHorizontalGroup(btnSwitchPlayingLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 127, Short.MAX_VALUE));
		btnSwitchPlayingLayout.setVerticalGroup(btnSwitchPlayingLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 23, Short.MAX_VALUE));

		plTabButtons.add(btnSwitchPlaying, new org.netbeans.lib.awtextra.AbsoluteConstraints(128,
				0, -1, -1));

		plTask.add(plTabButtons);
		plTabButtons.setBounds(0, 0, 255, 23);

		plListWork.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		// Prefilled with a scheme prefix, so the field is not empty and btnAddMovieMouseClicked
		// goes straight to parsing it.
		txtDownLoadUrl.setText("qvod://");
		plListWork.add(txtDownLoadUrl, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 2,
				140, -1));

		btnAddMovie.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnAddMovieMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnAddMovieLayout = new javax.swing.GroupLayout(btnAddMovie);
		btnAddMovie.setLayout(btnAddMovieLayout);
		btnAddMovieLayout.setHorizontalGroup(btnAddMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 42, Short.MAX_VALUE));
		btnAddMovieLayout.setVerticalGroup(btnAddMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

		plListWork
				.add(btnAddMovie, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 5, 42, 21));

		btnDelMovie.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnDelMovieMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnDelMovieLayout = new javax.swing.GroupLayout(btnDelMovie);
		btnDelMovie.setLayout(btnDelMovieLayout);
		btnDelMovieLayout.setHorizontalGroup(btnDelMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 42, Short.MAX_VALUE));
		btnDelMovieLayout.setVerticalGroup(btnDelMovieLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

		plListWork
				.add(btnDelMovie, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 5, 42, 21));

		plTask.add(plListWork);
		plListWork.setBounds(0, 23, 255, 26);
		plTask.add(dlList);
		// dlList starts 55 pixels down, below the tab strip and the URL bar, and playHistory
		// starts 23 pixels down. checkComponents keeps these offsets by subtracting 55 and 23 from
		// the height of plTask.
		dlList.setBounds(0, 55, 255, 436);
		plTask.add(playHistory);
		// Zero width here; setPlayHistory gives the list its real size after construction.
		playHistory.setBounds(0, 23, 0, 466);

		contentPanels.add(plTask);
		plTask.setBounds(545, 2, 255, 491);

		plPlayerController.setBackground(new java.awt.Color(171, 146, 120));
		plPlayerController.setLayout(null);

		plPlayerToolBar.setBackground(new java.awt.Color(109, 124, 136));
		plPlayerToolBar.setLayout(null);

		btnPlay.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnPlayMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnPlayLayout = new javax.swing.GroupLayout(btnPlay);
		btnPlay.setLayout(btnPlayLayout);
		btnPlayLayout.setHorizontalGroup(btnPlayLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 71, Short.MAX_VALUE));
		btnPlayLayout.setVerticalGroup(btnPlayLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 30, Short.MAX_VALUE));

		plPlayerToolBar.add(btnPlay);
		btnPlay.setBounds(200, 5, 71, 30);

		btnStopPlay.setBackground(new java.awt.Color(182, 187, 191));
		btnStopPlay.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnStopPlayMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnStopPlayLayout = new javax.swing.GroupLayout(btnStopPlay);
		btnStopPlay.setLayout(btnStopPlayLayout);
		btnStopPlayLayout.setHorizontalGroup(btnStopPlayLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnStopPlayLayout.setVerticalGroup(btnStopPlayLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		plPlayerToolBar.add(btnStopPlay);
		btnStopPlay.setBounds(90, 8, 26, 22);

		btnLast.setBackground(new java.awt.Color(182, 187, 191));
		btnLast.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnLastMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnLastLayout = new javax.swing.GroupLayout(btnLast);
		btnLast.setLayout(btnLastLayout);
		btnLastLayout.setHorizontalGroup(btnLastLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnLastLayout.setVerticalGroup(btnLastLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		plPlayerToolBar.add(btnLast);
		btnLast.setBounds(150, 8, 26, 22);

		btnGoNext.setBackground(new java.awt.Color(182, 187, 191));
		btnGoNext.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnGoNextMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnGoNextLayout = new javax.swing.GroupLayout(btnGoNext);
		btnGoNext.setLayout(btnGoNextLayout);
		btnGoNextLayout.setHorizontalGroup(btnGoNextLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnGoNextLayout.setVerticalGroup(btnGoNextLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		plPlayerToolBar.add(btnGoNext);
		btnGoNext.setBounds(300, 8, 26, 22);

		btnVolumeAdd.setBackground(new java.awt.Color(182, 187, 191));
		btnVolumeAdd.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnVolumeAddMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnVolumeAddLayout = new javax.swing.GroupLayout(btnVolumeAdd);
		btnVolumeAdd.setLayout(btnVolumeAddLayout);
		btnVolumeAddLayout.setHorizontalGroup(btnVolumeAddLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnVolumeAddLayout.setVerticalGroup(btnVolumeAddLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		plPlayerToolBar.add(btnVolumeAdd);
		btnVolumeAdd.setBounds(390, 8, 26, 22);

		btnFullScreen.setBackground(new java.awt.Color(182, 187, 191));
		btnFullScreen.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnFullScreenMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnFullScreenLayout = new javax.swing.GroupLayout(btnFullScreen);
		btnFullScreen.setLayout(btnFullScreenLayout);
		btnFullScreenLayout.setHorizontalGroup(btnFullScreenLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 26, Short.MAX_VALUE));
		btnFullScreenLayout.setVerticalGroup(btnFullScreenLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 22, Short.MAX_VALUE));

		plPlayerToolBar.add(btnFullScreen);
		btnFullScreen.setBounds(540, 8, 26, 22);

		// The volume slider works in steps from 0 to 10, matching currentVolume. The progress
		// slider keeps JSlider's default range of 0 to 100 and is read as a percentage.
		jslVolume.setMaximum(10);
		jslVolume.setPaintTrack(false);
		jslVolume.setValue(0);
		jslVolume.setDoubleBuffered(true);
		jslVolume.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jslVolumeMouseReleased(evt);
			}
		});

		plPlayerToolBar.add(jslVolume);
		jslVolume.setBounds(420, 19, 80, 17);

		btnPause.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnPauseMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnPauseLayout = new javax.swing.GroupLayout(btnPause);
		btnPause.setLayout(btnPauseLayout);
		btnPauseLayout.setHorizontalGroup(btnPauseLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 71, Short.MAX_VALUE));
		btnPauseLayout.setVerticalGroup(btnPauseLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 30, Short.MAX_VALUE));

		plPlayerToolBar.add(btnPause);
		// This starting position is overridden by showPlayButton in the constructor, which stacks
		// Pause and Play at (200, 5).
		btnPause.setBounds(640, 5, 71, 30);

		// playerflag is the 16x16 corner grip. Pressing records the screen point, dragging resizes
		// the window, releasing ends the drag, and hovering swaps the cursor.
		playerflag.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				playerflagMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				playerflagMouseReleased(evt);
			}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				playerflagMouseExited(evt);
			}

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				playerflagMouseEntered(evt);
			}
		});
		playerflag.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseDragged(java.awt.event.MouseEvent evt) {
				playerflagMouseDragged(evt);
			}
		});
		playerflag.setLayout(null);
		plPlayerToolBar.add(playerflag);
		playerflag.setBounds(784, 19, 16, 16);

		plPlayerController.add(plPlayerToolBar);
		plPlayerToolBar.setBounds(0, 0, 800, 35);

		contentPanels.add(plPlayerController);
		plPlayerController.setBounds(0, 493, 800, 35);

		plProgressBar.setBackground(new java.awt.Color(46, 37, 28));
		plProgressBar.setToolTipText("");
		plProgressBar.setLayout(null);

		jslMovieProgress.setPaintTrack(false);
		jslMovieProgress.setValue(0);
		jslMovieProgress.setDoubleBuffered(true);
		jslMovieProgress.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jslMovieProgressMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jslMovieProgressMouseReleased(evt);
			}
		});

		plProgressBar.add(jslMovieProgress);
		jslMovieProgress.setBounds(45, 7, 450, 16);

		btnLeftGo.setBackground(new java.awt.Color(51, 51, 51));
		btnLeftGo.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnLeftGoMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnLeftGoLayout = new javax.swing.GroupLayout(btnLeftGo);
		btnLeftGo.setLayout(btnLeftGoLayout);
		btnLeftGoLayout.setHorizontalGroup(btnLeftGoLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 27, Short.MAX_VALUE));
		btnLeftGoLayout.setVerticalGroup(btnLeftGoLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 20, Short.MAX_VALUE));

		plProgressBar.add(btnLeftGo);
		btnLeftGo.setBounds(15, 5, 27, 20);

		btnRightGo.setBackground(new java.awt.Color(51, 51, 51));
		btnRightGo.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				btnRightGoMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout btnRightGoLayout = new javax.swing.GroupLayout(btnRightGo);
		btnRightGo.setLayout(btnRightGoLayout);
		btnRightGoLayout.setHorizontalGroup(btnRightGoLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 27, Short.MAX_VALUE));
		btnRightGoLayout.setVerticalGroup(btnRightGoLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 20, Short.MAX_VALUE));

		plProgressBar.add(btnRightGo);
		btnRightGo.setBounds(500, 5, 27, 20);

		contentPanels.add(plProgressBar);
		plProgressBar.setBounds(0, 463, 545, 30);
		contentPanels.add(player);
		// Initial video area. checkComponents recomputes it as the content width minus the task
		// panel and the content height minus 65.
		player.setBounds(0, 0, 540, 455);

		getContentPane().add(contentPanels, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 21,
				800, 528));

		pack();
	}// GEN-END:initComponents

	private void formWindowActivated(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowActivated
	}// GEN-LAST:event_formWindowActivated

	private void btnCloseMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnCloseMouseClicked
		// Stops every download before System.exit, because exiting here does not go through the
		// windowClosing path.
		dlList.stopAllDownload();
		System.exit(0);
	}// GEN-LAST:event_btnCloseMouseClicked

	private void btnMinMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnMinMouseClicked
		setExtendedState(java.awt.Frame.ICONIFIED);
	}// GEN-LAST:event_btnMinMouseClicked

	private void btnSwitchAddMovieMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnSwitchAddMovieMouseClicked
		// Sets isDownloadPage, which btnPlayMouseClicked reads to decide which list supplies the
		// movie. The 50 ms sleep runs on the event thread, between the two tab-button state
		// changes.
		isDownloadPage = true;
		btnSwitchAddMovie.processButtonPressed();
		try {
			Thread.sleep(50);
		} catch (InterruptedException ex) {
			Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
		}
		btnSwitchPlaying.processButtonReleased();
		showDownloadList();
	}// GEN-LAST:event_btnSwitchAddMovieMouseClicked

	private void btnSwitchPlayingMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnSwitchPlayingMouseClicked
		isDownloadPage = false;
		btnSwitchAddMovie.processButtonReleased();
		try {
			Thread.sleep(50);
		} catch (InterruptedException ex) {
			Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
		}
		btnSwitchPlaying.processButtonPressed();
		showPlayHistory();
	}// GEN-LAST:event_btnSwitchPlayingMouseClicked

	private void formWindowOpened(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowOpened
		// Builds the download items from the saved play list once the window is first shown, after
		// the constructor has loaded that list.
		loadDownLoadLists();
	}// GEN-LAST:event_formWindowOpened

	private void btnAddMovieMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnAddMovieMouseClicked
		// The movie name is decoded from the URL and used as both the file name and the display
		// name of the new, stopped item. The history entry records the URL, the downloader's work
		// directory, the buffer name and the movie name. It is saved to XML before the list is
		// repainted. Any exception from parsing, adding or saving is logged and reported with an
		// address-error dialog.
		if (txtDownLoadUrl.getText().isEmpty()) {
			JOptionPane.showMessageDialog(null, "请输入下载地址！");
		} else {
			try {
				String movieName = VodUrlFilters.decodeMovieName(VodUrlFilters
						.getMovieStr(txtDownLoadUrl.getText()));
				LDownLoadItem ldi = dlList.addDownloadItem(txtDownLoadUrl.getText(), movieName,
						movieName, "已停止");
				PlayListLoader.addHistory(txtDownLoadUrl.getText(), ldi.downloaderObj.qvodWorkDir,
						ldi.downloaderObj.getDownLoadMovieStr(txtDownLoadUrl.getText()), movieName);
				PlayListLoader.savePlayListWithXML();
				dlList.updateDownloadList();
			} catch (Exception ex) {
				Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
				JOptionPane.showMessageDialog(null, "地址错误！");
			}
		}
	}// GEN-LAST:event_btnAddMovieMouseClicked

	private void btnDelMovieMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnDelMovieMouseClicked
		// Does nothing without a selection or if the user declines. Otherwise a running downloader
		// is stopped first. Then the item leaves the download list, its history entry leaves the
		// play list, the XML is rewritten and the downloader's work directory is deleted from
		// disk. The save and the delete are wrapped separately, so a failed save still lets the
		// files be removed.
		if (dlList.selectedDownLoadItem != null) {
			int result = JOptionPane.showConfirmDialog(null, "真的要删除吗？", "提示",
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				DownLoader dl = dlList.selectedDownLoadItem.downloaderObj;
				if (dl != null) {
					if (dl.isRunning()) {
						try {
							dl.stop();
						} catch (Exception ex) {
							Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null,
									ex);
						}
					}
				}
				dlList.removeDownloadItem(dlList.selectedDownLoadItem.downloadUrl);
				PlayListLoader.playLists.remove(PlayListLoader
						.findHistory(dlList.selectedDownLoadItem.downloadUrl));
				try {
					PlayListLoader.savePlayListWithXML();
				} catch (Exception ex) {
					Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
				}
				try {
					deleteRecursively(new File(dl.qvodWorkDir));
				} catch (Exception ex) {
					Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
				}
				dlList.updateDownloadList();
			}
		}
	}// GEN-LAST:event_btnDelMovieMouseClicked

	/**
	 * Depth-first delete: children go before their directory, because File.delete only removes
	 * empty directories. A symbolic link to a directory is not descended into; only the link
	 * itself is deleted. If listFiles returns null, the children are skipped and delete fails on
	 * the non-empty directory. Failures stay silent, since File.delete only returns false.
	 */
	private static void deleteRecursively(File target) {
		if (target.isDirectory() && !Files.isSymbolicLink(target.toPath())) {
			File[] children = target.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		target.delete();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		dlList.stopAllDownload();
	}// GEN-LAST:event_formWindowClosing

	private void btnPlayMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnPlayMouseClicked
		// With nothing playing in either list, this starts the selection; otherwise it toggles
		// pause. On the download tab, a download at 30 percent or more plays from the buffered
		// file in the downloader's work directory. Below 30 percent, the finished copy in the
		// download directory, named by movieShowName, is tried; if it is absent, currentPlay is
		// cleared again. showPauseButton runs after every path except the early return.
		if (dlList.currentPlay == null && playHistory.currentPlayItem == null) {
			if (isDownloadPage) {
				dlList.currentPlay = dlList.selectedDownLoadItem;
				try {
					if ((int) (dlList.currentPlay.downloaderObj.getCurrentLength()
							/ dlList.currentPlay.downloaderObj.movieFileLength * 100.0) >= 30) {
						dlList.selectedDownLoadItem.setPlayButton(false);
						dlList.selectedDownLoadItem.setPauseButton(true);
						playMovie(dlList.currentPlay.downloaderObj.qvodWorkDir + "/"
								+ dlList.currentPlay.downloaderObj.getMovieFileName());
					} else {
						String destfile = ConfigLoader.config.downloadDir + "/"
								+ dlList.currentPlay.movieShowName;
						if (new File(destfile).exists()) {
							dlList.selectedDownLoadItem.setPlayButton(false);
							dlList.selectedDownLoadItem.setPauseButton(true);
							playMovie(destfile);
						} else {
							dlList.currentPlay = null;
						}
					}
				} catch (Exception ex) {
					Logger.getLogger(QvodPlayerUI.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				// On the history page, with no item selected nothing plays.
				if (playHistory.selectedItem == null) {
					return;
				}
				playHistory.currentPlayItem = playHistory.selectedItem;
				playMovie(playHistory.currentPlayItem.moviePath);
			}
		} else {
			// Something is already active, so paused flips and player.pausePlay is called, the
			// same pair btnPauseMouseClicked uses.
			paused = !paused;
			player.pausePlay();
		}
		showPauseButton();
	}// GEN-LAST:event_btnPlayMouseClicked

	private void btnLastMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnLastMouseClicked
		// Previous and next both pass an offset of -1 or +1 to the history list, whichever tab is
		// showing.
		playHistory.playNeighbour(-1);
	}// GEN-LAST:event_btnLastMouseClicked

	private void btnGoNextMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnGoNextMouseClicked
		playHistory.playNeighbour(1);
	}// GEN-LAST:event_btnGoNextMouseClicked

	private void btnVolumeAddMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnVolumeAddMouseClicked
		// Raises the player's volume by one step and moves currentVolume and the slider with it,
		// so the next slider release measures its difference from the new level.
		player.moveVolumeToUp();
		currentVolume += 1;
		jslVolume.setValue(currentVolume);
	}// GEN-LAST:event_btnVolumeAddMouseClicked

	private void btnFullScreenMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnFullScreenMouseClicked
		// Switches the player to full screen, then runs the stop handler with a null event. That
		// resets the progress, the volume, the buttons and the current-play references in this
		// window.
		this.player.fullScreenPlay();
		btnStopPlayMouseClicked(null);
	}// GEN-LAST:event_btnFullScreenMouseClicked

	private void btnLeftGoMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnLeftGoMouseClicked
		// Steps back 2 percent and seeks there, but only from 10 percent up. At 40 the slider
		// becomes 38 and the player seeks to 38; at 9 nothing happens.
		if (jslMovieProgress.getValue() >= 10) {
			jslMovieProgress.setValue(jslMovieProgress.getValue() - 2);
			player.seekPlay(jslMovieProgress.getValue());
		}
	}// GEN-LAST:event_btnLeftGoMouseClicked

	private void btnRightGoMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnRightGoMouseClicked
		// Steps forward 2 percent; reaching 100 stops playback instead of seeking. At 97 the
		// slider goes to 99 and the player seeks to 99; at 98 it reaches 100 and the stop handler
		// runs.
		if (jslMovieProgress.getValue() < 100) {
			jslMovieProgress.setValue(jslMovieProgress.getValue() + 2);
			if (jslMovieProgress.getValue() >= 100) {
				btnStopPlayMouseClicked(null);
			} else {
				player.seekPlay(jslMovieProgress.getValue());
			}
		}
	}// GEN-LAST:event_btnRightGoMouseClicked

	private void jslMovieProgressMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jslMovieProgressMouseReleased
		// Pairs with jslMovieProgressMousePressed, which called pausePlay when the drag began.
		// After seeking to the slider's percentage, pausePlay is called once more.
		player.seekPlay(jslMovieProgress.getValue());
		player.pausePlay();
	}// GEN-LAST:event_jslMovieProgressMouseReleased

	private void jslVolumeMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jslVolumeMouseReleased
		// Turns the slider's absolute value into a relative change, because the player only moves
		// the volume up or down by a count. From currentVolume 5 to a slider value of 8 it calls
		// jumpVolumeToUp(3); from 5 to 2 it calls jumpVolumeToDown(3). An unchanged value takes
		// the down branch with a change of 0.
		int change = 0;
		if (jslVolume.getValue() > currentVolume) {
			change = jslVolume.getValue() - currentVolume;
			player.jumpVolumeToUp(change);
		} else {
			change = currentVolume - jslVolume.getValue();
			player.jumpVolumeToDown(change);
		}
		currentVolume = jslVolume.getValue();
	}// GEN-LAST:event_jslVolumeMouseReleased

	private void btnPauseMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnPauseMouseClicked
		paused = !paused;
		player.pausePlay();
		showPlayButton();
	}// GEN-LAST:event_btnPauseMouseClicked

	private void btnStopPlayMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnStopPlayMouseClicked
		// Clears everything a stopped or finished movie leaves behind. Progress returns to 0, the
		// volume baseline to 5, Play is shown, the title is cleared, and the playing download item
		// gets its Play button back. The current, last and history-current references are nulled,
		// so the next Play click starts a new movie instead of toggling pause.
		player.stopPlay();
		jslMovieProgress.setValue(0);
		currentVolume = 5;
		jslVolume.setValue(currentVolume);
		showPlayButton();
		lblMovieInfo.setText("");
		if (dlList.currentPlay != null) {
			dlList.currentPlay.setPlayButton(true);
			dlList.currentPlay.setPauseButton(false);
		}
		dlList.currentPlay = null;
		dlList.lastPlayItem = null;
		playHistory.currentPlayItem = null;
	}// GEN-LAST:event_btnStopPlayMouseClicked

	private javax.swing.JLabel btnAbout;
	private JImageButton btnAddMovie;
	private JImageButton btnClose;
	private javax.swing.JLabel btnConfig;
	private JImageButton btnDelMovie;
	private javax.swing.JLabel btnFile;
	private JImageButton btnFullScreen;
	private JImageButton btnGoNext;
	private JImageButton btnLast;
	private JImageButton btnLeftGo;
	private JImageButton btnMin;
	private JImageButton btnPause;
	private JImageButton btnPlay;
	private JImageButton btnRightGo;
	private JImageButton btnStopPlay;
	private JImageButton btnSwitchAddMovie;
	private JImageButton btnSwitchPlaying;
	private JImageButton btnVolumeAdd;
	private JImagePanel contentPanels;
	private LDownLoadList dlList;
	private javax.swing.JSlider jslMovieProgress;
	private javax.swing.JSlider jslVolume;
	private javax.swing.JLabel lblMovieInfo;
	private javax.swing.JLabel lblTitle;
	private javax.swing.JMenuItem miAddDVD;
	private javax.swing.JMenuItem miAddDir;
	private javax.swing.JMenuItem miAddFile;
	private JImagePanel plListWork;
	private JImagePanel plMenu;
	private JImagePanel plPlayerController;
	private JImagePanel plPlayerToolBar;
	private JImagePanel plProgressBar;
	private JImagePanel plTabButtons;
	private JImagePanel plTask;
	private LCurrentPlayList playHistory;
	private VLCPlayerComponent.VLCMediaPlayer player;
	private JImagePanel playerflag;
	private javax.swing.JPopupMenu pmFile;
	private JImagePanel topBar;
	private javax.swing.JTextField txtDownLoadUrl;

	/**
	 * Last screen point of an active corner drag; null whenever no drag is in progress.
	 */
	private Point oldPoint = null;// 窗口伸缩坐标
	private Point currentPoint = null;

	private void playerflagMousePressed(java.awt.event.MouseEvent evt) {
		oldPoint = evt.getLocationOnScreen();
	}

	private void playerflagMouseDragged(java.awt.event.MouseEvent evt) {
		// Grows or shrinks the window by how far the pointer moved since the previous drag event.
		// Both branches amount to adding the signed difference: a move from x 500 to 520 adds 20
		// to the width, and from 520 to 500 subtracts 20. oldPoint is then advanced, so each event
		// applies only its own step.
		if (oldPoint != null) {
			currentPoint = evt.getLocationOnScreen();
			if (currentPoint != null) {
				int nowWidth = 0;
				int nowHeight = 0;
				if (currentPoint.getX() > oldPoint.getX()) {
					nowWidth = getWidth()
							+ ((int) currentPoint.getX() - (int) oldPoint.getX());
				} else {// 小于
					nowWidth = getWidth()
							- ((int) oldPoint.getX() - (int) currentPoint.getX());
				}
				if (currentPoint.getY() > oldPoint.getY()) {
					nowHeight = getHeight()
							+ ((int) currentPoint.getY() - (int) oldPoint.getY());
				} else {// 小于
					nowHeight = getHeight()
							- ((int) oldPoint.getY() - (int) currentPoint.getY());
				}
				oldPoint = evt.getLocationOnScreen();
				// setSize fires componentResized, which lays out all panels again through
				// checkComponents.
				setSize(nowWidth, nowHeight);
				setPreferredSize(new Dimension(nowWidth, nowHeight));
				// After the resize, the player redraws either the current video or the welcome
				// screen, depending on whether currentPlayers is set.
				if (player.currentPlayers != null) {
					player.showPlayer();
				} else {
					player.showWelcome();
				}
			}
		}
	}

	private void playerflagMouseReleased(java.awt.event.MouseEvent evt) {
		oldPoint = null;
	}

	/**
	 * Lays out every panel from the frame size, relying on the fixed heights set in
	 * initComponents. For an 800x550 frame, contentPanels is 800x528 below the 22-high title bar
	 * and plTask sits at x 545 with height 491. The video is 545x463, the progress bar starts at y
	 * 463 and the toolbar at 493, dlList is 436 high and playHistory 468.
	 */
	private void checkComponents() {
		topBar.setSize(getWidth(), topBar.getHeight());
		contentPanels.setSize(getWidth(), getHeight() - topBar.getHeight());
		topBar.setLocation(0, 0);
		contentPanels.setLocation(0, topBar.getHeight());
		plMenu.setLocation(0, 0);
		// The title-bar pieces are placed from the right edge: close at width minus 26, minimise
		// at width minus 52. The movie label fills what is left after the menu, the title and a
		// 5-pixel gap; at width 800 it starts at x 368 and is 380 wide.
		btnClose.setLocation(topBar.getWidth() - btnClose.getWidth(), 0);
		btnMin.setLocation(topBar.getWidth() - (btnMin.getWidth() * 2), 0);
		lblTitle.setLocation(plMenu.getWidth() + 5, 0);
		lblMovieInfo.setLocation(
				lblTitle.getWidth() + plMenu.getWidth() + 5,
				0);
		lblMovieInfo.setSize(topBar.getWidth() -
				((btnMin.getWidth() * 2) + (lblTitle.getWidth() + plMenu.getWidth() + 5)),
				lblMovieInfo.getHeight());
		plTask.setLocation(contentPanels.getWidth() - plTask.getWidth(), 2);
		plTask.setSize(plTask.getWidth(), contentPanels.getHeight() - 37);
		player.setLocation(0, 0);
		player.setSize(contentPanels.getWidth() - plTask.getWidth(),
				contentPanels.getHeight() - 65);
		dlList.setSize(plTask.getWidth(), plTask.getHeight() - 55);
		playHistory.setSize(plTask.getWidth(), plTask.getHeight() - 23);
		plProgressBar.setLocation(0, player.getHeight());
		plProgressBar.setSize(contentPanels.getWidth() - plTask.getWidth(),
				plProgressBar.getHeight());
		plPlayerController.setLocation(
				0,
				plProgressBar.getY() + plProgressBar.getHeight());
		plPlayerController.setSize(contentPanels.getWidth(),
				plPlayerController.getHeight());
		plPlayerToolBar.setLocation(0, 0);
		plPlayerToolBar.setSize(contentPanels.getWidth(),
				plPlayerToolBar.getHeight());
		playerflag.setLocation(
				plPlayerToolBar.getWidth() - playerflag.getWidth(),
				plPlayerToolBar.getHeight() - playerflag.getHeight());
		// The seek slider starts 20 plus one arrow width from the left and is shortened by 40 plus
		// two arrow widths, leaving room for the arrows 10 pixels in from each edge. With a
		// 545-wide bar and 27-wide arrows, the slider starts at 47 and is 451 wide, and the right
		// arrow sits at 508.
		jslMovieProgress.setLocation(20 + btnLeftGo.getWidth(), (plProgressBar.getHeight() -
				jslMovieProgress.getHeight()) / 2);
		jslMovieProgress.setSize(plProgressBar.getWidth() - (40 + (btnLeftGo.getWidth() * 2)),
				jslMovieProgress.getHeight());
		btnLeftGo.setLocation(10, (plProgressBar.getHeight() - btnLeftGo.getHeight()) / 2);
		btnRightGo
		.setLocation(
				plProgressBar.getWidth()
				- (10 + btnRightGo.getWidth()),
				(plProgressBar.getHeight() - btnRightGo
						.getHeight()) / 2);
		repaint();
	}

	private void formComponentResized(java.awt.event.ComponentEvent evt) {
		checkComponents();
	}

	private void playerflagMouseEntered(java.awt.event.MouseEvent evt) {
		playerflag.setCursor(java.awt.Cursor
				.getPredefinedCursor(java.awt.Cursor.SE_RESIZE_CURSOR));
	}

	private void playerflagMouseExited(java.awt.event.MouseEvent evt) {
		playerflag.setCursor(java.awt.Cursor.getDefaultCursor());
	}

	private void btnFileMousePressed(java.awt.event.MouseEvent evt) {
		btnFile.setForeground(Color.blue);
		// Opens the file popup directly below the label, 22 pixels down, which is the label's
		// height.
		pmFile.show(btnFile, 0, 22);
	}

	private void btnFileMouseReleased(java.awt.event.MouseEvent evt) {
		btnFile.setForeground(Color.black);
	}

	private void btnConfigMousePressed(java.awt.event.MouseEvent evt) {
		btnConfig.setForeground(Color.blue);
		// Each press opens a new config editor window, centred on screen.
		ConfigEditor configEditor = new ConfigEditor();
		configEditor.setLocationRelativeTo(null);
		configEditor.setVisible(true);
	}

	private void btnConfigMouseReleased(java.awt.event.MouseEvent evt) {
		btnConfig.setForeground(Color.black);
	}

	private void btnAboutMousePressed(java.awt.event.MouseEvent evt) {
		btnAbout.setForeground(Color.blue);
		QvodPlayerAbout about = new QvodPlayerAbout();
		about.setLocationRelativeTo(null);
		about.setVisible(true);
	}

	private void btnAboutMouseReleased(java.awt.event.MouseEvent evt) {
		btnAbout.setForeground(Color.black);
	}

	private void miAddDVDActionPerformed(java.awt.event.ActionEvent evt) {
	}

	private void miAddDirActionPerformed(java.awt.event.ActionEvent evt) {
		// The chooser starts in the working directory, and only a confirmed choice is passed on to
		// the history list, as an absolute path; the file variant below works the same way.
		JFileChooser jfc = new JFileChooser(".");
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int intRetVal = jfc.showOpenDialog(this);
		if (intRetVal == JFileChooser.APPROVE_OPTION) {
			playHistory.addMovieFromDirectory(jfc.getSelectedFile()
					.getAbsolutePath());
		}
	}

	private void miAddFileActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser jfc = new JFileChooser(".");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int intRetVal = jfc.showOpenDialog(this);
		if (intRetVal == JFileChooser.APPROVE_OPTION) {
			playHistory.addMovie(jfc.getSelectedFile()
					.getAbsolutePath());
		}
	}

	private void jslMovieProgressMousePressed(java.awt.event.MouseEvent evt) {
		// Calls pausePlay while the user drags the seek slider; the release handler seeks and then
		// calls pausePlay again.
		player.pausePlay();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		try {
			// Nimbus is chosen if it is installed, but the cross-platform look and feel set in the
			// next block replaces it whenever that second call succeeds.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(QvodPlayerUI.class.getName())
			.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(QvodPlayerUI.class.getName())
			.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(QvodPlayerUI.class.getName())
			.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(QvodPlayerUI.class.getName())
			.log(java.util.logging.Level.SEVERE, null, ex);
		}
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(SelteDor.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(SelteDor.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(SelteDor.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(SelteDor.class.getName()).log(Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			// The frame is built on the event dispatch thread, so all of the constructor's Swing
			// setup runs there.
			public void run() {
				new QvodPlayerUI().setVisible(true);
			}
		});
	}

	/**
	 * isDownloadPage picks the list the Play button draws from; it matches the tab buttons'
	 * starting state. paused is flipped by both Play and Pause.
	 */
	private boolean isDownloadPage = true;
	private boolean paused = false;
	private boolean outputAllowed = false;
	/**
	 * The player's volume in slider steps, 0 to 10, used as the baseline for the relative changes
	 * in jslVolumeMouseReleased.
	 */
	private int currentVolume = 5;

	@Override
	public void processAction(LDownLoadItem sender, String actionName,
			String args) {
		// Download-list callback. For playMovie, the previous current item becomes lastPlayItem
		// and the sender becomes current. The file is chosen by the same 30 percent rule as
		// btnPlayMouseClicked, but only if that file exists. The playback work is queued on the
		// event dispatch thread with invokeLater.
		if (actionName != null) {
			if (actionName.equals("writeDownloadInfo")) {
			}
		}
		if (actionName != null) {
			if (actionName.equals("playMovie")) {
				dlList.lastPlayItem = dlList.currentPlay;
				dlList.currentPlay = sender;
				try {

					int percents = (int) (sender.downloaderObj
							.getCurrentLength()
							/ sender.downloaderObj.movieFileLength * 100.0);
					if (percents >= 30) {
						if (new File(sender.downloaderObj.qvodWorkDir + "/"
								+ sender.downloaderObj.getMovieFileName())
								.exists()) {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									dlList.selectedDownLoadItem
											.setPlayButton(false);
									dlList.selectedDownLoadItem
											.setPauseButton(true);
									lblMovieInfo
											.setText(dlList.selectedDownLoadItem.movieShowName);
									jslMovieProgress.setValue(0);
									playMovie(dlList.selectedDownLoadItem.downloaderObj.qvodWorkDir
											+ "/"
											+ dlList.selectedDownLoadItem.downloaderObj
													.getMovieFileName());
								}
							});
						}
					} else {
						String destfile = ConfigLoader.config.downloadDir + "/"
								+ sender.movieShowName;
						if (new File(destfile).exists()) {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									dlList.selectedDownLoadItem
											.setPlayButton(false);
									dlList.selectedDownLoadItem
											.setPauseButton(true);
									lblMovieInfo
											.setText(dlList.selectedDownLoadItem.movieShowName);
									jslMovieProgress.setValue(0);
									playMovie(ConfigLoader.config.downloadDir + "/"
											+ dlList.selectedDownLoadItem.movieShowName);
								}
							});
						}
					}
				} catch (Exception ex) {
					Logger.getLogger(QvodPlayerUI.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			} else if (actionName != null) {
				// pauseMovie from an item restores that item's Play button and fully stops
				// playback through the stop handler.
				if (actionName.equals("pauseMovie")) {
					sender.setPlayButton(true);
					sender.setPauseButton(false);
					btnStopPlayMouseClicked(null);
				}
			}
		}
	}

	@Override
	public void run() {
		// Adds one to the static runTimes each second for as long as the process lives; an
		// interrupt is logged and the loop carries on.
		while (true) {
			try {
				Thread.sleep(1000);
				runTimes += 1;
			} catch (InterruptedException ex) {
				Logger.getLogger(QvodDownLoad.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Player callback: shows the percentage on the seek bar and its tooltip. At 99 percent or more
	 * it queues the stop handler on the event thread, so a movie counts as finished just before
	 * 100.
	 */
	public void reportPlayProgress(Object jmp, int percent) {
		jslMovieProgress.setValue(percent);
		jslMovieProgress.setToolTipText(percent + "%");
		if (percent >= 99) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					btnStopPlayMouseClicked(null);
				}
			});
		}
	}

	public void reportPlayAction(Object jmp, String string) {
	}

	@Override
	public void runAction(Object sender, String moviePath) {
		// History-list callback: plays the given path through playMovie, which checks that the
		// file exists first.
		playMovie(moviePath);
	}
}
