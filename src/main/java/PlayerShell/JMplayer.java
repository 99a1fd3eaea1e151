/*
 * Starts and controls one mplayer process in slave mode. Commands go out as lines on its input,
 * and a daemon reader thread collects answer lines from its merged output into a map that ask
 * waits on. A static list of live processes, guarded by its own lock, lets a shutdown hook destroy
 * every mplayer still running when the JVM exits; the reader removes its process once output ends.
 * quit sends a quit command and destroys the process if it is still alive after a second.
 */
package PlayerShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 一个 slave 模式的 mplayer 进程：命令写入它的标准输入，回答 (ANS_xxx=...) 从标准输出读出
 */
public class JMplayer {

    /**
     * Audio outputs in order of preference; null plays on in real time where there is no sound card.
     */
    public static final String AUDIO_OUTPUTS = "pulse,alsa,null";

    // 所有还在运行的 mplayer，程序退出时一起结束
    private static final List<Process> running = new ArrayList<Process>();

    static {
        // Registered once when the class loads; it destroys whatever is still listed, and a
        // process whose reader has reached end of output is already off the list.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                synchronized (running) {
                    for (Process p : running) {
                        p.destroy();
                    }
                }
            }
        }));
    }

    /** The movie this mplayer plays. */
    public final String moviePath;
    private final Process process;
    private final PrintStream commands;
    private final Map<String, String> answers = new HashMap<String, String>();

    /**
     * Starts JMplayerLoader.MPLAYER on the file, with the given extra options.
     */
    public JMplayer(String path, String... options) throws IOException {
        moviePath = new File(path).getAbsolutePath();
        List<String> cmd = new ArrayList<String>(Arrays.asList(JMplayerLoader.MPLAYER, "-slave", "-quiet",
                "-nolirc", "-softvol", "-zoom", "-ao", AUDIO_OUTPUTS));
        // The caller's options go after the fixed ones and before the movie path, which is always
        // last.
        cmd.addAll(Arrays.asList(options));
        cmd.add(moviePath);
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Merged output lets one reader drain both streams, so mplayer never stalls on a full
        // pipe.
        pb.redirectErrorStream(true);
        // Starting and listing the process under one lock keeps the shutdown hook from running
        // between the two steps and missing this process.
        synchronized (running) {
            process = pb.start();
            running.add(process);
        }
        // Autoflush sends each println to mplayer at once instead of leaving it in a buffer.
        commands = new PrintStream(process.getOutputStream(), true);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readAnswers();
            }
        }, "mplayer-output");
        reader.setDaemon(true);
        reader.start();
    }

    private void readAnswers() {
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = out.readLine()) != null) {
                int eq = line.indexOf('=');
                // Only lines like ANS_volume=50 are kept, as key ANS_volume with value 50; a newer
                // answer replaces an older one with the same key, and notifyAll wakes a waiting
                // ask.
                if (line.startsWith("ANS_") && eq > 0) {
                    synchronized (answers) {
                        answers.put(line.substring(0, eq), line.substring(eq + 1));
                        answers.notifyAll();
                    }
                }
            }
        } catch (IOException ex) {
            // 进程已结束
        }
        // Reached when output ends, normally because mplayer has exited.
        synchronized (running) {
            running.remove(process);
        }
    }

    /**
     * Sends one slave command, for example "pause" or "seek 50 1".
     */
    public void send(String command) {
        commands.println(command);
    }

    /**
     * Sends a query and waits up to a second for its answer, for example
     * ask("pausing_keep_force get_property volume", "ANS_volume"); null when none came.
     */
    public String ask(String command, String answerKey) {
        long end = System.currentTimeMillis() + 1000;
        synchronized (answers) {
            // A stale answer is dropped before sending, and the lock is held until wait, so the
            // value returned was stored after this command was sent.
            answers.remove(answerKey);
            send(command);
            // Also stops once mplayer has exited, returning null unless the answer arrived first.
            while (!answers.containsKey(answerKey) && isRunning()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    // Waits at most 100 ms at a time, because an exit sends no notify and must
                    // still be noticed.
                    answers.wait(Math.min(left, 100));
                } catch (InterruptedException ex) {
                    return null;
                }
            }
            // Removed on return, so a later ask cannot see this answer.
            return answers.remove(answerKey);
        }
    }

    public boolean isRunning() {
        return process.isAlive();
    }

    /**
     * Runs r once this mplayer has ended, whoever ended it.
     */
    public void onExit(Runnable r) {
        // r runs on the thread that completes the exit future, or at once in the caller if the
        // process has already ended; Swing work inside it must go to the event thread.
        process.onExit().thenRun(r);
    }

    /**
     * Asks mplayer to quit, and ends it if it has not gone within a second.
     */
    public void quit() {
        // If mplayer is already gone, this does not throw, because PrintStream records write
        // errors instead of raising them.
        send("quit");
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The wait happens in its own daemon thread, so quit returns at once.
                    if (!process.waitFor(1, TimeUnit.SECONDS)) {
                        process.destroy();
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(JMplayer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
