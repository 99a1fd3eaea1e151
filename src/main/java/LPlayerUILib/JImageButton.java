/*
 * Paints a panel as an image button: one of three images loaded from class resources, stretched to
 * the panel, with optional text centred on top. A mouse listener added in the constructor swaps
 * the current image on enter, exit, press and release, as two flags allow. Every swap goes through
 * showImage, which stores the image and repaints. processButtonPressed and processButtonReleased
 * let callers show the same images from their own code.
 */
package LPlayerUILib;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * 图片按钮：绘制当前图片并在其上居中绘制文字；点击由调用者自己的 MouseListener 处理
 */
public class JImageButton extends JPanel {

    /**
     * Read on each paint, so a change shows only after the next repaint; null or empty draws no
     * text.
     */
    public String buttonText = "";

    private final ImageIcon normalImage;
    private final ImageIcon pressedImage;
    private final ImageIcon hoverImage;
    private ImageIcon currentImage;

    /**
     * hoverSwitch lets the mouse entering and leaving switch to the hover image; pressSwitch lets
     * a press and release switch to the pressed image.
     */
    public JImageButton(String normal, String pressed, String hover, String text, boolean hoverSwitch,
            boolean pressSwitch) {
        // A path is resolved by Class.getResource against this class's package unless it starts
        // with a slash.
        normalImage = new ImageIcon(JImageButton.class.getResource(normal));
        pressedImage = new ImageIcon(JImageButton.class.getResource(pressed));
        hoverImage = new ImageIcon(JImageButton.class.getResource(hover));
        currentImage = normalImage;
        buttonText = text;
        // Not opaque, so areas that the image leaves transparent show the parent behind it.
        setOpaque(false);
        MouseAdapter images = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverSwitch) {
                    showImage(hoverImage);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverSwitch) {
                    showImage(normalImage);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (pressSwitch) {
                    processButtonPressed();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (pressSwitch) {
                    // The hover image comes back only when hover switching is on and the pointer
                    // is still inside; for example, releasing after dragging off the button shows
                    // the normal image.
                    showImage(hoverSwitch && contains(e.getPoint()) ? hoverImage : normalImage);
                }
            }
        };
        addMouseListener(images);
    }

    public void processButtonPressed() {
        showImage(pressedImage);
    }

    public void processButtonReleased() {
        showImage(normalImage);
    }

    private void showImage(ImageIcon image) {
        currentImage = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The super call is skipped, and the image is stretched to the full size with no regard to
        // its aspect ratio.
        g.drawImage(currentImage.getImage(), 0, 0, getWidth(), getHeight(), this);
        if (buttonText != null && !buttonText.isEmpty()) {
            g.setColor(getForeground());
            FontMetrics fm = g.getFontMetrics();
            // x centres the text's width, and y puts the baseline where the line's full height is
            // centred: height 40, font height 16 and ascent 12 give (40-16)/2+12 = 24.
            g.drawString(buttonText, (getWidth() - fm.stringWidth(buttonText)) / 2,
                    (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        }
    }
}
