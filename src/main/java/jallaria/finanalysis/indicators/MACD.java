/*
 * Computes MACD. Fast and slow EMAs of each input give the main line as their difference, an EMA
 * of that line gives the signal, and the histogram is main minus signal. Both EMAs are ready from
 * their first value, so the signal gets its first input on the first add. Stability follows the
 * signal EMA only. copyTo clones the three averagers so a copy can advance independently.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

public class MACD extends SimpleIndicator {

	/* Results */
	// XXX implement Double.NaN in all places
	// Model computation for main
	public double value = Double.NaN;
	// Signal is average of main
	public double signal = Double.NaN;
	// Histogram is difference of main and signal
	public double histogram = Double.NaN;

	/* Intermediate variables */
	double previousHistogram = Double.NaN;

	/* Averager definitions */
	EMA fastEMA = null;
	EMA slowEMA = null;
	EMA signalEMA = null;

	public MACD() {

		/* Default constructor */
		this(12, 26, 9);

	}

	public MACD(int fastPeriod, int slowPeriod, int signalPeriod) {

		/* Instantiate averagers */
		fastEMA = new EMA(fastPeriod);
		slowEMA = new EMA(slowPeriod);
		signalEMA = new EMA(signalPeriod);

	}

	@Override
	public void add(double value, long timestamp) {

		fastEMA.add(value, timestamp);
		slowEMA.add(value, timestamp);

		if (fastEMA.ready && slowEMA.ready) {

			double macd = fastEMA.value - slowEMA.value;
			signalEMA.add(macd, timestamp);
			if (signalEMA.ready) {

				// Latches once the signal EMA has taken more than signalPeriod values, for example
				// on the 10th add with the defaults; slow EMA stability is not checked.
				if (signalEMA.stable) {

					stable = true;

				}
				this.value = macd;
				this.signal = signalEMA.value;
				this.histogram = (macd - this.signal);

				previousHistogram = this.histogram;

			}
			ready = true;

		}

	}

	@Override
	public void copyTo(Object dst) {

		super.copyTo(dst);

		MACD destination = (MACD) dst;

		destination.previousHistogram = previousHistogram;

		destination.fastEMA = (EMA) fastEMA.clone();
		destination.slowEMA = (EMA) slowEMA.clone();
		destination.signalEMA = (EMA) signalEMA.clone();

		destination.value = value;
		destination.signal = signal;
		destination.histogram = histogram;

	}

	@Override
	public BaseIndicator clone() {

		MACD destination = new MACD();
		copyTo(destination);

		return destination;

	}

}
