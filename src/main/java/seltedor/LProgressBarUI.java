/*
 * Paints a progress bar from two images: a background strip, then a fill strip whose width grows
 * in tenths of the clip width. Each paint clears the clip, fills it with the bar's background
 * colour, and draws both strips 7 px high, centred vertically.
 */
package seltedor;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * 进度条的风格
 */
public class LProgressBarUI extends BasicProgressBarUI {

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.clearRect(0, 0, (int)g.getClipBounds().getWidth(), (int)g.getClipBounds().getHeight());
        g2d.setColor(progressBar.getBackground());
        g2d.fillRect(0,0, (int)g.getClipBounds().getWidth(), (int)g.getClipBounds().getHeight());
        ImageIcon progress = new ImageIcon(LProgressBarUI.class.getResource("/UIImages/top/Download.png"));
        ImageIcon progressbg = new ImageIcon(LProgressBarUI.class.getResource("/UIImages/top/DownloadBG.png"));
        // Clip width is truncated to whole tenths: a 105 px clip gives 100 px.
        g2d.drawImage(progressbg.getImage(), 0, ((int)g.getClipBounds().getHeight() - 7) / 2,(int)g.getClipBounds().getWidth()/10*10, 7, null);
        int nowProgressWidth=0;
        System.out.println(progressBar.getValue());
        // Values from 1 to 9 show two tenths, so any progress at all is visible.
        if(progressBar.getValue()>0&&progressBar.getValue()<10){
             nowProgressWidth=(int)g.getClipBounds().getWidth()/10*2;
        }
        else{
            // The value is rounded up to the next tenth: 35 on a 100 px clip gives 4 × 10 = 40 px;
            // 0 gives 0 and 100 gives 100.
            nowProgressWidth=(int)g.getClipBounds().getWidth()/10*((progressBar.getValue()/10)+(progressBar.getValue()%10>0?1:0));            
        }
        g2d.drawImage(progress.getImage(), 0, ((int)g.getClipBounds().getHeight() - 7) / 2,nowProgressWidth, 7, null);
    }
}
