/*
 * Computes average true range from price bars. Each bar after the first gives a true range, the
 * span from the lower of low and previous close to the higher of high and previous close. That
 * range is averaged either by built-in smoothing over a fixed period or by a supplied averager.
 * The first bar only records its close. copyTo carries all running state and clones the averager,
 * so a copy advances on its own.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BarIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

public class ATR extends BarIndicator {

	/* Results */
	// XXX implement Double.NaN in all places
	public double atr = Double.NaN;

	/* Variables */
	AveragerIndicator averager = null;
	/**
	 * NaN until the first bar arrives; add uses this to skip the first bar, which has no prior
	 * close.
	 */
	double closePrevious = Double.NaN;
	double previous = 0.0;
	double sum = 0.0;
	int periodForDefault;
	int count = 0;

	/* Default constructors */
	public ATR() {
		this(14);
	}

	public ATR(AveragerIndicator averager) {

		this.averager = averager;

	}

	public ATR(int period) {

		periodForDefault = period;

	}

	@Override
	public void add(double open, double high, double low, double close, double volume, long timestamp) {

		if (!Double.isNaN(closePrevious)) {

			// Example: high 10, low 8, previous close 11 gives 11 - 8 = 3.
			double tr = Math.max(high, closePrevious) - Math.min(low, closePrevious);
			if (averager == null) {

				count++;
				if (count >= periodForDefault) {

					// Once count reaches the period, smoothing applies: with period 14, previous
					// 2.0 and tr 3.0, (2.0 * 13 + 3.0) / 14 ≈ 2.071.
					atr = previous = (previous * (periodForDefault - 1.0) + tr) / periodForDefault;

				} else {

					sum += tr;
					// Before that, a plain mean of the true ranges so far, so a result exists from
					// the first range.
					atr = previous = sum / count;

				}

				ready = true;
				// Stable two ranges after smoothing begins.
				if (count >= periodForDefault + 2) {

					stable = true;

				}

			} else {

				averager.add(tr, timestamp);
				if (averager.ready) {

					atr = averager.value;
					ready = true;

					/* Even zero is a valid and stable result */
					stable = averager.stable;

				}

			}

		}
		// Stored after the range is taken so the next bar compares against this close.
		closePrevious = close;

	}

	@Override
	public void copyTo(Object dst) {

		super.copyTo(dst);

		ATR destination = (ATR) dst;

		destination.atr = atr;

		if (averager != null) {

			destination.averager = (AveragerIndicator) averager.clone();

		} else {

			destination.averager = null;

		}

		destination.closePrevious = closePrevious;
		destination.previous = previous;
		destination.sum = sum;
		destination.periodForDefault = periodForDefault;
		destination.count = count;

	}

	@Override
	public BaseIndicator clone() {

		ATR destination = new ATR();
		copyTo(destination);

		return destination;

	}

}
