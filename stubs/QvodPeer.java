/*
 * Stand-in for the qvod peer-to-peer network, which cannot be had here.
 *
 * It shares every file of a folder over HTTP on a loopback port, each under the SHA-1 of its
 * content: GET /<sha1> sends the file, and "Range: bytes=N-" sends it from byte N (206), so an
 * interrupted download resumes. At start it prints the qvod:// URL of each shared file
 * (qvod://<size>|<sha1>|<name percent-encoded as UTF-8>|). It sends at a modest pace, as a real
 * network would, so that progress, stop and resume can be watched on files of a few megabytes.
 *
 * Run:  java stubs/QvodPeer.java <folder> [--port N] [--rate KB/s]
 *       (port defaults to 8766, the player's default qvodPeer setting 127.0.0.1:8766;
 *        rate defaults to 256 KB/s for each download)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QvodPeer {

    private static final Map<String, File> shared = new ConcurrentHashMap<>();
    private static long bytesPerSecond = 256 * 1024;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/QvodPeer.java <folder> [--port N] [--rate KB/s]");
            System.exit(2);
        }
        int port = 8766;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--rate")) {
                bytesPerSecond = Long.parseLong(args[i + 1]) * 1024;
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        File[] files = new File(args[0]).listFiles(File::isFile);
        if (files == null) {
            throw new IOException("not a folder: " + args[0]);
        }
        Arrays.sort(files);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", QvodPeer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("qvod peer on 127.0.0.1:" + port + ", " + bytesPerSecond / 1024 + " KB/s per download");
        for (File f : files) {
            String hash = sha1(f);
            shared.put(hash, f);
            String name = URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20");
            System.out.println("qvod://" + f.length() + "|" + hash + "|" + name + "|");
        }
        System.out.flush();
    }

    private static String sha1(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            File f = shared.get(ex.getRequestURI().getPath().substring(1).toLowerCase());
            if (f == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long length = f.length();
            long start = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
            boolean partial = m != null && m.matches();
            if (partial) {
                start = Long.parseLong(m.group(1));
                if (start >= length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            System.out.println("GET " + f.getName() + " from " + start);
            ex.sendResponseHeaders(partial ? 206 : 200, length - start);
            send(f, start, ex.getResponseBody());
        } catch (IOException e) {
            // the downloader went away (stopped): nothing to do
        } finally {
            ex.close();
        }
    }

    /** Sends from start to the end of the file, keeping to bytesPerSecond. */
    private static void send(File f, long start, OutputStream out) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(start);
            byte[] buf = new byte[8 * 1024];
            long began = System.nanoTime();
            long sent = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
                sent += n;
                long due = sent * 1000 / bytesPerSecond - (System.nanoTime() - began) / 1000000;
                if (due > 0) {
                    try {
                        Thread.sleep(due);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
