package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.OnPopInterface;
import jallaria.finanalysis.indicators.base.OnPushInterface;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

/**
 * Ehler's sinewave indicator with lead.
 * Shift of 45 degree (one-eighth cycle) to the left is used for lead.
 * To plot crossovers of sinewave and lead, it is better to plot sinewave-lead. Positive values will indicate that uptrending is expected, negative - downtrending. Lines for 0, 0.5 and -0.5 can be drawn for better perception.
 */
public class MESASinewave extends SimpleIndicator implements OnPopInterface, OnPushInterface {
    /// <summary>
    /// For internal use
    /// </summary>
    double re = 0;
    /// <summary>
    /// For internal use
    /// </summary>
    double im = 0;
    
    /// <summary>
    /// Current value of sinewave
    /// </summary>
    public double sinewave = Double.NaN;
    /// <summary>
    /// Current value of lead sinewave
    /// </summary>
    public double leadSine = Double.NaN;
    
    /// <summary>
    /// For internal use
    /// </summary>
    double previousSinewave = Double.NaN;
    /// <summary>
    /// For internal use
    /// </summary>
    double previousLeadSine = Double.NaN;

    /// <summary>
    /// For internal use
    /// </summary>
    int number = 0;
    /// <summary>
    /// Window of Fourier Transform
    /// </summary>
    int period;

    /// <summary>
    /// For internal use
    /// </summary>
    double cos = Double.NaN;
    /// <summary>
    /// For internal use
    /// </summary>
    double sin = Double.NaN;

    Queue queue = null;
    
    /**
    * 14 points as a Period
    */
    public MESASinewave() {
        this(14);
    }

    /**
     * Creates MESA Sine Wave indicator
     *
     * @param Period
     *            Period of Fourier Transform, used for this indicator
     */
    public MESASinewave(int Period) {
        this.period = Period;
        this.queue = new Queue(Period);
        this.queue.setOnPopDelegate(this);
        this.queue.setOnPushDelegate(this);
        // One rotation step of 2π/period. Period 14 gives about 0.449 rad. Period 0 makes both
        // NaN.
        cos = Math.cos(2 * Math.PI / period);
        sin = Math.sin(2 * Math.PI / period);
    }

    /**
     * Keeps a running Fourier component of the window at one cycle per period. Until period values
     * have arrived, each value is added at its own angle. After that, the stored vector is rotated
     * one step and the new value is added at angle 0.
     */
    public void onPush(double value,long timestamp) {
        
            number++;
            if (number > period) {
                // old value
                double temp1 = re;
                double temp2 = im;
                // add new value
                re = temp1 * cos - temp2 * sin + value;
                im = temp1 * sin + temp2 * cos;
            } else {
                // The angle is 2π(period − number)/period, so the latest point gets angle 0. With
                // period 4, points 1..4 get 3π/2, π, π/2 and 0.
                re += value * Math.cos(2 * Math.PI * (period - number) / period);
                im += value * Math.sin(2 * Math.PI * (period - number) / period);
            }
        

        // The π/2 shift makes sinewave the cosine of the vector's angle. With im = 0 and re > 0,
        // sinewave is 1.
        double phase = (Math.atan2(im, re) + Math.PI / 2);

        sinewave = Math.sin(phase);
        // The lead is one-eighth cycle ahead of the sinewave.
        leadSine = Math.sin(phase + Math.PI / 4);
    }

    /**
     * Removes a dropped value's share by subtracting it at angle −2π/period, that is, weighted by
     * (cos, −sin).
     */
    public void onPop(double oldValue,long oldTimestamp) {

        re -= oldValue * cos;
        im += oldValue * sin;
    }

     /// <summary>
     /// Adds new value to indicator
     /// </summary>
     /// <param name="value">Value</param>
    public void add(double value,long timestamp) {
        // Saved before put, because put calls onPush, which overwrites sinewave and leadSine.
        previousLeadSine = leadSine;
        previousSinewave = sinewave;

        this.queue.put(value,timestamp);

        ready = true;

        if (this.queue.stable()) {
            stable = true;
        }
    }

    public void copyTo(Object dst) {
        super.copyTo(dst);
        MESASinewave dstTyped = (MESASinewave)dst;
        dstTyped.re = this.re;
        dstTyped.im = this.im;
        dstTyped.sinewave = this.sinewave;
        dstTyped.leadSine = this.leadSine;
        dstTyped.previousSinewave = this.previousSinewave;
        dstTyped.previousLeadSine = this.previousLeadSine;
        dstTyped.number = this.number;
        dstTyped.period = this.period;
        dstTyped.cos = this.cos;
        dstTyped.sin = this.sin;
        // The delegates are pointed at the copy, so pushes on the copy's queue update the copy and
        // not this instance.
        this.queue.copyTo(dstTyped.queue);
        dstTyped.queue.setOnPushDelegate(dstTyped);
        dstTyped.queue.setOnPopDelegate(dstTyped);
    }
    
    /**
     * Built with period 14; copyTo then overwrites period, cos, sin and the queue contents.
     */
    public BaseIndicator clone() {
        BaseIndicator res = new MESASinewave();
        this.copyTo(res);
        return res;
    }
}
