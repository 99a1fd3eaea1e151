/*
 * Slider look that draws a 7-pixel-high track image centred in trackRect, then a second image from
 * the track's left end to the x position of the current value. The default painting runs after
 * that, and the thumb is drawn as an anti-aliased light grey circle.
 */
package seltedor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * 播放进度条的风格：滑块的轨道关闭了自身绘制，这里用进度条的图片画出轨道与已走过的部分
 */
public class LProgressSliderUI extends BasicSliderUI {

    private final ImageIcon track = new ImageIcon(LProgressSliderUI.class.getResource("/UIImages/top/DownloadBG.png"));
    private final ImageIcon passed = new ImageIcon(LProgressSliderUI.class.getResource("/UIImages/top/Download.png"));

    public LProgressSliderUI(JSlider slider) {
        super(slider);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        int y = trackRect.y + (trackRect.height - 7) / 2;
        g.drawImage(track.getImage(), trackRect.x, y, trackRect.width, 7, null);
        // The width is the value's x position minus the track start. Example: trackRect.x 10 and a
        // value at x 60 draw 50 pixels of the passed image.
        g.drawImage(passed.getImage(), trackRect.x, y, xPositionForValue(slider.getValue()) - trackRect.x, 7, null);
        super.paint(g, c);
    }

    @Override
    public void paintThumb(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The circle is 2 pixels smaller than the thumb's shorter side and centred in thumbRect.
        int d = Math.min(thumbRect.width, thumbRect.height) - 2;
        g2d.setColor(new Color(230, 230, 230));
        g2d.fillOval(thumbRect.x + (thumbRect.width - d) / 2, thumbRect.y + (thumbRect.height - d) / 2, d, d);
    }
}
