/*
 * Borderless JFrame base for windows that draw their own title bar and controls.
 */
package VLCPlayerComponent;

import javax.swing.JFrame;

/**
 * 播放器主窗口的基类：窗口自带标题栏、最小化、关闭与缩放手柄，因此不要系统边框
 */
public class VLCFrame extends JFrame {

    public VLCFrame() {
        setUndecorated(true);
    }
}
