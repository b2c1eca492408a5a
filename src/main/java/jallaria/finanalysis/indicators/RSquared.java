package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.OnPopInterface;
import jallaria.finanalysis.indicators.base.OnPushInterface;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

/**
 * Indicator calculating correlation coefficient for a given data set
 */
public class RSquared extends SimpleIndicator implements OnPopInterface, OnPushInterface {

  /**
   * Value of indicator
   */
  public double value = Double.NaN;

  /**
   * Divider to count in days; the squared correlation is the same in any unit, so the time axis counts ticks
   */

  double timeDivider = 8.64E13;

  /**
   * For internal use
   */
  int number = 0;
  /**
   * For internal use
   */
  double sumOfT = 0;
  /**
   * For internal use
   */
  double sumOfX = 0;
  /**
   * For internal use
   */
  double sumOfTX = 0;
  /**
   * For internal use
   */
  double sumOfTT = 0;
  /**
   * For internal use
   */
  double sumOfXX = 0;
  /**
   * For internal use
   */
  long minTicks;

  boolean useDateTime;

  Queue queue = null;

  public RSquared() {
    this(14,false);
  }

  /**
   * @param PointWindow Point window
   * @param UseDateTime Indicates whether time is taken into account in calculations
   */
  public RSquared(int PointWindow,boolean UseDateTime) {
    queue = new Queue(PointWindow);
    queue.setOnPushDelegate(this);
    queue.setOnPopDelegate(this);
    useDateTime = UseDateTime;
  }
  /**
   * @param TimeWindow Time window
   * @param UseDateTime Indicates whether time is taken into account in calculations
   */
  public RSquared(long TimeWindow,boolean UseDateTime) {
    queue = new Queue(TimeWindow);
    queue.setOnPushDelegate(this);
    queue.setOnPopDelegate(this);
    useDateTime = UseDateTime;
  }

  /**
     * Called by the queue when a value is pushed
     * @param value Value
     * @param timestamp Value's timestamp
     */

  public void onPush(double value,long timestamp) {

      // The t axis is either ticks since minTicks or the point index number.
      double xAxis = value;
      double tAxis;
      if (useDateTime) {
        if (number == 0) {
          minTicks = timestamp;
          tAxis = 0;
        } else {
          tAxis = timestamp - minTicks;
        }
      } else {
        tAxis = number;
      }

      sumOfT = sumOfT + tAxis;
      sumOfX = sumOfX + xAxis;
      sumOfTX = sumOfTX + tAxis * xAxis;
      sumOfTT = sumOfTT + tAxis * tAxis;
      sumOfXX = sumOfXX + xAxis * xAxis;

      int n = queue.count();

      // calculating squared correlation coefficient
      if (n == 1) {
        // A single point has no spread, so r² is set to 1.
        this.value = 1;
      } else {

          // r² = bY²/(bX·bT) in n-scaled sums. For (0,1),(1,3),(2,5): bY = 12, bX = 24, bT = 6, so
          // r² = 12/24·(12/6) = 1.
          double bY = n * sumOfTX - sumOfT * sumOfX;
          double bX = n * sumOfXX - sumOfX * sumOfX;
          double bT = n * sumOfTT - sumOfT * sumOfT;
          this.value = bY / bX * (bY / bT);
      }
      // Incremented after use, so the next point's index is one higher.
      number ++;
    
  }

  public void onPop(double value,long timestamp) {

      double xAxis = value;
      double tAxis;
      if (useDateTime) {
          tAxis = timestamp - minTicks;
      } else {
          // In point mode the popped point's index is recovered from number and the current count.
          tAxis = number - queue.count() - 1;
      }

      // First the popped point's terms are removed from every sum.
      sumOfT = sumOfT - tAxis;
      sumOfX = sumOfX - xAxis;
      sumOfTX = sumOfTX - tAxis * xAxis;
      sumOfTT = sumOfTT - tAxis * tAxis;
      sumOfXX = sumOfXX - xAxis * xAxis;
      // the time axis' origin moves to the popped point, so that it stays bounded
      sumOfTT = sumOfTT - 2 * tAxis * sumOfT + queue.count() * tAxis * tAxis;
      // Each remaining t is rebased to t − a: Σ(t−a)x = Σtx − aΣx. Σ(t−a)² = Σt² − 2aΣt + n·a²
      // above needs Σt before the next line shifts it.
      sumOfTX = sumOfTX - tAxis * sumOfX;
      sumOfT = sumOfT - queue.count() * tAxis;
      // The origin moves to the popped point. Shifting t does not change r², so the result is
      // unaffected.
      if (useDateTime)
          minTicks = timestamp;
      else
          number = number - (int)tAxis;
  }

  /**
   * Adds new value to indicator.
   * If the queue rejects the value, the indicator's value becomes NaN
   * @param value Value
   * @param timestamp Value's timestamp
   */
  public void add(double value,long timestamp) {
    
    // When put rejects the value, value becomes NaN; otherwise onPush has already set it.
    if(!queue.put(value,timestamp))
      this.value = Double.NaN;

    if(queue.ready()) {
      ready = true;
      // Reassigned on every add, so stable can return to false.
      stable = queue.stable();
    }
  }

  public void copyTo(Object dst) {
    super.copyTo(dst);
    RSquared dstTyped = (RSquared)dst;
    dstTyped.timeDivider = this.timeDivider;
    dstTyped.number = this.number;
    dstTyped.sumOfT = this.sumOfT;
    dstTyped.sumOfX = this.sumOfX;
    dstTyped.sumOfTX = this.sumOfTX;
    dstTyped.sumOfTT = this.sumOfTT;
    dstTyped.sumOfXX = this.sumOfXX;
    dstTyped.minTicks = this.minTicks;
    dstTyped.useDateTime = this.useDateTime;
    this.queue.copyTo(dstTyped.queue);
    // The delegates are pointed at the copy so its queue updates the copy's sums.
    dstTyped.queue.setOnPopDelegate(dstTyped);
    dstTyped.queue.setOnPushDelegate(dstTyped);
    dstTyped.value = this.value;
  }

  public BaseIndicator clone() {
    // Built with a 14-point window; copyTo overwrites the sums, the mode and the queue contents.
    BaseIndicator res = new RSquared();
    this.copyTo(res);
    return res;
  }
}
