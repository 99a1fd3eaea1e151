package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import JAppToolKit.JRunHelper;
import LPlayerUILib.JImageButton;
import Lvod.DownLoader;
import Lvod.Config.ConfigLoader;
import Lvod.PlayList.PlayListLoader;
import Lvod.PlayList.VodUrlFilters;

/**
 * The download page with the qvod stand-in (stubs/QvodPeer.java) on a free loopback port.
 */
public class DownloadTest {

    static QvodPlayerUI ui;
    static LDownLoadList dl;
    static Process peer;
    static File shared;
    /**
     * The key is the decoded movie name such as "x.avi"; the value is the full URL as the peer
     * printed it.
     */
    static Map<String, String> urls = new HashMap<>();

    @BeforeClass
    public static void open() throws Exception {
        shared = new File(newHome(), "shared");
        shared.mkdirs();
        // A fixed seed gives the same file contents on every run; the two files whose names start
        // with 小 片 get 50000 bytes, the rest 1000000.
        Random r = new Random(1);
        for (String n : new String[] {"a", "b", "c", "d", "play", "x", "电影 一", "小 片", "小 片 二"}) {
            byte[] b = new byte[n.startsWith("小 片") ? 50000 : 1000000];
            r.nextBytes(b);
            Files.write(new File(shared, n + ".avi").toPath(), b);
        }
        int port = freePort();
        // Runs the peer's source file with this JVM's own java binary, capped by --rate; stderr is
        // merged so one reader sees all of its output.
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QvodPeer.java",
                shared.getPath(), "--port", "" + port, "--rate", "200").redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        // Reads until all nine URLs have been seen; other output lines are skipped.
        while (urls.size() < 9) {
            String line = in.readLine();
            if (line.startsWith("qvod://")) {
                urls.put(VodUrlFilters.decodeMovieName(VodUrlFilters.getMovieStr(line)), line);
            }
        }
        ui = openPlayer();
        // Set only after the UI is open, so later downloads go to this peer.
        ConfigLoader.config.qvodPeer = "127.0.0.1:" + port;
        dl = get(ui, "dlList");
    }

    @AfterClass
    public static void close() {
        peer.destroy();
    }

    /** Types the URL into the field and presses 添加. */
    static void enter(String url) throws Exception {
        ((JTextField) get(ui, "txtDownLoadUrl")).setText(url);
        click(get(ui, "btnAddMovie"));
    }

    static LDownLoadItem add(String name) throws Exception {
        enter(urls.get(name));
        // Items are keyed by their exact URL text.
        return dl.downloadItemMap.get(urls.get(name));
    }

    static JImageButton button(LDownLoadItem item) throws Exception {
        return get(item, "btnStartDownload");
    }

    static byte[] source(String name) throws Exception {
        return Files.readAllBytes(new File(shared, name).toPath());
    }

    @Test
    public void addFromUrlField() throws Exception {
        LDownLoadItem x = add("x.avi");
        LDownLoadItem item = add("电影 一.avi");
        assertEquals("电影 一.avi", item.movieShowName);
        assertEquals("未下载", item.movieInfoText);
        // The newest item sits at the top (y 0) and pushes earlier ones down by 80 pixels.
        assertEquals(0, item.getY());
        assertEquals(80, x.getY());
        // Adding also records a history entry; reloading checks that it was saved under the
        // decoded name.
        PlayListLoader.loadPlayList();
        assertEquals("电影 一.avi", PlayListLoader.findHistory(urls.get("电影 一.avi")).localSaveName);

        int count = dl.downloadItemMap.size();
        // Each rejected entry shows a dialog and adds nothing: an empty field, a hash that is too
        // short, and a URL that is already listed.
        enter("");
        assertEquals("请输入下载地址！", answerDialog(0));
        enter("qvod://12|abc|x.avi|");
        assertEquals("地址错误！", answerDialog(0));
        enter(urls.get("电影 一.avi"));
        assertEquals("地址错误！", answerDialog(0));
        assertEquals(count, dl.downloadItemMap.size());
    }

    @Test
    public void downloadStopResumeLimitAndTimeout() throws Exception {
        LDownLoadItem a = add("a.avi");
        DownLoader down = a.downloaderObj;
        click(button(a));
        assertEquals("停止", button(a).buttonText);
        // Waits until downloadProgress reaches 10 before checking the tooltip.
        waitFor(() -> a.downloadProgress >= 10, 10000);
        assertTrue(a.getToolTipText().contains("下载中"));

        click(button(a));
        assertEquals("下载", button(a).buttonText);
        double stopped = down.getCurrentLength();
        // After a stop, the length must stay the same for 400 ms.
        Thread.sleep(400);
        assertEquals(stopped, down.getCurrentLength(), 0);
        assertTrue(a.getToolTipText().contains("已停止"));

        click(button(a));
        // After resuming, the length must grow past the stopped value, and the partial file must
        // match the start of the source byte for byte.
        waitFor(() -> down.getCurrentLength() > stopped + 50, 10000);
        byte[] part = Files.readAllBytes(new File(down.movieFile).toPath());
        assertArrayEquals(Arrays.copyOf(source("a.avi"), part.length), part);

        LDownLoadItem b = add("b.avi"), c = add("c.avi"), d = add("d.avi");
        // With a still running, starting b and c makes three, so starting d must be refused with a
        // dialog.
        click(button(b));
        click(button(c));
        click(button(d));
        assertEquals("只能同时下载3个任务！", answerDialog(0));
        assertFalse(d.downloaderObj.isRunning());
        // b and c are stopped again, and a is stopped at the end, so later tests have free slots.
        click(button(b));
        click(button(c));

        String peerAddress = ConfigLoader.config.qvodPeer;
        // A fresh free port with nothing listening, so the next download cannot connect.
        ConfigLoader.config.qvodPeer = "127.0.0.1:" + freePort();
        try {
            // Any well-formed URL will do here, since no peer answers.
            enter("qvod://100|" + "0".repeat(40) + "|gone.avi|");
            LDownLoadItem gone = dl.downloadItemMap.get("qvod://100|" + "0".repeat(40) + "|gone.avi|");
            click(button(gone));
            waitFor(() -> "超时退出".equals(gone.movieInfoText), 2000); // at once, no retry
            assertFalse(gone.downloaderObj.isRunning());
        } finally {
            // Restored in finally, so other tests keep using the peer even if this part fails.
            ConfigLoader.config.qvodPeer = peerAddress;
        }
        // Stops a and frees its slot.
        click(button(a));
    }

    @Test
    public void finishedMovieLandsInDownloadFolder() throws Exception {
        LDownLoadItem item = add("小 片.avi");
        File buffer = new File(item.downloaderObj.movieFile);
        File movie = new File(ConfigLoader.config.downloadDir, "小 片.avi");
        click(button(item));
        // Finished means the movie is in the download folder and the buffer file no longer exists.
        waitFor(() -> movie.isFile() && !buffer.exists(), 15000);
        sync();
        assertArrayEquals(source("小 片.avi"), Files.readAllBytes(movie.toPath()));
        assertEquals("已完成", item.movieInfoText);
        assertTrue(((Component) get(item, "btnPlay")).isVisible());
        assertFalse(button(item).isVisible());

        // a copy that fails (here the download folder is gone) keeps the buffer
        String folder = ConfigLoader.config.downloadDir;
        // A subfolder that does not exist makes the copy fail.
        ConfigLoader.config.downloadDir = folder + "/gone";
        try {
            LDownLoadItem kept = add("小 片 二.avi");
            File keptBuffer = new File(kept.downloaderObj.movieFile);
            click(button(kept));
            waitFor(() -> "已完成".equals(kept.movieInfoText), 15000);
            // Extra wait after 已完成, so the buffer is checked only after any follow-up work has had
            // time to run.
            Thread.sleep(1500);
            assertArrayEquals(source("小 片 二.avi"), Files.readAllBytes(keptBuffer.toPath()));
        } finally {
            ConfigLoader.config.downloadDir = folder;
        }
    }

    @Test
    public void playsBufferFromThirtyPercent() throws Exception {
        LDownLoadItem item = add("play.avi");
        JImageButton play = get(item, "btnPlay");
        assertFalse(play.isVisible());
        click(button(item));
        // The play button appears only once at least 30 percent of the file is buffered, which is
        // checked right after.
        waitFor(() -> play.isVisible(), 10000);
        assertTrue(item.downloaderObj.getCurrentLength() >= 0.3 * item.downloaderObj.movieFileLength);

        click(play);
        sync();
        assertSame(item, dl.currentPlay);
        assertEquals(item.downloaderObj.getMovieFileName(), ((JLabel) get(ui, "lblMovieInfo")).getText());
        assertTrue(((Component) get(ui, "btnPause")).isVisible());
        assertTrue(item.downloaderObj.isRunning());
        // Early playback uses the buffer: the download keeps running and nothing appears in the
        // download folder yet.
        assertFalse(new File(ConfigLoader.config.downloadDir, "play.avi").exists());
        // Stops the download so it does not take a slot from other tests.
        click(button(item));
    }

    @Test
    public void qvodUrlRules() throws Exception {
        DownLoader d = new DownLoader();
        // 40 hex characters in mixed case; both cases must be accepted.
        String h = "0123456789abcdef0123456789ABCDEF01234567";
        assertTrue(d.checkQvodUrl("qvod://1024|" + h + "|a.avi|"));
        // Rejected in turn: non-numeric, empty, negative and zero size; a 39-character hash and a
        // non-hex hash; an empty name; a missing final bar; the wrong scheme; an extra bar in the
        // name; and a bad percent escape.
        for (String bad : new String[] {"qvod://12k|" + h + "|a.avi|", "qvod://|" + h + "|a.avi|",
                "qvod://-1|" + h + "|a.avi|", "qvod://0|" + h + "|a.avi|", "qvod://1|" + h.substring(1) + "|a.avi|",
                "qvod://1|" + h.replace('a', 'g') + "|a.avi|", "qvod://1|" + h + "||", "qvod://1|" + h + "|a.avi",
                "http://1|" + h + "|a.avi|", "qvod://1|" + h + "|a|b|", "qvod://1|" + h + "|%zz.avi|"}) {
            assertFalse(bad, d.checkQvodUrl(bad));
        }
        // A percent-encoded name containing a literal plus; getMovieStr returns it still encoded.
        String url = "qvod://2048|" + h + "|%E7%94%B5%E5%BD%B1%20a+b.avi|";
        assertTrue(d.checkQvodUrl(url));
        assertEquals("%E7%94%B5%E5%BD%B1%20a+b.avi", VodUrlFilters.getMovieStr(url));
        d.initDownloader(url, null);
        // Size 2048 gives movieFileLength 2 with zero tolerance, so the size field is divided by
        // 1024.
        assertEquals(2, d.movieFileLength, 0);
        // The buffer path is the app data directory, then buffer, the lowercased hash and the
        // decoded name; '+' stays a plus rather than becoming a space.
        assertEquals(new File(JRunHelper.getAppDataDirPath(), "buffer/" + h.toLowerCase() + "/电影 a+b.avi"),
                new File(d.movieFile));
        assertEquals("电影 a+b.avi", d.getDownLoadMovieStr(url));
        // Decoded slashes become underscores, so the name stays a single file name inside the
        // buffer folder.
        assertEquals(".._.._x.avi", d.getDownLoadMovieStr("qvod://1|" + h + "|..%2F..%2Fx.avi|"));
    }
}
