/*
 * Computes a moving average one value at a time without keeping past values. Until period values
 * have arrived, current holds their running sum and value reports the plain mean so far. On the
 * period-th value that sum becomes a true mean, and each later value is blended into it with
 * weight 1/period. Readiness comes with the first value, stability only after period+1 values.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

/**
 * Modified moving average
 */
public class MMA extends AveragerIndicator {
    int count = 0;
    int period;
    double sum = 0;
    double current = 0;

    /**
    * Default period is 14
    */
    public MMA() {
        this(14);
    }

    /**
     * @param Period
     *            Period of the indicator
     */
    public MMA(int Period) {
        this.period = Period;
    }

    /**
    * Add a value
    *
    * @param Value
    * @param DateTime
    */
    public void add(double Value,long DateTime) {
        ready = true;
        count++;

        if (count > period) {
            // The old average keeps weight (period-1)/period; e.g. period 3, average 6, new value
            // 12 gives (6*2+12)/3 = 8.
            current = (current * (period - 1) + Value) / period;
            this.value = current;
        } else if (count == period) {
            // current still holds the sum of the first period-1 values here, so this is the exact
            // mean of the first period values; e.g. 3, 6, 9 gives (9+9)/3 = 6.
            current = (current + Value) / period;
            this.value = current;
        } else {
            current += Value;

            this.value = current / count;
        }

        if (count >= period + 1) {
            stable = true;
        }
    }
    public void copyTo(Object dst) {
        super.copyTo(dst);
        MMA dstTyped = (MMA)dst;
        dstTyped.period = this.period;
        dstTyped.count = this.count;
        dstTyped.sum = this.sum;
        dstTyped.current = this.current;
    }
    public BaseIndicator clone() {
        BaseIndicator res = new MMA();
        this.copyTo(res);
        return res;
    }
}
