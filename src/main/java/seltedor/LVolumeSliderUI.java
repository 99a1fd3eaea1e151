/*
 * Volume slider look, reusing the progress slider's drawing unchanged.
 */
package seltedor;

import javax.swing.JSlider;

/**
 * 音量条的风格，与播放进度条相同
 */
public class LVolumeSliderUI extends LProgressSliderUI {

    public LVolumeSliderUI(JSlider slider) {
        super(slider);
    }
}
