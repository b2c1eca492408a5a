/*
 * Exponential moving average that warms up as a simple mean of the first period values, then
 * switches to exponential smoothing by factor. It is ready from the first value and stable once
 * more than period values are in.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

public class EMA extends AveragerIndicator {

	/* Variables */
	int period;
	int count = 0;
	double factor;
	double sum = 0.0;

	public EMA() {

		/* Default instance */
		this(14);

	}

	public EMA(int period) {

		this.period = period;
		this.factor = 2.0 / (period + 1);

	}

	public EMA(double factor) {

		// Inverts factor = 2 / (period + 1) and floors the result: factor 0.2 gives floor(10 -
		// 0.5) = 9.
		this.period = (int) Math.floor((2.0 / factor) - 0.5);
		this.factor = factor;

	}

	@Override
	public void add(double value, long timestamp) {

		count++;

		ready = true;

		if (count <= period) {

			/* Values not stable or warming up period */
			sum += value;
			this.value = sum / count;

		} else {

			/* Stable and ready */
			this.value = this.value + factor * (value - this.value);

		}

		if (count >= period + 1) {

			stable = true;

		}

	}

	@Override
	public void copyTo(Object dst) {

		super.copyTo(dst);

		EMA destination = (EMA) dst;

		destination.period = period;
		destination.count = count;
		destination.factor = factor;
		destination.sum = sum;

	}

	@Override
	public BaseIndicator clone() {

		EMA destination = new EMA();
		copyTo(destination);

		return destination;

	}

}
