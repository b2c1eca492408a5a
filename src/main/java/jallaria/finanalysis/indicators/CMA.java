/*
 * Cumulative average of every value added. It keeps a running count and sum and reports their
 * ratio, ready and stable from the first value. copyTo carries count, sum and value, so a clone
 * continues the same average.
 */
package jallaria.finanalysis.indicators;

import jallaria.finanalysis.indicators.base.AveragerIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;

public class CMA extends AveragerIndicator {

	/* Results */
	// XXX implement Double.NaN in all places

	/* Variables */
	int count;
	double sum;

	@Override
	public void add(double value, long timestamp) {
		
		count++;
		sum += value;
		this.value = sum / count;
		
		ready = true;
		
		stable = true;

	}

	@Override
	public void copyTo(Object dst) {
		
		super.copyTo(dst);
		
		CMA destination = (CMA) dst;
		
		destination.count = count;
		destination.sum = sum;
		
		destination.value = value;

	}

	@Override
	public BaseIndicator clone() {
		
		CMA destination = new CMA();
		copyTo(destination);
		
		return destination;
		
	}

}
