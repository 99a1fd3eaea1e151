/*
 * Holds the program's three settings in one shared instance and moves them to and from
 * config.properties in the data folder. loadConfig sets the download-folder default and then
 * applies whatever the file holds, so it must run before the values are used. saveConfig writes
 * all three back, replacing the file.
 */
package Lvod.Config;

import JAppToolKit.JRunHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 程序设置：保存在用户数据目录下的 config.properties 中
 */
public class ConfigLoader {

    /**
     * The shared settings that the downloader and the update check read; downloadDir stays empty
     * until loadConfig runs.
     */
    public static ConfigLoader config = new ConfigLoader();

    /** Where finished movies are copied. */
    public String downloadDir = "";
    /** host:port of the qvod peer that downloads are taken from. */
    public String qvodPeer = "127.0.0.1:8766";
    /** Where the newest published version is read. */
    public String updateUrl = "http://127.0.0.1:8767/version.txt";

    public static File getConfigFile() {
        return new File(JRunHelper.getAppDataDirPath(), "config.properties");
    }

    /**
     * Reads the settings file; settings it does not hold, or all of them when it is absent, keep
     * their defaults.
     */
    public void loadConfig() {
        // Set here and not at the field because it depends on the home path; it is set even when
        // the file exists, so a file without downloadDir keeps this value.
        downloadDir = JRunHelper.getUserHomeDirPath() + "/视频/QvodMovies";
        File file = getConfigFile();
        if (!file.exists()) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException ex) {
            Logger.getLogger(ConfigLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
        downloadDir = p.getProperty("downloadDir", downloadDir);
        qvodPeer = p.getProperty("qvodPeer", qvodPeer);
        updateUrl = p.getProperty("updateUrl", updateUrl);
    }

    public void saveConfig() throws IOException {
        Properties p = new Properties();
        p.setProperty("downloadDir", downloadDir);
        p.setProperty("qvodPeer", qvodPeer);
        p.setProperty("updateUrl", updateUrl);
        // Replaces the whole file; the data folder exists because getConfigFile builds its path
        // through getAppDataDirPath, which creates it.
        try (OutputStream out = new FileOutputStream(getConfigFile())) {
            p.store(out, "LvodPlayer settings");
        }
    }
}
