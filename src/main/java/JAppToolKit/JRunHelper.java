/*
 * Finds the program's folders under the user's home and starts external commands. The scripts
 * folder is built on the data folder, which is built on the home path, and each call creates its
 * folder if it is missing, so callers can write there at once.
 */
package JAppToolKit;

import java.io.File;
import java.io.IOException;

/**
 * 运行环境与系统命令的帮助类
 */
public class JRunHelper {

    public static String getUserHomeDirPath() {
        return System.getProperty("user.home");
    }

    /**
     * The program's own data folder under the user's home, created when missing.
     */
    public static String getAppDataDirPath() {
        File dir = new File(getUserHomeDirPath(), ".lvodplayer");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * An existing, writable folder for the scripts the program writes and runs.
     */
    public static String getCmdRunScriptBufferDir() {
        File dir = new File(getAppDataDirPath(), "scripts");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Runs the command and waits for it to end.
     */
    public static int runSysCmd(String cmd) throws IOException, InterruptedException {
        return runSysCmd(cmd, true);
    }

    /**
     * Runs the command (split on blanks, no shell); returns its exit code when waiting, else 0.
     */
    public static int runSysCmd(String cmd, boolean waitFor) throws IOException, InterruptedException {
        // Splitting on runs of whitespace breaks quoted arguments and paths with blanks into
        // separate words; trimming first keeps a leading blank from making an empty first word.
        ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
        pb.redirectErrorStream(true);
        // With stderr merged and all output discarded, a child that writes a lot cannot block on a
        // full pipe that nobody reads.
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process p = pb.start();
        // Without waiting, 0 means only that the process started, not that it succeeded.
        return waitFor ? p.waitFor() : 0;
    }
}
