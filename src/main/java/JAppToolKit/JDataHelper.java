package JAppToolKit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本数据的读写帮助类
 */
public class JDataHelper {

    /**
     * Writes each element's text as one line, in UTF-8, replacing the file.
     */
    public static void writeAllLines(String path, ArrayList lines) throws IOException {
        List<String> text = new ArrayList<String>();
        for (Object line : lines) {
            text.add(String.valueOf(line));
        }
        Files.write(Paths.get(path), text, StandardCharsets.UTF_8);
    }
}
