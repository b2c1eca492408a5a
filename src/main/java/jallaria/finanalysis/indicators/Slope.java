package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.OnPopInterface;
import jallaria.finanalysis.indicators.base.OnPushInterface;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

/**
 * Slope of linear regression line (least square approximation) for a given data set
 */
public class Slope extends SimpleIndicator implements OnPopInterface, OnPushInterface {
    /**
    * Result of calculation
    */
    public double lineSlope = Double.NaN;

    /**
    * Divider to count in hours
    */
    double timeDivider = 3.6E12;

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
    long minTicks;
    /**
    * For internal use
    */
    boolean useDateTime;

    Queue queue = null;

    /**
    * 14 points and counts manages not by dates, but by order of addition
    */
    public Slope() {
        this(14,false);
    }
    /**
     * @param PointWindow  Point window
     * @param UseDateTime Indicates whether timestamps are used as the time axis
     */
    public Slope(int PointWindow,boolean UseDateTime) {
        queue = new Queue(PointWindow);
        queue.setOnPushDelegate(this);
        queue.setOnPopDelegate(this);
        useDateTime = UseDateTime;
    }
    /**
     * @param TimeWindow Time window
     * @param UseDateTime Indicates whether timestamps are used as the time axis
     */
    public Slope(long TimeWindow,boolean UseDateTime) {
        queue = new Queue(TimeWindow);
        queue.setOnPushDelegate(this);
        queue.setOnPopDelegate(this);
        useDateTime = UseDateTime;
    }

    /**
    * Called by the queue when a value is pushed
    *
    * @param value value
    * @param timestamp Value's timestamp
    */

    public void onPush(double value,long timestamp) {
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

        int n = queue.count();
        sumOfT = sumOfT + tAxis;
        sumOfX = sumOfX + xAxis;
        sumOfTX = sumOfTX + tAxis * xAxis;
        sumOfTT = sumOfTT + tAxis * tAxis;

        // calculating slope
        if (n == 1) {
          // A single point gives slope 0.
          this.lineSlope = 0;
        } else {
            // Slope = (nΣtx − ΣtΣx)/(nΣtt − (Σt)²), split over one denominator. For
            // (0,1),(1,3),(2,5): (39 − 27)/(15 − 9) = 2.
            this.lineSlope = n * sumOfTX / (n * sumOfTT - (sumOfT * sumOfT));
            this.lineSlope = this.lineSlope - (sumOfT * (sumOfX / (n * sumOfTT - (sumOfT * sumOfT))));
            // Rescales a per-timestamp-unit slope: 1E-12 per unit times 3.6E12 gives 3.6.
            if (useDateTime)
                this.lineSlope = this.lineSlope * timeDivider;
        }

        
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
      // the time axis' origin moves to the popped point, so that it stays bounded
      sumOfTT = sumOfTT - 2 * tAxis * sumOfT + queue.count() * tAxis * tAxis;
      // Each remaining t is rebased to t − a: Σ(t−a)x = Σtx − aΣx. The Σ(t−a)² update above needs
      // Σt before the next line shifts it.
      sumOfTX = sumOfTX - tAxis * sumOfX;
      sumOfT = sumOfT - queue.count() * tAxis;
      // The origin moves to the popped point. Shifting t leaves the slope unchanged.
      if (useDateTime)
          minTicks = timestamp;
      else
          number = number - (int)tAxis;
  }


    /**
    * Adds new value to indicator
    *
    * @param value value
    * @param timestamp Value's timestamp
    */
    public void add(double value,long timestamp) {
        
        // When put rejects the value, lineSlope becomes NaN; otherwise onPush has set it.
        if(!queue.put(value,timestamp)) 
              this.lineSlope = Double.NaN;


        if(queue.ready()) {
            ready = true;
            stable = queue.stable();
        }
    }
    public void copyTo(Object dst) {
        super.copyTo(dst);
        Slope dstTyped = (Slope)dst;
        dstTyped.timeDivider = this.timeDivider;
        dstTyped.number = this.number;
        dstTyped.sumOfT = this.sumOfT;
        dstTyped.sumOfX = this.sumOfX;
        dstTyped.sumOfTX = this.sumOfTX;
        dstTyped.sumOfTT = this.sumOfTT;
        dstTyped.minTicks = this.minTicks;
        dstTyped.useDateTime = this.useDateTime;
        this.queue.copyTo(dstTyped.queue);
        dstTyped.queue.setOnPopDelegate(dstTyped);
        dstTyped.queue.setOnPushDelegate(dstTyped);
        dstTyped.lineSlope = this.lineSlope;
    }
    public BaseIndicator clone() {
        // Built with 14 points; copyTo overwrites the sums, the mode and the queue contents.
        BaseIndicator res = new Slope();
        this.copyTo(res);
        return res;
    }

}
