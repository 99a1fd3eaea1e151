/*
 * Downloads one movie named by a qvod URL from the configured peer over HTTP Range requests,
 * appending to a buffer file, so a stopped or failed download resumes from that file's length.
 * initDownloader must run on a URL that checkQvodUrl accepted before start is called. start
 * launches a worker thread that first joins the previous one, then repeats transfer until the
 * buffer holds the full size. stop, a failure or completion clears worker, and each thread checks
 * worker == me to learn that its turn is over. Status, progress, error and finish reach the
 * IDownloadProgress listener.
 */
package Lvod;

import JAppToolKit.JRunHelper;

import Lvod.Config.ConfigLoader;
import Lvod.PlayList.VodUrlFilters;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * qvod 下载器：按地址中的哈希向 qvod 节点（ConfigLoader.config.qvodPeer）请求影片，
 * 从缓冲文件现有的长度续传，追加写入本任务自己的缓冲目录。
 * Lengths are given in KB (movieFileLength, getCurrentLength, progress reports), as the download
 * list shows them: its tooltip divides by 1024 for M and shows the speed as K/S.
 */
public class DownLoader {

    /** How long the peer may send nothing before the download times out. */
    private static final int READ_TIMEOUT_MILLIS = 10000;
    /** At most this often a progress report. */
    private static final long REPORT_MILLIS = 250;

    public String qvodUrl = "";
    public String qvodWorkDir = "";
    public String movieFile = "";
    public double movieFileLength = 0;
    public String qvodStateStr = "";

    /** The movie's size in bytes, as the URL gives it. */
    private long movieBytes = 0;
    private String movieHash = "";
    private IDownloadProgress listener = null;
    /** The thread now transferring; null when stopped. A thread whose turn is over ends itself. */
    private volatile Thread worker = null;
    /** The last thread started; a new one waits for it so that only one writes the buffer. */
    private Thread lastWorker = null;
    private volatile HttpURLConnection connection = null;
    private volatile OutputStream bufferOut = null;

    /**
     * True only for qvod://大小|40位十六进制哈希|文件名| with a size above 0 and a name that decodes.
     */
    public boolean checkQvodUrl(String url) {
        String[] fields = VodUrlFilters.getFields(url);
        // The size must be 1 to 18 digits with no leading zero, so it is above 0 and
        // Long.parseLong in initDownloader cannot overflow; the hash must be exactly 40 hex
        // digits.
        if (fields == null || !fields[0].matches("[1-9][0-9]{0,17}") || !fields[1].matches("[0-9a-fA-F]{40}")
                || fields[2].isEmpty()) {
            return false;
        }
        try {
            // URLDecoder throws IllegalArgumentException on a bad escape such as %zz; a name that
            // decodes to nothing is also refused.
            return !VodUrlFilters.decodeMovieName(fields[2]).isEmpty();
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Throws unless checkQvodUrl accepted the URL, because getFields would return null. The size
     * is kept both in bytes and in KB: 2097152 bytes gives 2048.0. The hash is lowercased so that
     * the buffer folder and the request path match whatever case the URL used.
     */
    public void initDownloader(String url, IDownloadProgress listener) {
        String[] fields = VodUrlFilters.getFields(url);
        this.qvodUrl = url;
        this.listener = listener;
        this.movieBytes = Long.parseLong(fields[0]);
        this.movieFileLength = movieBytes / 1024.0;
        this.movieHash = fields[1].toLowerCase();
        this.qvodWorkDir = JRunHelper.getAppDataDirPath() + "/buffer/" + movieHash;
        this.movieFile = qvodWorkDir + "/" + getDownLoadMovieStr(url);
    }

    /**
     * Starts or resumes the transfer in the background; does nothing while one is running.
     */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        // A thread that was stopped may still be inside a read; joining it before downloading
        // keeps two threads from ever appending to the same buffer.
        final Thread previous = lastWorker;
        // worker marks the live turn and stop clears it; lastWorker stays set so the next start
        // can join this thread.
        worker = lastWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        previous.join();
                    }
                    download(Thread.currentThread());
                } catch (InterruptedException ex) {
                    Logger.getLogger(DownLoader.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, "qvod-" + movieHash);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Ends the transfer; the buffer keeps what has arrived.
     */
    public void stop() {
        synchronized (this) {
            if (worker == null) {
                return;
            }
            // Clearing worker under the lock ends the thread's loops; only the caller that finds
            // it set goes on, so a second stop does nothing.
            worker = null;
        }
        // Disconnecting breaks a read blocked in transfer; the exception this causes reaches fail,
        // whose endTurn sees that the turn has ended and reports nothing.
        closeConnection();
        setState("已停止");
    }

    /**
     * Also closes the connection and buffer in the caller's thread, so the file is released even
     * before the worker unwinds.
     */
    public void dispose() {
        stop();
        closeConnection();
        closeBuffer();
    }

    public boolean isRunning() {
        return worker != null;
    }

    public double getCurrentLength() {
        return bufferBytes() / 1024.0;
    }

    /**
     * The file's length is both the resume point and the progress measure; a missing file, or a
     * folder in its place, counts as 0.
     */
    private long bufferBytes() {
        File file = new File(movieFile);
        return file.isFile() ? file.length() : 0;
    }

    public String getMovieFileName() {
        return new File(movieFile).getName();
    }

    /**
     * The buffer file's name: the decoded movie name, kept to one path element.
     */
    public String getDownLoadMovieStr(String url) {
        String[] fields = VodUrlFilters.getFields(url);
        // A slash would create a subfolder, so it becomes _; . or .. would name the folder or its
        // parent, so the hash is used instead. For example, a%2Fb.rmvb becomes a_b.rmvb.
        String name = VodUrlFilters.decodeMovieName(fields[2]).replace('/', '_');
        return name.equals(".") || name.equals("..") ? fields[1].toLowerCase() : name;
    }

    private void download(Thread me) {
        setState("搜索资源");
        while (worker == me) {
            // Checked before each request, so a buffer that is already full finishes without
            // contacting the peer; when endTurn returns false, stop came first and no finish is
            // reported.
            if (bufferBytes() >= movieBytes) {
                if (endTurn(me, "已完成")) {
                    listener.onReportFinish(this);
                }
                return;
            }
            try {
                transfer(me);
            } catch (SocketTimeoutException ex) {
                fail(me, "timeout", "qvod peer sent nothing for " + READ_TIMEOUT_MILLIS / 1000 + "s");
                return;
            } catch (IOException ex) {
                fail(me, "unreachable", ex.toString());
                return;
            } finally {
                closeConnection();
                closeBuffer();
            }
        }
    }

    /**
     * One request from the buffer's current length; throws when it brought no bytes.
     */
    private void transfer(Thread me) throws IOException {
        // A buffer of 1048576 bytes sends Range: bytes=1048576-.
        long offset = bufferBytes();
        URL url = new URL("http://" + ConfigLoader.config.qvodPeer + "/" + movieHash);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // Published before connecting, so stop can disconnect even a request that is still waiting
        // for the reply.
        connection = conn;
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(READ_TIMEOUT_MILLIS);
        conn.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = conn.getResponseCode();
        // Only 206 is accepted: a plain 200 reply would start from byte 0, and appending it would
        // corrupt the buffer.
        if (code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("qvod peer answered " + code);
        }
        new File(qvodWorkDir).mkdirs();
        // true appends to the existing bytes; bufferOut lets endTurn, dispose and download's
        // finally close the stream.
        OutputStream out = new FileOutputStream(movieFile, true);
        bufferOut = out;
        setState("下载中");
        long current = offset;
        long lastReport = 0;
        byte[] buf = new byte[16 * 1024];
        try (InputStream in = conn.getInputStream()) {
            int n;
            while (worker == me && current < movieBytes && (n = in.read(buf)) > 0) {
                // Bytes past the stated size are dropped: with 10 bytes left and 16384 read, only
                // 10 are written, so the buffer never grows past movieBytes.
                n = (int) Math.min(n, movieBytes - current);
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // lastReport starts at 0, so the first chunk reports at once; after that at most
                // every 250 ms, and the final chunk always reports.
                if (now - lastReport >= REPORT_MILLIS || current >= movieBytes) {
                    lastReport = now;
                    listener.onReportProgress(this, current / 1024.0, movieFileLength);
                }
            }
        }
        // A reply that brought nothing would otherwise loop straight into another request; after a
        // stop it is not treated as an error.
        if (current == offset && worker == me) {
            throw new IOException("qvod peer sent no data");
        }
    }

    /**
     * The error is reported on the event thread, after the click that started the download is
     * handled: that click's own refresh would otherwise cover a quick failure's 超时退出.
     */
    private void fail(Thread me, final String code, final String msg) {
        // Every failure shows the state 超时, whatever its code; nothing is reported if stop ended
        // the turn first.
        if (endTurn(me, "超时")) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    listener.onReportError(DownLoader.this, code, msg);
                }
            });
        }
    }

    /**
     * The thread's last state; the transfer stops counting as running before it is reported.
     */
    private boolean endTurn(Thread me, String state) {
        // Only the current thread can end its turn; a stopped thread gets false, so it sends no
        // finish or error after stop has set 已停止.
        synchronized (this) {
            if (worker != me) {
                return false;
            }
            worker = null;
        }
        closeConnection();
        closeBuffer();
        setState(state);
        return true;
    }

    /**
     * Calls the listener on whichever thread sets the state, either the worker or the caller of
     * stop.
     */
    private void setState(String state) {
        qvodStateStr = state;
        if (listener != null) {
            listener.onReportStatus(this);
        }
    }

    private void closeConnection() {
        // Reads and clears the field first, so a repeated call finds null and does nothing.
        HttpURLConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void closeBuffer() {
        OutputStream out = bufferOut;
        bufferOut = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
                Logger.getLogger(DownLoader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
