/*
 * Computes Bollinger bands over a window of values held in a Queue, bounded by a point count or a
 * time span. In the plain case the Queue supplies both mean and population standard deviation.
 * With a supplied averager, the mean comes from it, and the deviation is taken around that mean
 * from the Queue's raw moments. Each add updates the three bands, band width relative to the
 * middle band, and percent B. Readiness waits on the Queue, and on the averager too when there is
 * one.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.SimpleIndicator;

public class Bollinger extends SimpleIndicator {

	/* Results */
	// XXX implement Double.NaN in all places
	public double upperBand = Double.NaN;
	public double lowerBand = Double.NaN;
	public double middleBand = Double.NaN;
	public double bandWidth = Double.NaN;
	public double percentB = Double.NaN;

	/* Variables */
	double multiplier;
	/**
	 * Set only by the averager constructor; selects the branch taken in add.
	 */
	boolean generalCase = false;
	/**
	 * Latches once the window first becomes ready and never resets.
	 */
	boolean valuesReady = false;
	/**
	 * Starts false only in the averager case, so stability is withheld until the averager reports
	 * stable.
	 */
	boolean customStabilityFlag = true;
	Queue queue;
	AveragerIndicator mean = null;

	/* Constructors */
	// Default constructor
	public Bollinger() {

		this(14, 2.0);

	}

	// Fixed number of elements
	public Bollinger(int pointWindow, double multiplier) {

		queue = new Queue(pointWindow);
		this.multiplier = multiplier;

	}

	// Fixed span of time
	public Bollinger(long timeWindow, double multiplier) {

		queue = new Queue(timeWindow);
		this.multiplier = multiplier;

	}

	// Arbitrary mean implementation (i.e. EMA)
	public Bollinger(AveragerIndicator movingAverage, int standardDeviationPeriod, double multiplier) {

		// Special case
		queue = new Queue(standardDeviationPeriod);
		this.multiplier = multiplier;
		mean = movingAverage;

		generalCase = true;
		customStabilityFlag = false;

	}

	@Override
	public void add(double value, long timestamp) {

		if (!generalCase) {

			queue.put(value, timestamp);

			if (!valuesReady) {

				if (queue.ready()) {

					valuesReady = true;

				}

			}

			if (valuesReady) {

				double mean = queue.expectedValue();
				double standardDeviationPopulation = queue.standardDeviationPopulation();
				// Position of the value between the bands, 0 at the lower and 1 at the upper: mean
				// 10, deviation 1, multiplier 2 and value 11 give (11 - 8) / 4 = 0.75.
				percentB = (value - (mean - multiplier * standardDeviationPopulation)) / (2.0 * multiplier * standardDeviationPopulation);
				bandWidth = (2.0 * multiplier * standardDeviationPopulation) / mean;

				// A zero deviation, as when every value in the window is equal, divides by zero;
				// the NaN or infinity that results is forced to 0.
				if (Double.isNaN(percentB) || Double.isInfinite(percentB)) {

					percentB = 0.0;

				}

				// A zero mean makes the width undefined, so it is forced to 0 as well.
				if (Double.isNaN(bandWidth) || Double.isInfinite(bandWidth)) {

					bandWidth = 0.0;

				}

				middleBand = mean;
				upperBand = mean + multiplier * standardDeviationPopulation;
				lowerBand = mean - multiplier * standardDeviationPopulation;

				ready = true;
				// Stability follows the Queue alone in the plain case.
				stable = queue.stable();

			}

		} else {

			queue.put(value, timestamp);
			mean.add(value, timestamp);

			if (!valuesReady) {

				if (queue.ready() && mean.ready) {

					valuesReady = true;

				}

			}

			if (valuesReady) {

				double expected = mean.value;
				// If the raw moments are the window means of x and x², this is the mean of (x -
				// e)² about the averager's mean e; Math.abs keeps a slightly negative rounded
				// result from making the root NaN.
				double standardDeviationPopulation = Math.sqrt(Math.abs(queue.secondRawMoment() - 2.0 * expected * queue.firstRawMoment()
						+ expected * expected));
				percentB = (value - (expected - multiplier * standardDeviationPopulation)) / (2.0 * multiplier * standardDeviationPopulation);
				bandWidth = (2.0 * multiplier * standardDeviationPopulation) / expected;

				if (Double.isNaN(percentB) || Double.isInfinite(percentB)) {

					percentB = 0.0;

				}

				if (Double.isNaN(bandWidth) || Double.isInfinite(bandWidth)) {

					bandWidth = 0.0;

				}

				middleBand = expected;
				upperBand = expected + multiplier * standardDeviationPopulation;
				lowerBand = expected - multiplier * standardDeviationPopulation;

				// Latches once the averager is stable; from then on stability follows the Queue.
				if (!customStabilityFlag && (mean.stable)) {

					customStabilityFlag = true;

				}

				if (customStabilityFlag) {

					stable = queue.stable();

				}

				ready = true;

			}

		}

	}

	@Override
	public void copyTo(Object dst) {

		super.copyTo(dst);

		Bollinger destination = (Bollinger) dst;

		destination.multiplier = multiplier;
		destination.generalCase = generalCase;
		destination.valuesReady = valuesReady;
		destination.customStabilityFlag = customStabilityFlag;
		// Copies into the destination's existing Queue, so the destination must already own one,
		// as the default instance built in clone does.
		queue.copyTo(destination.queue);

		if (mean != null) {

			destination.mean = (AveragerIndicator) mean.clone();

		} else {

			destination.mean = null;

		}

		destination.upperBand = upperBand;
		destination.lowerBand = lowerBand;
		destination.middleBand = middleBand;
		destination.bandWidth = bandWidth;
		destination.percentB = percentB;

	}

	@Override
	public BaseIndicator clone() {

		Bollinger destination = new Bollinger();
		copyTo(destination);

		return destination;

	}

}
