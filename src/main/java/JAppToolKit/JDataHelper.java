/*
 * Writes a list of strings to a text file through one static call that wraps Files.write in UTF-8,
 * leaving any IOException to the caller.
 */
package JAppToolKit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * 文本数据的读写帮助类
 */
public class JDataHelper {

    /**
     * Writes each element as one line, in UTF-8, replacing the file.
     */
    public static void writeAllLines(String path, ArrayList<String> lines) throws IOException {
        Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
    }
}
