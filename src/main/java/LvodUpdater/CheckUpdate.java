package LvodUpdater;

/**
 * SKELETON: to be written for real (issue 8).
 */
public class CheckUpdate {
    public static void startUpdate() {
    }
}
