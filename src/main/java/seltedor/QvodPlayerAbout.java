/*
 * About dialog with a fixed name and version label and a close button that disposes it.
 */
package seltedor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 关于窗口：程序名称与版本
 */
public class QvodPlayerAbout extends JDialog {

    public QvodPlayerAbout() {
        setTitle("关于");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel lblName = new JLabel("LvodPlayer V3.0", SwingConstants.CENTER);
        // The empty border leaves 20 pixels above and below the label and 40 at each side, and
        // pack sizes the dialog around that.
        lblName.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        JButton btnClose = new JButton("关闭");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        getContentPane().add(lblName, BorderLayout.CENTER);
        getContentPane().add(btnClose, BorderLayout.SOUTH);
        pack();
    }

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
}
