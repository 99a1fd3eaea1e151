package seltedor;

import Lvod.Config.ConfigLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 配置窗口：下载目录、资源节点与更新地址，保存后写入配置文件
 */
public class ConfigEditor extends JDialog {

    private JTextField txtDownloadDir = new JTextField(ConfigLoader.config.downloadDir, 30);
    private JTextField txtQvodPeer = new JTextField(ConfigLoader.config.qvodPeer, 30);
    private JTextField txtUpdateUrl = new JTextField(ConfigLoader.config.updateUrl, 30);
    private JButton btnBrowse = new JButton("浏览");
    private JButton btnSave = new JButton("保存");
    private JButton btnCancel = new JButton("取消");

    public ConfigEditor() {
        setTitle("配置");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel plFields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.fill = GridBagConstraints.HORIZONTAL;
        String[] names = {"下载目录", "资源节点", "更新地址"};
        JTextField[] fields = {txtDownloadDir, txtQvodPeer, txtUpdateUrl};
        for (int i = 0; i < names.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            plFields.add(new JLabel(names[i]), c);
            c.gridx = 1;
            plFields.add(fields[i], c);
        }
        c.gridx = 2;
        c.gridy = 0;
        plFields.add(btnBrowse, c);
        JPanel plButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        plButtons.add(btnSave);
        plButtons.add(btnCancel);
        btnBrowse.addActionListener(evt -> btnBrowseActionPerformed());
        btnSave.addActionListener(evt -> btnSaveActionPerformed());
        btnCancel.addActionListener(evt -> dispose());
        getContentPane().add(plFields, BorderLayout.CENTER);
        getContentPane().add(plButtons, BorderLayout.SOUTH);
        pack();
    }

    private void btnBrowseActionPerformed() {
        JFileChooser jfc = new JFileChooser(txtDownloadDir.getText());
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            txtDownloadDir.setText(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * The download folder is created here, since at start a missing one falls back to the
     * default.
     */
    private void btnSaveActionPerformed() {
        ConfigLoader.config.downloadDir = txtDownloadDir.getText().trim();
        ConfigLoader.config.qvodPeer = txtQvodPeer.getText().trim();
        ConfigLoader.config.updateUrl = txtUpdateUrl.getText().trim();
        new File(ConfigLoader.config.downloadDir).mkdirs();
        try {
            ConfigLoader.config.saveConfig();
            dispose();
        } catch (IOException ex) {
            Logger.getLogger(ConfigEditor.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "保存失败!");
        }
    }
}
