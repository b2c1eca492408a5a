/*
 * Reports momentum as the difference between the queue's last and first entries, and tracks how
 * long that momentum keeps moving in one direction. While momentum keeps changing the same way,
 * trendLength grows by one step, or by elapsed timestamp units in time-managed mode. When the
 * direction flips, signal receives the finished run's length divided by the window, negative for a
 * run flagged positive and positive otherwise, and the run restarts. Until the queue is ready,
 * value is NaN and no trend state changes.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

/**
 * Moment
 */
public class Momentum extends SimpleIndicator {
    
    /**
     * Value of indicator
     */
    public double value = Double.NaN;

    /**
     * For internal use (point window)
     */
    int period;
    /**
     * For internal use (time window)
     */
    long timePeriod;

    /**
     * For internal use
     */
    double previousMomentum = Double.NaN;

    /**
     * For internal use
     */
    long previousDateTime = Long.MIN_VALUE;
    /**
     * For internal use
     */
    boolean positive = false;

    /**
     * Chooses whether trendLength counts added points or timestamp differences, and whether signal
     * divides by period or by timePeriod.
     */
    boolean isTimeManaged;
    /**
     * For internal use
     */
    long trendLength;
    
    /**
     * Signal, indicating how long the trend is with respect to the window
     */

    double signal;
    
    Queue queue;

    /**
    * 14
    */
    public Momentum() {
        this(14);
    }

    /**
     * Creates indicator
     *
     * @param Period
     *            Point window
     */
    public Momentum(int Period) {
        this.period = Period;
        // Period+1 entries are kept so that the first-to-last difference spans Period steps.
        this.queue = new Queue(Period+1);
        isTimeManaged = false;
    }

    /**
     * Creates indicator, managed by values' timestamps
     *
     * @param TimePeriod
     *            time window
     */
    public Momentum(long TimePeriod) {
        this.timePeriod = TimePeriod;
        this.queue = new Queue(TimePeriod);
        isTimeManaged = true;
    }
    
    /**
    * add a value
    *
    * @param value
    * @param timestamp
    */
    public void add(double value,long timestamp) {
        queue.put(value,timestamp);
        if(queue.ready()) {
            ready = true;
            // Momentum is computed only once the queue reports ready; stability follows the queue
            // but, once set, is never cleared here.
            this.value = queue.last() - queue.first();
            if(queue.stable())
                stable = true;
        } else {
            // Returning early leaves previousMomentum NaN, so trend tracking starts only with the
            // second ready value.
            this.value = Double.NaN;
            return;
        }

        // positive starts false, so on the first comparison a falling momentum extends the run,
        // while a rising one sets signal to 0 and flips positive to true.
        if (!Double.isNaN(previousMomentum))
            if (positive) {
                if (previousMomentum < this.value)
                {
                    signal = 0;
                    if (isTimeManaged)
                        trendLength += timestamp - previousDateTime;
                    else trendLength++;
                }
                else
                {
                    // E.g. with period 14, a run of 7 rising steps that then stops rising gives
                    // signal -7/14 = -0.5.
                    signal = (-trendLength) / ( isTimeManaged ? (double)timePeriod : (double)period);
                    trendLength = 0;
                    positive = false;
                }

            } else {
                if (previousMomentum > this.value)
                {
                    signal = 0;
                    if (isTimeManaged)
                        trendLength += timestamp - previousDateTime;
                    else trendLength++;
                }
                else
                {
                    // The run of falling steps is reported as a positive fraction of the window,
                    // then the direction flag flips.
                    signal = (trendLength) / ( isTimeManaged ? (double)timePeriod : (double)period);
                    trendLength = 0;
                    positive = true;
                }

            }

        // Stored only after a ready value, so time-managed runs add the gap between consecutive
        // ready points.
        previousMomentum = this.value;
        previousDateTime = timestamp;
    }

    public void copyTo(Object dst) {
        super.copyTo(dst);
        Momentum dstTyped = (Momentum)dst;
        dstTyped.period = this.period;
        dstTyped.timePeriod = this.timePeriod;
        dstTyped.previousMomentum = this.previousMomentum;
        dstTyped.previousDateTime = this.previousDateTime;
        dstTyped.positive = this.positive;
        dstTyped.isTimeManaged = this.isTimeManaged;
        dstTyped.trendLength = this.trendLength;
        dstTyped.signal = this.signal;
        this.queue.copyTo(dstTyped.queue);
        dstTyped.value = this.value;
    }
    
    public BaseIndicator clone() {
        // Starts from a default 14-point instance; copyTo then overwrites the windows, mode and
        // trend state.
        BaseIndicator res = new Momentum();
        this.copyTo(res);
        return res;
    }
    
}
