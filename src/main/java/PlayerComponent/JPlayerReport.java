/*
 * Callbacks through which a player reports its playing position and the actions it takes, naming
 * its sender.
 */
package PlayerComponent;

/**
 * 播放器向界面报告播放进度与动作
 */
public interface JPlayerReport {
    /**
     * The position of the movie playing, in percent of its length.
     */
    public void reportPlayProgress(Object sender, int percent);

    public void reportPlayAction(Object sender, String action);
}
