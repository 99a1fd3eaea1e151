package PlayerShell;

/**
 * mplayer 程序的位置
 */
public class JMplayerLoader {
    /**
     * The program the player runs.
     */
    public static String MPLAYER = "mplayer";
}
