/*
 * Edits the download folder held in the shared ConfigLoader.config. Saving writes the trimmed text
 * into that object, creates the folder, persists the config and closes the dialog. Cancel or the
 * close box dispose it without touching the config. The field is filled from the config when the
 * dialog is built, so each new ConfigEditor shows the current value.
 */
package seltedor;

import Lvod.Config.ConfigLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 配置窗口：下载目录，保存后写入配置文件
 */
public class ConfigEditor extends JDialog {

    /**
     * Read once, at construction; an open dialog does not follow later changes to the config.
     */
    private JTextField txtDownloadDir = new JTextField(ConfigLoader.config.downloadDir, 30);
    private JButton btnSave = new JButton("保存");
    private JButton btnCancel = new JButton("取消");

    public ConfigEditor() {
        setTitle("配置");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel plFields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plFields.add(new JLabel("下载目录"));
        plFields.add(txtDownloadDir);
        JPanel plButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        plButtons.add(btnSave);
        plButtons.add(btnCancel);
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        getContentPane().add(plFields, BorderLayout.CENTER);
        getContentPane().add(plButtons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * The download folder is created here, since at start a missing one falls back to the
     * default.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {
        // The config object changes before saving, so a failed save still leaves the new folder in
        // memory; an empty field is stored as an empty string.
        ConfigLoader.config.downloadDir = txtDownloadDir.getText().trim();
        new File(ConfigLoader.config.downloadDir).mkdirs();
        try {
            ConfigLoader.config.saveConfig();
            dispose();
        } catch (IOException ex) {
            Logger.getLogger(ConfigEditor.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "保存失败!");
        }
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
}
