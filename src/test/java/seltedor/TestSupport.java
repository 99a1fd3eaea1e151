/*
 * Helpers that every test class uses to start the program as a user would and to act on it from
 * the test thread. newHome must run before openPlayer, since the player reads its settings from
 * that home. Clicks and dialog answers are queued on the event thread and then awaited with sync.
 * A modal dialog opened by a click therefore never blocks the test thread, and answerDialog can
 * find and close it.
 */
package seltedor;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: a fresh user home, the player as main builds it, clicks and dialogs.
 */
public class TestSupport {

    /**
     * Points user.home at a new temporary folder and returns it; its settings point updateUrl at
     * a port nothing listens on, so an update server running here shows no dialog in a test.
     */
    public static File newHome() throws Exception {
        // A new folder each call, so no test class sees another's settings or history.
        File home = Files.createTempDirectory("lvodhome").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        File data = new File(home, ".lvodplayer");
        data.mkdirs();
        Files.write(new File(data, "config.properties").toPath(),
                ("updateUrl=http://127.0.0.1:" + freePort() + "/version.txt\n").getBytes("UTF-8"));
        return home;
    }

    /** Starts the program through main and returns its window once it is open. */
    public static QvodPlayerUI openPlayer() throws Exception {
        QvodPlayerUI.main(new String[0]);
        waitFor(() -> findPlayer() != null && findPlayer().isShowing(), 20000);
        // the first wait ends the start-up task that showed the window, the second the
        // window-opened handler that it queued
        sync();
        sync();
        return findPlayer();
    }

    private static QvodPlayerUI findPlayer() {
        for (Frame f : Frame.getFrames()) {
            // getFrames still lists frames disposed by earlier classes in this JVM; isDisplayable
            // skips those.
            if (f instanceof QvodPlayerUI && f.isDisplayable()) {
                return (QvodPlayerUI) f;
            }
        }
        return null;
    }

    /** A loopback port that nothing listens on now. */
    public static int freePort() throws Exception {
        // Port 0 lets the system pick one, and closing the socket frees it again.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** A loopback socket that takes connections and answers nothing, so a download from it keeps running. */
    public static ServerSocket silentPeer() throws Exception {
        // accept is never called and nothing is written, so a client gets no data; the caller must
        // close the socket.
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /** Reads a field, private ones too, of obj or its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object obj, String name) throws Exception {
        // The search starts at the object's own class, so a field there hides a same-named field
        // further up. The cast is unchecked, so a wrong type fails where the caller assigns the
        // result.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(obj);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A user's click: press, release and click, queued on the event thread. */
    public static void click(Component c, int clickCount) throws Exception {
        // The click is queued, not waited on, so a modal dialog it opens blocks nothing.
        // Coordinates (2, 2) fall inside any component wider and taller than two pixels.
        SwingUtilities.invokeLater(() -> {
            long now = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, now, 0, 2, 2, clickCount, false, MouseEvent.BUTTON1));
            }
        });
        sync();
    }

    public static void click(Component c) throws Exception {
        click(c, 1);
    }

    /** Waits until the events queued so far have run (a modal dialog still lets them run). */
    public static void sync() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        // The condition is checked at least once, even with 0 millis, and polled every 50 ms until
        // the deadline has passed.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a JOptionPane dialog, answers it with value and returns its message. */
    public static String answerDialog(Object value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> (pane[0] = findPane()) != null, 10000);
        String message = String.valueOf(pane[0].getMessage());
        // Setting the value closes a dialog made by JOptionPane's show methods and becomes its
        // result.
        SwingUtilities.invokeLater(() -> pane[0].setValue(value));
        // After the pane is gone or replaced, sync lets the code after the dialog run before the
        // message is returned.
        waitFor(() -> findPane() != pane[0], 10000);
        sync();
        return message;
    }

    private static JOptionPane findPane() {
        for (Window w : Window.getWindows()) {
            // The count check keeps getComponent(0) from throwing on an empty content pane.
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            }
        }
        return null;
    }
}
