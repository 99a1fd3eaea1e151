/*
 * Tests CheckUpdate against an HttpServer on a loopback port chosen by the system, which serves
 * the text in published at /version.txt and counts requests. One test publishes a higher version
 * after a comment line and expects a dialog naming it. The other publishes the running version,
 * then points at a port with nothing listening, and expects no dialog in either case.
 */
package LvodUpdater;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import Lvod.Config.ConfigLoader;

/**
 * The update check against a version served by the test.
 */
public class CheckUpdateTest {

    static volatile String published;
    /**
     * Increased after each response is written, so a test can wait until its request has been
     * served.
     */
    static volatile int requests;
    static String address;

    @BeforeClass
    public static void serve() throws Exception {
        newHome();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version.txt", ex -> {
            byte[] body = published.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            requests++;
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
    }

    @Test
    public void newerVersionShowsDialogNamingIt() throws Exception {
        published = "# comment\n10.0\n";
        ConfigLoader.config.updateUrl = address;
        CheckUpdate.startUpdate();
        assertTrue(answerDialog(JOptionPane.OK_OPTION).contains("V10.0"));
    }

    @Test
    public void sameVersionOrNoServerShowsNothing() throws Exception {
        published = "3.0\n";
        ConfigLoader.config.updateUrl = address;
        int before = requests;
        CheckUpdate.startUpdate();
        // Waits until the server has answered this check before the URL is switched.
        waitFor(() -> requests > before, 5000);
        // Nothing is expected to listen on loopback port 1, so this check cannot reach a server.
        ConfigLoader.config.updateUrl = "http://127.0.0.1:1/version.txt";
        CheckUpdate.startUpdate();
        // Gives the failing check time to finish, then sync runs before the windows are inspected
        // for a showing dialog.
        Thread.sleep(1500);
        sync();
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof JDialog && w.isShowing());
        }
    }
}
