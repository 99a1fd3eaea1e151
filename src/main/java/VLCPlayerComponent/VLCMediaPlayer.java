package VLCPlayerComponent;

import PlayerComponent.JPlayerReport;

/**
 * SKELETON: to be written for real (issue 5).
 */
public class VLCMediaPlayer extends javax.swing.JPanel {
    public JPlayerReport playerEvents = null;
    public Object currentPlayers = null;

    public void initPlayer() {
    }

    public void showWelcome() {
    }

    public void showPlayer() {
    }

    public void playMovie(String path) {
    }

    public void pausePlay() {
    }

    public void stopPlay() {
    }

    public void seekPlay(int percent) {
    }

    public void moveVolumeToUp() {
    }

    public void jumpVolumeToUp(int steps) {
    }

    public void jumpVolumeToDown(int steps) {
    }

    public void fullScreenPlay() {
    }
}
