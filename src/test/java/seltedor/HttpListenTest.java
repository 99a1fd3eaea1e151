/*
 * Sends qvod URLs to the player's HTTP listener on its fixed port and checks both the reply and
 * the effect. A new URL answers "ok" and is shown first and saved, a repeat answers "have", and
 * malformed ones answer "error" and change nothing.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import Lvod.PlayList.PlayListLoader;
import LvodServer.SingleHTTPServer;

/**
 * qvod URLs sent over HTTP to the listener that the player starts.
 */
public class HttpListenTest {

    /**
     * The name field is percent-encoded UTF-8.
     */
    static final String URL = "qvod://1000|0123456789abcdef0123456789abcdef01234567|%E7%94%B5%E5%BD%B1.avi|";
    static LDownLoadList list;

    @BeforeClass
    public static void open() throws Exception {
        newHome();
        // another test JVM on this machine may hold the fixed port for a while
        waitFor(() -> {
            try (ServerSocket s = new ServerSocket(SingleHTTPServer.PORT, 1, InetAddress.getLoopbackAddress())) {
                return true;
            } catch (Exception ex) {
                return false;
            }
        }, 60000);
        list = get(openPlayer(), "dlList");
    }

    /**
     * The whole qvod URL is encoded again as the url parameter, so its bars and percent signs
     * arrive intact; the timeouts keep an unanswering listener from hanging the test.
     */
    static String send(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SingleHTTPServer.PORT + "/?url="
                + URLEncoder.encode(url, "UTF-8")).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void goodUrlIsAddedOnTopAndSaved() throws Exception {
        assertEquals("ok", send(URL));
        // The addition runs on the event thread, so sync lets it finish before the list is read.
        sync();
        LDownLoadItem item = list.downloadItemMap.get(URL);
        assertTrue(item.isShowing());
        // A Y of 0 is the top of the list.
        assertEquals(0, item.getY());
        PlayListLoader.loadPlayList();
        assertNotNull(PlayListLoader.findHistory(URL));
    }

    @Test
    public void sameUrlAgainIsHaveAndMalformedIsError() throws Exception {
        // A different size field gives a URL the other test never sends, so the two tests don't
        // depend on their order.
        String url = URL.replace("1000", "2000");
        send(url);
        int items = list.downloadItemMap.size();
        assertEquals("have", send(url));
        // This one has no name field.
        assertEquals("error", send("qvod://1000|0123456789abcdef0123456789abcdef01234567|"));
        assertEquals("error", send("http://127.0.0.1/movie.avi"));
        assertEquals(items, list.downloadItemMap.size());
        assertEquals(items, PlayListLoader.playLists.size());
    }
}
