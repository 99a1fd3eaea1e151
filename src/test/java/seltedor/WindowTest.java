/*
 * Checks the main window as main builds it, using synthetic clicks and a drag. It covers which
 * page shows and how the tab buttons switch pages, and that dragging the resize handle grows the
 * window and lays the panels out again. It also covers the About window and minimise. Last, the
 * close button must stop running downloads and exit with status 0; a security manager traps that
 * exit so the JVM runs on.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import LPlayerUILib.JImageButton;
import LPlayerUILib.JImagePanel;

/**
 * The main window as main builds it: pages, minimise, resize and About.
 */
public class WindowTest {

    static QvodPlayerUI ui;

    @BeforeClass
    public static void open() throws Exception {
        newHome();
        ui = openPlayer();
    }

    @Test
    public void opensOnDownloadPageAndTabsSwitchPages() throws Exception {
        Component listWork = get(ui, "plListWork");
        Component dlList = get(ui, "dlList");
        Component playHistory = get(ui, "playHistory");
        assertTrue(listWork.isShowing() && dlList.isShowing());
        assertFalse(playHistory.isShowing());

        click(get(ui, "btnSwitchPlaying"));
        assertTrue(playHistory.isShowing());
        assertFalse(listWork.isShowing() || dlList.isShowing());

        click(get(ui, "btnSwitchAddMovie"));
        assertTrue(listWork.isShowing() && dlList.isShowing());
        assertFalse(playHistory.isShowing());
    }

    @Test
    public void resizeHandleLaysOutPanelsAgain() throws Exception {
        JImagePanel flag = get(ui, "playerflag");
        int width = ui.getWidth();
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Point p = flag.getLocationOnScreen();
            long t = System.currentTimeMillis();
            // Press at (2, 2) on the handle, then drag to (102, 52): 100 pixels right and 50 down.
            // The screen coordinates add the same offsets to the handle's position.
            flag.dispatchEvent(new java.awt.event.MouseEvent(flag, java.awt.event.MouseEvent.MOUSE_PRESSED, t, 0, 2, 2, p.x + 2, p.y + 2, 1, false, 1));
            flag.dispatchEvent(new java.awt.event.MouseEvent(flag, java.awt.event.MouseEvent.MOUSE_DRAGGED, t, 0, 102, 52, p.x + 102, p.y + 52, 1, false, 1));
            flag.dispatchEvent(new java.awt.event.MouseEvent(flag, java.awt.event.MouseEvent.MOUSE_RELEASED, t, 0, 102, 52, p.x + 102, p.y + 52, 1, false, 1));
        });
        // The window should grow by exactly the 100 pixels dragged.
        waitFor(() -> ui.getWidth() == width + 100, 5000);
        sync();
        JImageButton close = get(ui, "btnClose");
        Component topBar = get(ui, "topBar");
        Component plTask = get(ui, "plTask");
        Component contentPanels = get(ui, "contentPanels");
        // After layout, the top bar spans the window, and the close button, task panel and handle
        // each sit at the right edge of their parents.
        assertEquals(ui.getWidth(), topBar.getWidth());
        assertEquals(topBar.getWidth() - close.getWidth(), close.getX());
        assertEquals(contentPanels.getWidth() - plTask.getWidth(), plTask.getX());
        assertEquals(flag.getParent().getWidth() - flag.getWidth(), flag.getX());
    }

    @Test
    public void aboutOpensAndCloses() throws Exception {
        click(get(ui, "btnAbout"));
        Window about = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof QvodPlayerAbout && w.isShowing()) {
                about = w;
            }
        }
        assertNotNull(about);
        // text reads the first JLabel found depth-first.
        assertTrue(text(about).contains("LvodPlayer V3.0"));
        final Window shown = about;
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JButton) find(shown, javax.swing.JButton.class)).doClick());
        assertFalse(about.isShowing());
    }

    @Test
    public void minimiseIconifies() throws Exception {
        click(get(ui, "btnMin"));
        // Only the ICONIFIED bit is tested, since other state bits may be set too.
        waitFor(() -> (ui.getExtendedState() & Frame.ICONIFIED) != 0, 5000);
    }

    @Test
    public void closeButtonStopsDownloadsAndExits() throws Exception {
        // The silent peer keeps the download running until close stops it.
        java.net.ServerSocket silent = silentPeer();
        Lvod.Config.ConfigLoader.config.qvodPeer = "127.0.0.1:" + silent.getLocalPort();
        LDownLoadList dl = get(ui, "dlList");
        // "ab" twenty times fills the 40-character hash field.
        String url = "qvod://1000|" + "ab".repeat(20) + "|x.avi|";
        SwingUtilities.invokeAndWait(() -> dl.addQvodUrls(url));
        Lvod.DownLoader down = dl.downloadItemMap.get(url).downloaderObj;
        down.start();
        assertTrue(down.isRunning());
        int[] status = {-1};
        // checkExit records the status and throws, so the close handler's System.exit ends without
        // stopping the JVM. The empty checkPermission allows everything else, including removing
        // the manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit trapped");
            }

            @Override
            public void checkPermission(java.security.Permission p) {
            }
        });
        try {
            click(get(ui, "btnClose"));
        } finally {
            System.setSecurityManager(null);
        }
        // The status stays -1 if exit was never called.
        assertEquals(0, status[0]);
        assertFalse(down.isRunning());
        silent.close();
    }

    private static String text(Component c) {
        return String.valueOf(((JLabel) find(c, JLabel.class)).getText());
    }

    private static Component find(Component c, Class<?> type) {
        // Depth-first: first the component itself, then each child in order; null when nothing
        // matches.
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                Component found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
