/*
 * Plain mutable holder; speed and startTime start at zero until a caller sets them.
 */
package seltedor;

/**
 * 一个下载任务的速度记录：基准长度、总长度、速度与开始计时的秒数
 */
public class SpeedEntry {
    public double current;
    public double length;
    public long speed;
    public long startTime;

    public SpeedEntry(double current, double total) {
        this.current = current;
        this.length = total;
    }
}
