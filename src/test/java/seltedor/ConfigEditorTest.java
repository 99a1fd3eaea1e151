/*
 * Drives the real player UI. The config button opens a ConfigEditor, whose private fields the test
 * reads by name; it then types a folder and clicks a button on the Swing thread. Cancel must leave
 * the config unchanged. Save must store the folder and create it, and the value must survive a
 * reload of the config file, with the other settings untouched and a new editor showing the saved
 * value.
 */
package seltedor;

import static org.junit.Assert.*;
import static seltedor.TestSupport.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import Lvod.Config.ConfigLoader;

/**
 * 配置 opens the config window on the download folder; cancel keeps it, save keeps it after a restart.
 */
public class ConfigEditorTest {

    static QvodPlayerUI ui;
    static File home;

    @BeforeClass
    public static void open() throws Exception {
        home = newHome();
        ui = openPlayer();
    }

    static ConfigEditor openEditor() throws Exception {
        // The click creates the editor without returning it, so it is looked up among all open
        // windows.
        click(get(ui, "btnConfig"));
        for (Window w : Window.getWindows()) {
            if (w instanceof ConfigEditor && w.isShowing()) {
                return (ConfigEditor) w;
            }
        }
        throw new AssertionError("no config window");
    }

    static void edit(ConfigEditor editor, String dir, String button) throws Exception {
        JTextField field = get(editor, "txtDownloadDir");
        JButton btn = get(editor, button);
        // The text is set and the button clicked in one task on the Swing thread, so the listener
        // reads the new text.
        SwingUtilities.invokeAndWait(() -> {
            field.setText(dir);
            btn.doClick();
        });
        // Both buttons must close the dialog.
        assertFalse(editor.isShowing());
    }

    @Test
    public void savedDownloadFolderHoldsAfterRestartAndCancelKeepsIt() throws Exception {
        String old = ConfigLoader.config.downloadDir, update = ConfigLoader.config.updateUrl;
        edit(openEditor(), "/nowhere", "btnCancel");
        assertEquals(old, ConfigLoader.config.downloadDir);

        String dir = new File(home, "新电影").getPath();
        edit(openEditor(), dir, "btnSave");
        assertEquals(dir, ConfigLoader.config.downloadDir);
        assertTrue("made, so start does not fall back to the default", new File(dir).isDirectory());

        // Blanked in memory, so only the reload from the file can bring the saved value back.
        ConfigLoader.config.downloadDir = "";
        ConfigLoader.config.loadConfig();
        assertEquals(dir, ConfigLoader.config.downloadDir);
        assertEquals("the file's other settings stay", update, ConfigLoader.config.updateUrl);
        assertEquals(dir, ((JTextField) get(openEditor(), "txtDownloadDir")).getText());
    }
}
