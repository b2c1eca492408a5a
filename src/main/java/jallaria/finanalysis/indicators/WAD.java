package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BarIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

/**
 * Williams Accumulation/Distribution indicator
 */
public class WAD extends BarIndicator {
    /**
    * Value of Williams Accumulation/Distribution
    */
    public double value = Double.NaN;

    double closePrevious = Double.NaN;

    /**
    * For internal use only
    */
    boolean firstBar = true;

    /**
    * Adds new candle to indicator
    *
    * @param open
    *            Opening price of a candle
    * @param high
    *            High value of a candle
    * @param low
    *            Low value of a candle
    * @param close
    *            Close price of a candle
    * @param volume
    *            Volume of a candle
    * @param timestamp
    *            Timestamp of a candle
    */
    public void add(double open,double high,double low,double close,double volume,long timestamp) {
        // The first bar only records its close; value stays NaN although ready is set.
        if (!firstBar) {
            // Accumulation starts at 0 from the second bar.
            if (Double.isNaN(value)) {
                value = 0;
            }

            // An up close adds the distance from the true low; a down close subtracts the distance
            // to the true high; an equal close adds nothing. With previous 10, close 11 and low
            // 10.5: +1.
            if (close > closePrevious) {
                value = value + close - Math.min(low, closePrevious);
            } else if (close < closePrevious) {
                value = value + close - Math.max(high, closePrevious);
            }

            stable = true;
        } else {
            firstBar = false;
            value = Double.NaN;
        }
        ready = true;

        // Stored after use, for the next bar.
        closePrevious = close;

    }
    public void copyTo(Object dst) {
        super.copyTo(dst);
        WAD dstTyped = (WAD)dst;
        dstTyped.closePrevious = this.closePrevious;
        dstTyped.firstBar = this.firstBar;
        dstTyped.value = this.value;
    }

    public BaseIndicator clone() {
        BaseIndicator res = new WAD();
        this.copyTo(res);
        return res;
    }

}
