package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

/**
 * Relative strength index indicator
 */
public class RSI extends SimpleIndicator {

  /**
   * Indicator values: value of RSI 
   */
  public double value = Double.NaN;
  /**
   * For internal use only
   */
  double previousValue = Double.NaN;

  AveragerIndicator upward;
  AveragerIndicator downward;

  /**
   * Default indicator, based on EMA averaging, with 14 point window
   */
  public RSI() {
    this(14);
  }

  /**
   * Constructs indicator, based on EMA averaging with specific point window
   *
   * @param Period.
   *            After this number of points calculation is based on successive
   *            values
   */
  public RSI(int Period) {
    upward = new EMA(Period);
    downward = new EMA(Period);
  }

  /**
   * Constructs indicator with specific averagings
   *
   * @param Upward
   *            Averager to count sum of upward shifts
   * @param Downward
   *            Averager to count sum of downward shifts
   */
  public RSI(AveragerIndicator Upward, AveragerIndicator Downward) {
    upward = Upward;
    downward = Downward;
  }

  public void add(double value,long timestamp) {
    // Comparisons with NaN are false, so on the first call neither branch runs and the averagers
    // get nothing.
    if (value > previousValue) {
      upward.add(value - previousValue,timestamp);
      downward.add(0,timestamp);
    } else if (!Double.isNaN(previousValue)) {
      upward.add(0,timestamp);
      downward.add(previousValue - value,timestamp);
    }



    // RSI = 100·U/(U + D). With U = 2 and D = 1 it is about 66.7. Before any move, or with both
    // averages 0, this is NaN and falls back to 0.
    this.value = 100.0 * upward.value / (downward.value + upward.value);
    if (Double.isNaN(this.value) || Double.isInfinite(this.value)) {
      this.value = 0;
    }

    previousValue = value;

    if (upward.stable && downward.stable) {
      stable = true;
    }

    ready = true;
  }
  public void copyTo(Object dst) {
      super.copyTo(dst);
      RSI dstTyped = (RSI)dst;
      dstTyped.previousValue = this.previousValue;
      // The averagers are cloned so the copy and the source never share averaging state.
      dstTyped.upward = (AveragerIndicator)this.upward.clone();
      dstTyped.downward = (AveragerIndicator)this.downward.clone();
      dstTyped.value = this.value;
  }
  public BaseIndicator clone() {
      // The default EMA averagers built here are replaced by copyTo.
      BaseIndicator res = new RSI();
      this.copyTo(res);
      return res;
  }
}
