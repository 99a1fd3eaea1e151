/*
 * Panel that paints an optional background image, loaded from a class resource and stretched over
 * its whole area.
 */
package LPlayerUILib;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * 带背景图的面板：背景图按面板大小缩放绘制
 */
public class JImagePanel extends JPanel {

    /**
     * The background; null paints the plain panel background.
     */
    public ImageIcon backgroundImageObj = null;

    public JImagePanel() {
    }

    public JImagePanel(String resourcePath) {
        backgroundImageObj = new ImageIcon(JImagePanel.class.getResource(resourcePath));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The normal background is painted first, so an image with transparent parts blends over
        // it, and a null image leaves the plain panel.
        super.paintComponent(g);
        if (backgroundImageObj != null) {
            g.drawImage(backgroundImageObj.getImage(), 0, 0, getWidth(), getHeight(), this);
        }
    }
}
