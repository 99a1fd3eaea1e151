/*
 * Checks once in the background whether a newer version is published at the configured address.
 * The worker takes the first usable line it reads as the newest version and compares it with
 * VERSION part by part. If the published version is newer, it shows a message on the Swing event
 * thread. Any failure, a malformed version included, is only logged.
 */
package LvodUpdater;

import Lvod.Config.ConfigLoader;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * 启动时检查更新：后台读取 ConfigLoader.config.updateUrl 上发布的最新版本号（第一行非空、
 * 不以 # 开头的行），比本版本新时提示用户；读不到只记日志。
 */
public class CheckUpdate {

    /** 本程序的版本，即窗口标题 LvodPlayer V3.0 中的版本 */
    public static final String VERSION = "3.0";

    /**
     * Returns at once; the check runs in a daemon thread.
     */
    public static void startUpdate() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                checkUpdate();
            }
        }, "CheckUpdate");
        t.setDaemon(true);
        t.start();
    }

    private static void checkUpdate() {
        // Read when the check runs, so loadConfig must run before startUpdate for the configured
        // address to be used.
        String address = ConfigLoader.config.updateUrl;
        try {
            URLConnection conn = new URL(address).openConnection();
            // Three-second limits stop a silent server from holding the thread for long; as a
            // daemon, the thread never delays exit either.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            String newest = null;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                // Stops at the first non-blank line that does not start with #: the lines "#
                // latest", "" and "3.1" yield 3.1.
                for (String line = in.readLine(); newest == null && line != null; line = in.readLine()) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        newest = line;
                    }
                }
            }
            if (newest == null) {
                throw new Exception("no version in " + address);
            }
            // A part that is not a number makes parseInt throw NumberFormatException, which is
            // logged, so no dialog appears.
            if (compareVersion(newest, VERSION) > 0) {
                final String message = "LvodPlayer 有新版本 V" + newest + "，请下载更新！";
                // The dialog is built on the event thread, as Swing requires, not on this worker.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, message, "软件更新", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        } catch (Exception ex) {
            Logger.getLogger(CheckUpdate.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Compares dotted versions number by number; a missing part counts as 0, so 3 equals 3.0 and
     * 3.10 is newer than 3.9.
     */
    private static int compareVersion(String a, String b) {
        // Parts are trimmed, but an empty part, as in 3..1, makes parseInt throw up to
        // checkUpdate.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (na != nb) {
                // Integer.compare gives only the sign, so parts far apart cannot overflow the way
                // subtracting them could.
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }
}
