package LvodServer;

/**
 * SKELETON: to be written for real (issue 7).
 */
public class SingleHTTPServer {
    public static String resultText = "";

    public static void startListen(JReportQvodUrl listener) {
    }
}
