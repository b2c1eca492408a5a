/*
 * Averages the values held in a queue whose window is either a point count or a time span. The
 * value is refreshed from the queue's arithmetic mean only once the queue reports ready; before
 * that it is left untouched.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.Queue;

/**
 * Simple moving average
 */
public class SMA extends AveragerIndicator {

  private int period;
  private long timePeriod;

  private Queue queue = null;

  /**
   * 14 point window
   */
  public SMA() {
    this(14);
  }

  /**
   * @param Period PointWindow
   */
  public SMA(int Period) {
    period = Period;
    queue = new Queue(Period);
  }
  /**
   * @param TimePeriod TimeWindow
   */
  public SMA(long TimePeriod) {
    timePeriod = TimePeriod;
    queue = new Queue(TimePeriod);
  }

  public void add(double value,long timestamp) {

    queue.put(value,timestamp);

    if(queue.ready()) {
        ready = true;
        // Reassigned on every ready value, so stability mirrors the queue's current state rather
        // than latching.
        stable = queue.stable();
        this.value = queue.arithmeticMean();
    }

  }

  public void copyTo(Object dst) {
      super.copyTo(dst);
      SMA dstTyped = (SMA)dst;
      dstTyped.period = this.period;
      dstTyped.timePeriod = this.timePeriod;
      this.queue.copyTo(dstTyped.queue);
  }

  public BaseIndicator clone() {
    // Begins as the default 14-point instance; copyTo replaces the windows and the queue contents.
    BaseIndicator res = new SMA();
    this.copyTo(res);
    return res;
  }
}
