/*
 * Runs an HTTP server, reachable only from this machine, that lets other programs hand over a qvod
 * URL. startListen binds the port and registers one handler. answer takes the url parameter from
 * the raw query, passes it to the listener on the Swing event thread, and replies with whatever
 * resultText the listener left. Because resultText is a shared static, it is reset and read inside
 * the same event-thread task that runs the listener.
 */
package LvodServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 接收其他程序发来的 qvod 地址：在本机回环端口上监听 HTTP 请求
 * GET /?url=<百分号编码的 qvod 地址>，交给下载列表添加，以 resultText（ok / have / error）作答。
 * 一次只处理一个请求。
 */
public class SingleHTTPServer {

    /** 监听端口，只在 127.0.0.1 上 */
    public static final int PORT = 8765;
    /** 添加的结果，由 LDownLoadList.addQvodUrls 设置 */
    public static String resultText = "";

    /**
     * Binds the port now (a port in use is only logged) and serves in a daemon thread.
     */
    public static void startListen(final JReportQvodUrl listener) {
        try {
            // Binding to the loopback address keeps other hosts out; a backlog of 0 leaves the
            // queue length to the system default.
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange, listener);
                }
            });
            // No executor: requests are handled one by one on the server's own thread, which is
            // started from a daemon thread and so is a daemon too (it never keeps the JVM alive).
            Thread t = new Thread(new Runnable() {
                public void run() {
                    server.start();
                }
            }, "SingleHTTPServer");
            t.setDaemon(true);
            t.start();
        } catch (IOException ex) {
            Logger.getLogger(SingleHTTPServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The list is changed on the event thread, and resultText is read there right after, so the
     * answer is the result of this request.
     */
    private static void answer(HttpExchange exchange, final JReportQvodUrl listener) throws IOException {
        // An array so that the event-thread task can set it; it stays error if decoding or the
        // listener throws, and a reply is still sent.
        final String[] result = {"error"};
        try {
            String url = "";
            String query = exchange.getRequestURI().getRawQuery();
            // The raw query keeps its percent escapes, so an encoded & or = inside the qvod URL
            // cannot split it. A repeated url= keeps the last value, and no url= passes an empty
            // string.
            for (String part : query == null ? new String[0] : query.split("&")) {
                if (part.startsWith("url=")) {
                    // An invalid escape throws IllegalArgumentException, which the catch below
                    // logs, and the answer stays error.
                    url = URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8);
                }
            }
            final String qvodUrl = url;
            // Blocks this server thread until the listener has run, so the reply is sent only
            // after the list has changed.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    // Reset first, so a listener that never sets resultText yields error instead
                    // of the previous request's result.
                    resultText = "error";
                    listener.reportQvodUrl(SingleHTTPServer.class, qvodUrl);
                    result[0] = resultText;
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(SingleHTTPServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        byte[] body = result[0].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // Always 200; the outcome is carried in the body as ok, have or error.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
