package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BarIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.MinMaxQueue;

/**
 * Williams %R (WR) indicator. Result of calculation ranges from -100 to 0.
 * If the low queue minimum and the high queue maximum are equal, value is -50
 */
public class WR extends BarIndicator {

  /**
   * Value of Williams %R
   */
  public double value = Double.NaN;

  /**
   * For internal use only
   */
  MinMaxQueue queueLow;
  /**
   * For internal use only
   */
  MinMaxQueue queueHigh;

  /**
   * For internal use only (time window)
   */
  long startTime = 0;

  /**
   * For internal use only (point window)
   */
  int count = 0;

  long timeWindow;

  int periodWindow;

  boolean useDateTime;

  /**
   * Default (with 14 point window)
   */
  public WR() {
    this(14);
  }

  /**
   * Point window
   */
  public WR(int Period) {
    // new WR(14) counts points; new WR(14L) selects the time window.
    queueLow = new MinMaxQueue(Period, MinMaxQueue.MODE.MINIMUM);
    queueHigh = new MinMaxQueue(Period, MinMaxQueue.MODE.MAXIMUM);
    periodWindow = Period;
    timeWindow = 0;
    useDateTime = false;
  }

  /**
   * Time window
   */
  public WR(long Period) {
    queueLow = new MinMaxQueue(Period, MinMaxQueue.MODE.MINIMUM);
    queueHigh = new MinMaxQueue(Period, MinMaxQueue.MODE.MAXIMUM);
    periodWindow = 0;
    timeWindow = Period;
    useDateTime = true;
  }

  /**
     * Adds new candle to indicator
     *
     * @param open
     *            open price of a candle
     * @param high
     *            high value of a candle
     * @param low
     *            low value of a candle
     * @param close
     *            close price of a candle
     * @param volume
     *            volume of a candle
     * @param timestamp
     *            timestamp of a candle
      */

  public void add(double open,double high,double low,double close,double volume,long timestamp) {
    // adding values
    queueLow.put(low, timestamp);
    queueHigh.put(high, timestamp);

    // put comes first, so the extremes include this candle.
    double highest = queueHigh.extremum();
    double lowest = queueLow.extremum();

    if (highest > lowest) {
      // %R = (close − highest)/(highest − lowest)·100. A close at the high gives 0, at the low
      // −100. With high 12, low 10 and close 11: −50.
      value = (close - highest) / (highest - lowest) * 100;

      if (Double.isNaN(value) || Double.isInfinite(value)) {
        value = 0;
      }
    } else {
      // A flat range, or NaN extremes (the comparison is false), give −50.
      value = -50;
    }

    count ++;

    ready = true;

    if (useDateTime) {
      // startTime 0 means not set, so a first timestamp of 0 leaves it unset.
      if (startTime == 0) {
        startTime = timestamp;
      } else {
        // Stable once a full window has passed since the first candle.
        if (startTime + timeWindow <= timestamp) {
          stable = true;
        }
      }
    } else {
      // In point mode, stable after periodWindow candles.
      if (count >= periodWindow) {
        stable = true;
      }
    }
  }
  public void copyTo(Object dst) {
      super.copyTo(dst);
      WR dstTyped = (WR)dst;
      this.queueLow.copyTo(dstTyped.queueLow);
      this.queueHigh.copyTo(dstTyped.queueHigh);
      dstTyped.startTime  = this.startTime;
      dstTyped.count = this.count;
      dstTyped.value = this.value;
      dstTyped.timeWindow = this.timeWindow;
      dstTyped.periodWindow = this.periodWindow;
      dstTyped.useDateTime = this.useDateTime;
  }
  public BaseIndicator clone() {
      // Built with 14 points; copyTo overwrites both windows, the mode and the queue contents.
      BaseIndicator res = new WR();
      this.copyTo(res);
      return res;
  }
}
