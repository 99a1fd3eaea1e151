/*
 * Checks that download entries saved in the history file come back at start with the state their
 * files show, that delete asks first and then stops the download and removes its folder and saved
 * entry, and that the file keeps awkward names. Setup writes the history file and the files on
 * disk, then starts the player so that it reads them. Tests run in name order, and that order
 * counts: the first expects three entries, the second removes one and the third replaces the list.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import LPlayerUILib.JImageButton;
import Lvod.DownLoader;
import Lvod.Config.ConfigLoader;
import Lvod.PlayList.PlayListLoader;

/**
 * The saved download history: restart, delete, and the history file itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HistoryTest {

    static QvodPlayerUI ui;
    static LDownLoadList dl;

    static String url(int n, String name) {
        return "qvod://102400|" + String.format("%040d", n) + "|" + name + "|";
    }

    @BeforeClass
    public static void open() throws Exception {
        newHome();
        ConfigLoader.config.loadConfig();
        new File(ConfigLoader.config.downloadDir).mkdirs();
        Files.write(new File(ConfigLoader.config.downloadDir, "done.avi").toPath(), new byte[10]);
        // This downloader only supplies the work folder and file path used for the second URL, so
        // the partial file lands where the player looks for it.
        DownLoader part = new DownLoader();
        part.initDownloader(url(2, "part.avi"), null);
        new File(part.qvodWorkDir).mkdirs();
        Files.write(new File(part.movieFile).toPath(), new byte[40 * 1024]);
        // Numbering from the list's size gives done, part and none the numbers 1, 2 and 3 used in
        // the tests, since the fresh home starts with an empty list.
        for (String name : new String[] {"done.avi", "part.avi", "none.avi"}) {
            PlayListLoader.addHistory(url(PlayListLoader.playLists.size() + 1, name), "", "", name);
        }
        PlayListLoader.savePlayListWithXML();
        // Cleared after saving, so the player's entries must come from the file.
        PlayListLoader.playLists.clear();
        ui = openPlayer();
        dl = get(ui, "dlList");
    }

    @Test
    public void atStartEachSavedDownloadComesBackWithItsState() throws Exception {
        assertEquals(3, dl.downloadItemMap.size());
        LDownLoadItem done = dl.downloadItemMap.get(url(1, "done.avi"));
        LDownLoadItem part = dl.downloadItemMap.get(url(2, "part.avi"));
        assertEquals("已完成", done.movieInfoText);
        assertTrue(((JImageButton) get(done, "btnPlay")).isVisible());
        assertEquals("未完成", part.movieInfoText);
        assertEquals(40, part.downloadProgress);
        assertEquals("未下载", dl.downloadItemMap.get(url(3, "none.avi")).movieInfoText);
    }

    @Test
    public void deleteAsksThenStopsAndRemovesEverything() throws Exception {
        // The silent peer keeps the started download running, so the test can see delete stop it.
        ServerSocket silent = silentPeer();
        ConfigLoader.config.qvodPeer = "127.0.0.1:" + silent.getLocalPort();
        JImageButton del = get(ui, "btnDelMovie");
        // With nothing selected, delete must open no dialog.
        click(del);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof JDialog && w.isShowing());
        }
        LDownLoadItem part = dl.downloadItemMap.get(url(2, "part.avi"));
        click(part);
        click(del);
        assertEquals("真的要删除吗？", answerDialog(JOptionPane.NO_OPTION));
        assertEquals(3, dl.downloadItemMap.size());

        click(get(part, "btnStartDownload"));
        assertTrue(part.downloaderObj.isRunning());
        click(del);
        answerDialog(JOptionPane.YES_OPTION);
        assertFalse(part.downloaderObj.isRunning());
        assertFalse(dl.downloadItemMap.containsKey(part.downloadUrl));
        assertFalse(new File(part.downloaderObj.qvodWorkDir).exists());
        // Reloading from disk checks the saved file as well as memory.
        PlayListLoader.loadPlayList();
        assertNull(PlayListLoader.findHistory(part.downloadUrl));
        assertEquals(2, PlayListLoader.playLists.size());
        silent.close();
    }

    @Test
    public void historyFileRoundTrip() throws Exception {
        PlayListLoader.playLists.clear();
        // The ampersand, angle brackets and Chinese name must survive being written as XML and
        // read back.
        PlayListLoader.addHistory(url(7, "a&b <c>.avi"), "/buf/7", "a&b <c>.avi", "a&b <c>.avi");
        PlayListLoader.addHistory(url(8, "电影.avi"), "/buf/8", "电影.avi", "电影.avi");
        PlayListLoader.savePlayListWithXML();
        PlayListLoader.loadPlayList();
        assertEquals(2, PlayListLoader.playLists.size());
        assertEquals("/buf/7", PlayListLoader.findHistory(url(7, "a&b <c>.avi")).bufferDir);
        assertEquals("电影.avi", PlayListLoader.findHistory(url(8, "电影.avi")).localSaveName);
        assertNull(PlayListLoader.findHistory(url(9, "x")));
    }
}
