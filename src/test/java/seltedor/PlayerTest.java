/*
 * Plays a silent 10 s WAV through the player's real mplayer and checks the window's controls
 * against what mplayer itself reports, read through its slave-mode get_property command. Each test
 * starts fresh playback with play(). The tests expect the progress slider to run 0 to 100 over the
 * file, so one unit is 0.1 s here. They also expect mplayer's volume to be ten times the volume
 * slider's value.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import PlayerShell.JMplayer;
import VLCPlayerComponent.VLCMediaPlayer;

/**
 * The player area driving the real mplayer on a 10 s WAV, through the window's controls.
 */
public class PlayerTest {

    static QvodPlayerUI ui;
    static VLCMediaPlayer player;
    static JSlider progress;
    static File wav;

    @BeforeClass
    public static void open() throws Exception {
        wav = new File(newHome(), "tone.wav");
        AudioFormat fmt = new AudioFormat(44100, 16, 1, true, false);
        // 10 s of 16-bit mono at 44100 Hz is 44100 * 2 * 10 = 882000 bytes of zeros; the stream
        // length, 441000, counts frames.
        byte[] pcm = new byte[44100 * 2 * 10];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, 441000),
                AudioFileFormat.Type.WAVE, wav);
        ui = openPlayer();
        player = get(ui, "player");
        progress = get(ui, "jslMovieProgress");
    }

    /** What a double click in the play list does. */
    static JMplayer play() throws Exception {
        // Stopping first ends any player left by an earlier test.
        click(get(ui, "btnStopPlay"));
        LCurrentPlayList list = get(ui, "playHistory");
        SwingUtilities.invokeAndWait(() -> {
            list.currentPlayItem = new PlayListItem(wav.getPath());
            ui.runAction(list.currentPlayItem, wav.getPath());
        });
        return player.currentPlayers;
    }

    static double ask(JMplayer mp, String property) {
        // pausing_keep_force keeps a paused mplayer paused while it answers; ask is given the ANS_
        // prefix of the reply.
        return Double.parseDouble(mp.ask("pausing_keep_force get_property " + property, "ANS_" + property));
    }

    /** A user's drag of the slider's thumb to value. */
    static void drag(JSlider s, int value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The press and release around setValue make the change look like a drag, for handlers
            // that act on release.
            s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, 1));
            s.setValue(value);
            s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, 1));
        });
    }

    @Test
    public void playShowsNameAndProgressAdvances() throws Exception {
        play();
        assertEquals("tone.wav", ((JLabel) get(ui, "lblMovieInfo")).getText());
        // A value of 10 is 1 s into the file.
        waitFor(() -> progress.getValue() >= 10, 4000);
    }

    @Test
    public void pauseHoldsResumeMovesStopResets() throws Exception {
        JMplayer mp = play();
        waitFor(() -> progress.getValue() > 0, 4000);
        click(get(ui, "btnPause"));
        int shown = progress.getValue();
        double at = ask(mp, "time_pos");
        Thread.sleep(1500);
        sync();
        assertEquals(shown, progress.getValue());
        assertEquals(at, ask(mp, "time_pos"), 0.05);

        click(get(ui, "btnPlay"));
        waitFor(() -> progress.getValue() > shown, 4000);

        click(get(ui, "btnStopPlay"));
        assertEquals(0, progress.getValue());
        assertNull(player.currentPlayers);
        assertTrue(((Component) get(player, "welcome")).isShowing());
        waitFor(() -> !mp.isRunning(), 3000);
    }

    @Test
    public void seekBySliderAndStepButtonsThenEndStops() throws Exception {
        JMplayer mp = play();
        drag(progress, 50);
        assertTrue(ask(mp, "time_pos") >= 4.9);
        click(get(ui, "btnPause"));
        int v = progress.getValue();
        for (int i = 0; i < 5; i++) {
            click(get(ui, "btnLeftGo"));
        }
        // Each step back moves the slider by 2, which is 0.2 s: if v is 50, five clicks give 40
        // (4.0 s), and three steps forward then give 46 (4.6 s).
        assertEquals(v - 10, progress.getValue());
        assertEquals((v - 10) / 10.0, ask(mp, "time_pos"), 0.3);
        for (int i = 0; i < 3; i++) {
            click(get(ui, "btnRightGo"));
        }
        assertEquals((v - 4) / 10.0, ask(mp, "time_pos"), 0.3);

        click(get(ui, "btnPlay"));
        // From 9.5 s the file ends in about half a second, and the end must clear the player and
        // the slider as stop does.
        drag(progress, 95);
        waitFor(() -> player.currentPlayers == null && progress.getValue() == 0, 3000);
    }

    @Test
    public void volumeBySliderAndPlusButton() throws Exception {
        JMplayer mp = play();
        assertEquals(50, ask(mp, "volume"), 1);
        JSlider volume = get(ui, "jslVolume");
        drag(volume, 8);
        // Slider value 8 gives 80, and the plus button then adds 10.
        assertEquals(80, ask(mp, "volume"), 1);
        click(get(ui, "btnVolumeAdd"));
        assertEquals(90, ask(mp, "volume"), 1);
        drag(volume, 2);
        assertEquals(20, ask(mp, "volume"), 1);
    }

    @Test
    public void fullScreenGoesOnAfterEmbeddedStops() throws Exception {
        JMplayer mp = play();
        waitFor(() -> progress.getValue() >= 20, 4000);
        // Switching must stop the embedded player and start another JMplayer, which should carry
        // on past 1.5 s instead of starting over.
        click(get(ui, "btnFullScreen"));
        assertNull(player.currentPlayers);
        JMplayer full = get(player, "fullScreenPlayer");
        assertNotSame(mp, full);
        waitFor(() -> !mp.isRunning(), 3000);
        assertTrue(full.isRunning());
        assertTrue(ask(full, "time_pos") >= 1.5);
    }

    @Test
    public void missingFileSaysSo() throws Exception {
        // Queued, because the message box is modal and would block invokeAndWait.
        SwingUtilities.invokeLater(() -> ui.runAction(null, wav.getPath() + ".gone"));
        assertEquals("文件不存在!", answerDialog(JOptionPane.OK_OPTION));
    }
}
