/*
 * Computes the Pearson correlation of two paired series over a sliding window. Three Queues with
 * the same window hold x, y and the product x·y. Their counts, sums and sums of squares feed a
 * single-pass formula. The result is clamped to [-1, 1] and set to 0 when undefined. copyTo copies
 * into the destination's Queues, which clone supplies by building a default instance.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.Queue;
import jallaria.finanalysis.indicators.base.TwoSeriesIndicator;

public class MCC extends TwoSeriesIndicator {

	/* Results */
	// XXX implement Double.NaN in all places
	public double correlation = Double.NaN;

	/* Queues */
	Queue queueX = null;
	Queue queueY = null;
	Queue queueXY = null;

	public MCC() {

		/* Default constructor */
		this(14);

	}

	public MCC(int pointWindow) {

		queueX = new Queue(pointWindow);
		queueY = new Queue(pointWindow);
		queueXY = new Queue(pointWindow);

	}

	public MCC(long timeWindow) {

		queueX = new Queue(timeWindow);
		queueY = new Queue(timeWindow);
		queueXY = new Queue(timeWindow);

	}

	@Override
	public void add(double valueX, double valueY, long timestamp) {

		// Because of &&, queueY and queueXY get the point only when the earlier put returns true;
		// the correlation is recomputed only when all three do.
		if (queueX.put(valueX, timestamp) && queueY.put(valueY, timestamp) && queueXY.put(valueX * valueY, timestamp)) {
			
			double numerator = queueXY.count() * queueXY.sum() - queueX.sum() * queueY.sum();
			// Each root holds n·Σx² − (Σx)² for one series; a constant series makes it zero, and
			// the resulting NaN or infinity is reset to 0 below.
			double denominator = Math.sqrt(queueXY.count() * queueX.sumSquares() - queueX.sum() * queueX.sum())
					* Math.sqrt(queueXY.count() * queueY.sumSquares() - queueY.sum() * queueY.sum());
			
			correlation = numerator / denominator;
			if (Double.isInfinite(correlation) || Double.isNaN(correlation)) {
				
				correlation = 0.0;
				
			}
			// Clamping absorbs rounding that can push the ratio slightly past ±1.
			correlation = Math.max(-1.0, correlation);
			correlation = Math.min(1.0, correlation);
			
		}
		
		// Ready and stable only when all three Queues agree.
		if (queueX.ready() && queueY.ready() && queueXY.ready()) {
			
			ready = true;
			stable = queueX.stable() && queueY.stable() && queueXY.stable();
			
		}

	}

	@Override
	public void copyTo(Object dst) {
		
		super.copyTo(dst);
		
		MCC destination = (MCC) dst;

		/* Queues */
		queueX.copyTo(destination.queueX);
		queueY.copyTo(destination.queueY);
		queueXY.copyTo(destination.queueXY);
		
		destination.correlation = correlation;

	}

	@Override
	public BaseIndicator clone() {
		
		MCC destination = new MCC();
		copyTo(destination);
		
		return destination;
		
	}

}
