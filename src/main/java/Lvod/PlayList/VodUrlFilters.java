package Lvod.PlayList;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * qvod 地址的解析：qvod://大小|哈希|文件名|
 */
public class VodUrlFilters {

    /**
     * The fields between "qvod://" and the last "|": size, hash, name; null when the URL does not
     * have that shape.
     */
    public static String[] getFields(String url) {
        if (url == null || !url.startsWith("qvod://") || !url.endsWith("|")) {
            return null;
        }
        String[] fields = url.substring("qvod://".length(), url.length() - 1).split("\\|", -1);
        return fields.length == 3 ? fields : null;
    }

    /**
     * The name field as written in the URL.
     */
    public static String getMovieStr(String url) throws Exception {
        String[] fields = getFields(url);
        if (fields == null) {
            throw new Exception("not a qvod url: " + url);
        }
        return fields[2];
    }

    /**
     * Decodes a percent-encoded UTF-8 name; a plain name comes back as it is.
     */
    public static String decodeMovieName(String movieStr) {
        // A literal + is first escaped as %2B, so it stays a plus instead of turning into a space
        // in URLDecoder.
        return URLDecoder.decode(movieStr.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
