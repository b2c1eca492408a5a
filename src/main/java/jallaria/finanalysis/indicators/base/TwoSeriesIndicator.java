/*
 * Base for indicators fed paired values; the untimed add forwards DEFAULT_TIMESTAMP to the
 * abstract timed add.
 */
package jallaria.finanalysis.indicators.base;

public abstract class TwoSeriesIndicator extends BaseIndicator
{
	public void add(double value1,double value2)
	{
		add(value1,value2,DEFAULT_TIMESTAMP);
	}
	
	abstract public void add(double value1,double value2,long dateTime);
}
