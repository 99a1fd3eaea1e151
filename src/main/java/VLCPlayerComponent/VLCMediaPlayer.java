/*
 * Plays movies through an mplayer process inside a CardLayout panel, which switches between a
 * welcome image and a heavyweight Canvas whose native window id is passed to mplayer with -wid.
 * playMovie starts a JMplayer and publishes it in currentPlayers. Pause, seek and volume send text
 * commands to that process, and stopPlay clears the field before quitting it. A daemon thread from
 * initPlayer polls the position each second and, like the end-of-file callback, passes it to the
 * Swing thread, which reports only while that same player is still current. A second, full-screen
 * JMplayer can run alongside and outlives stopPlay.
 */
package VLCPlayerComponent;

import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.sun.jna.Native;

import LPlayerUILib.JImagePanel;
import PlayerComponent.JPlayerReport;
import PlayerShell.JMplayer;

/**
 * 播放器区域：mplayer 把画面画在一个重量级 Canvas 上 (-wid)，没有影片时显示欢迎图片
 */
public class VLCMediaPlayer extends JPanel {

    /**
     * Receives progress reports on the Swing thread; while it is null, nothing is reported.
     */
    public JPlayerReport playerEvents = null;
    /**
     * The JMplayer playing in this area; null when no movie is loaded.
     */
    public volatile JMplayer currentPlayers = null;

    /**
     * The card names "welcome" and "video" used by showWelcome and showPlayer must match the names
     * given to add in the constructor.
     */
    private final CardLayout cards = new CardLayout();
    /**
     * Its native id can be read only once it is displayable; until then playMovie starts mplayer
     * without -wid, in mplayer's own window.
     */
    private final Canvas videoSurface = new Canvas();
    private final JImagePanel welcome = new JImagePanel("/UIImages/playerbgs/welcome.png");
    // 全屏播放用的 mplayer，在自己的窗口里，嵌入的那个停止后继续播放
    private JMplayer fullScreenPlayer = null;
    /**
     * Volatile because the progress thread reads it; pausePlay flips it, and playMovie and
     * stopPlay reset it to false.
     */
    private volatile boolean paused = false;
    // 音量百分比，十步走完全程
    private int volume = 50;

    /**
     * The welcome card is added first, so CardLayout shows it until showPlayer is called.
     */
    public VLCMediaPlayer() {
        setLayout(cards);
        setBackground(Color.black);
        videoSurface.setBackground(Color.black);
        add(welcome, "welcome");
        add(videoSurface, "video");
    }

    /**
     * Starts the thread that reports the position about once a second while a movie plays.
     */
    public void initPlayer() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    // The field is copied once per pass, so a concurrent stopPlay cannot null it
                    // between the check and the query.
                    JMplayer mp = currentPlayers;
                    // No position is asked for while paused, so no progress reports arrive then.
                    if (mp != null && !paused) {
                        // pausing_keep_force: a pause that comes meanwhile is not undone by the query
                        String ans = mp.ask("pausing_keep_force get_percent_pos", "ANS_PERCENT_POSITION");
                        // A null answer skips this tick, and the next try comes a second later.
                        if (ans != null) {
                            report(mp, Integer.parseInt(ans.trim()), false);
                        }
                    }
                }
            }
        }, "player-progress");
        // Daemon, so this thread never keeps the JVM alive; an interrupt during the sleep ends it.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Runs on the Swing thread and drops the report if mp is no longer current or playback is
     * paused, except for the end report, which goes through even while paused. Example: stopPlay
     * sets currentPlayers to null before quitting, so the quit player's exit callback calls
     * report(mp, 100, true), but currentPlayers != mp and nothing is reported.
     */
    private void report(final JMplayer mp, final int percent, final boolean end) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (currentPlayers == mp && (end || !paused) && playerEvents != null) {
                    playerEvents.reportPlayProgress(VLCMediaPlayer.this, percent);
                }
            }
        });
    }

    public void showWelcome() {
        cards.show(this, "welcome");
    }

    public void showPlayer() {
        cards.show(this, "video");
    }

    /**
     * Ends what plays now and plays the file in this area, at the middle volume.
     */
    public void playMovie(String path) {
        // stopPlay nulls the old player, so its exit report is dropped, and shows the welcome
        // card; showPlayer then switches back so the canvas is the visible card when the new
        // mplayer attaches to it.
        stopPlay();
        endFullScreen();
        showPlayer();
        // Each new movie starts unpaused at volume 50, whatever the previous movie was set to.
        paused = false;
        volume = 50;
        try {
            final JMplayer mp;
            // Native.getComponentID needs a displayable heavyweight component; its id lets -wid
            // draw the video into the canvas.
            if (videoSurface.isDisplayable()) {
                mp = new JMplayer(path, "-wid", String.valueOf(Native.getComponentID(videoSurface)),
                        "-volume", String.valueOf(volume));
            } else {
                mp = new JMplayer(path, "-volume", String.valueOf(volume));
            }
            // Published only after the process has started; if the constructor throws,
            // currentPlayers keeps the null that stopPlay set.
            currentPlayers = mp;
            // mplayer 自己退出 (到了文件末尾)：报告 100
            mp.onExit(new Runnable() {
                public void run() {
                    report(mp, 100, true);
                }
            });
        } catch (Exception ex) {
            // A failed start shows the welcome card again, so the empty canvas is not left on
            // screen.
            Logger.getLogger(VLCMediaPlayer.class.getName()).log(Level.SEVERE, null, ex);
            showWelcome();
        }
    }

    /**
     * Toggles pause.
     */
    public void pausePlay() {
        // The local flag is flipped together with the toggle command, so the poller and report
        // know when playback is paused.
        JMplayer mp = currentPlayers;
        if (mp != null) {
            mp.send("pause");
            paused = !paused;
        }
    }

    public void stopPlay() {
        JMplayer mp = currentPlayers;
        // Cleared before quit, so the poller and the exit callback treat this player as gone and
        // report nothing for it.
        currentPlayers = null;
        paused = false;
        if (mp != null) {
            mp.quit();
        }
        showWelcome();
    }

    /**
     * Goes to percent of the movie, keeping a pause as it is.
     */
    public void seekPlay(int percent) {
        JMplayer mp = currentPlayers;
        if (mp != null) {
            // The percent is sent as given; no range check is made here.
            mp.send("pausing_keep seek " + percent + " 1");
        }
    }

    public void moveVolumeToUp() {
        setVolume(volume + 10);
    }

    /**
     * Each step is 10 points. Example: volume 80 with steps 3 gives 110, which setVolume clamps to
     * 100.
     */
    public void jumpVolumeToUp(int steps) {
        setVolume(volume + steps * 10);
    }

    public void jumpVolumeToDown(int steps) {
        setVolume(volume - steps * 10);
    }

    private void setVolume(int v) {
        // The clamped value is stored even when no player runs, so it is the volume a full-screen
        // player starts with, until playMovie resets it to 50.
        volume = Math.max(0, Math.min(100, v));
        JMplayer mp = currentPlayers;
        if (mp != null) {
            mp.send("pausing_keep_force volume " + volume + " 1");
        }
    }

    /**
     * Goes on with the current movie from where it is, full screen in mplayer's own window; it
     * keeps playing when this area stops.
     */
    public void fullScreenPlay() {
        JMplayer mp = currentPlayers;
        if (mp == null) {
            return;
        }
        // Asked while the embedded player is still current; if no answer comes, the full-screen
        // player starts from 0.
        String pos = mp.ask("pausing_keep_force get_time_pos", "ANS_TIME_POSITION");
        endFullScreen();
        try {
            // The new process plays the same file from pos seconds with -fs at the current volume;
            // the embedded player is left running as it is.
            fullScreenPlayer = new JMplayer(mp.moviePath, "-fs", "-ss", pos == null ? "0" : pos.trim(),
                    "-volume", String.valueOf(volume));
        } catch (Exception ex) {
            Logger.getLogger(VLCMediaPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only playMovie and fullScreenPlay call this; stopPlay leaves the full-screen player running.
     */
    private void endFullScreen() {
        if (fullScreenPlayer != null) {
            fullScreenPlayer.quit();
            fullScreenPlayer = null;
        }
    }
}
