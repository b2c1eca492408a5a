package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BarIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

/**
 * True Range indicator
 */
public class TrueRange extends BarIndicator {

  /**
   * Indicator's value indicates most recent (last added) True Range
   */
  public double trueRange = Double.NaN;

  /**
   * For internal use only
   */
  double closePrevious = Double.NaN;

  /**
   * Adds new candle to indicator
   *
   * @param open
   *            Candle's open price
   * @param high
   *            Candle's high price
   * @param low
   *            Candle's low price
   * @param close
   *            Candle's close price
   * @param volume
   *            Candle's volume
   * @param timestamp
   *            Candle's timestamp
   */

  public void add(double open,double high,double low,double close,double volume,long timestamp) {
    // The first candle has no previous close, so it only records its close and stays not ready.
    if (Double.isNaN(closePrevious))
    {
      closePrevious = close;
      return;
    }

    // True range spans the previous close too. With previous 10, high 12 and low 11: 12 − 10 = 2.
    trueRange = Math.max(high, closePrevious) - Math.min(low, closePrevious);  

    // Stored after use, for the next candle.
    closePrevious = close;

    ready = true;
    stable = true;
  }

  public void copyTo(Object dst) {
      super.copyTo(dst);
      TrueRange dstTyped = (TrueRange)dst;
      dstTyped.closePrevious = this.closePrevious;
      dstTyped.trueRange = this.trueRange;
  }

  public BaseIndicator clone() {
      BaseIndicator res = new TrueRange();
      this.copyTo(res);
      return res;
  }
}
