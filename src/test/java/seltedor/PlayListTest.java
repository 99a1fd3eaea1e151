/*
 * Drives the play-list page with synthetic clicks: adding a file and a folder from the file menu,
 * checking that the list survives a reload, single and double clicks, and previous and next. Setup
 * adds a folder of three WAVs on the event thread and opens the play page. Items 0 to 2 are then
 * a, b and c in every test, because the menu test only appends after them.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 播放列表 page: the file menu, double click and play, previous / next.
 */
public class PlayListTest {

    static QvodPlayerUI ui;
    static LCurrentPlayList pl;
    static File dir;

    @BeforeClass
    public static void open() throws Exception {
        File home = newHome();
        dir = new File(home, "movies");
        // The names are out of order and one lies in a subfolder, so the tests can see that a
        // folder adds its direct files sorted by name.
        for (String name : new String[] {"c.wav", "a.wav", "b.wav", "other/z.wav"}) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[] {1, 2, 3});
        }
        ui = openPlayer();
        pl = get(ui, "playHistory");
        SwingUtilities.invokeAndWait(() -> pl.addMovieFromDirectory(dir.getPath()));
        click(get(ui, "btnSwitchPlaying"));
    }

    static List<String> names(LCurrentPlayList list) throws Exception {
        JList<?> l = get(list, "lstMovies");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getModel().getSize(); i++) {
            names.add(l.getModel().getElementAt(i).toString());
        }
        return names;
    }

    static void choose(String menuItem, File f) throws Exception {
        JMenuItem mi = get(ui, menuItem);
        // invokeLater rather than invokeAndWait, because the menu opens a modal chooser and
        // waiting for the click would block until the chooser closes.
        SwingUtilities.invokeLater(mi::doClick);
        JFileChooser[] fc = new JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    fc[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
            return fc[0] != null;
        }, 10000);
        // Approving on the event thread closes the chooser as its OK button would; sync then lets
        // the addition that follows run.
        SwingUtilities.invokeAndWait(() -> {
            fc[0].setSelectedFile(f);
            fc[0].approveSelection();
        });
        sync();
    }

    static void clickItem(int index, int count) throws Exception {
        JList<?> l = get(pl, "lstMovies");
        // indexToLocation gives no usable point until the list has been laid out.
        waitFor(() -> l.isShowing() && l.getWidth() > 0, 5000);
        SwingUtilities.invokeAndWait(() -> {
            Point p = l.indexToLocation(index);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Three pixels inside the cell's corner hits that cell; a count of 2 makes the
                // click a double click.
                l.dispatchEvent(new MouseEvent(l, id, 0, 0, p.x + 3, p.y + 3, count, false, MouseEvent.BUTTON1));
            }
        });
        sync();
    }

    static String playing() throws Exception {
        return ((JLabel) get(ui, "lblMovieInfo")).getText();
    }

    @Test
    public void fileMenuAddsFileAndFolderKeptAfterRestart() throws Exception {
        int before = names(pl).size();
        choose("miAddFile", new File(dir, "other/z.wav"));
        choose("miAddDir", dir);
        List<String> all = names(pl);
        // Only the items added here are compared: the single file first, then a, b and c, and
        // other/z.wav does not appear again from the folder.
        assertEquals(Arrays.asList("z.wav", "a.wav", "b.wav", "c.wav"), all.subList(before, all.size()));
        assertTrue(((JList<?>) get(pl, "lstMovies")).isShowing());

        // A new list that loads from disk shows whether the additions were saved.
        LCurrentPlayList restarted = new LCurrentPlayList("/UIImages/video/bg-1.png");
        restarted.loadPlayList();
        assertEquals(all, names(restarted));
    }

    @Test
    public void doubleClickPlaysAndPlayButtonPlaysSelected() throws Exception {
        clickItem(1, 2);
        assertEquals("b.wav", playing());
        assertSame(pl.currentPlayItem, pl.selectedItem);
        click(get(ui, "btnStopPlay"));
        assertNull(pl.currentPlayItem);

        clickItem(2, 1);
        // A single click only selects, so nothing plays.
        assertEquals("", playing());
        assertEquals("c.wav", pl.selectedItem.movieName);
        click(get(ui, "btnPlay"));
        assertEquals("c.wav", playing());
        click(get(ui, "btnStopPlay"));
    }

    @Test
    public void previousAndNextMoveToNeighboursAndStopAtTheEnds() throws Exception {
        click(get(ui, "btnGoNext"));
        // With nothing playing, next does nothing.
        assertEquals("nothing current", "", playing());
        clickItem(0, 2);
        // Previous at the first item stays there.
        click(get(ui, "btnLast"));
        assertEquals("a.wav", playing());
        click(get(ui, "btnGoNext"));
        assertEquals("b.wav", playing());
        assertEquals("b.wav", pl.currentPlayItem.movieName);
        click(get(ui, "btnGoNext"));
        // From c, previous returns to b.
        click(get(ui, "btnLast"));
        assertEquals("b.wav", playing());

        int last = names(pl).size() - 1;
        clickItem(last, 2);
        String end = playing();
        // Next at the last item keeps it playing.
        click(get(ui, "btnGoNext"));
        assertEquals(end, playing());
        click(get(ui, "btnStopPlay"));
    }
}
