/*
 * Base for indicators fed open, high, low, close and volume bars; the untimed add passes
 * DEFAULT_TIMESTAMP to the abstract timed add.
 */
package jallaria.finanalysis.indicators.base;

public abstract class BarIndicator extends BaseIndicator
{
	public void add(double open,double high,double low,double close,double volume)
	{
		add(open,high,low,close,volume,DEFAULT_TIMESTAMP);
	}
	
	abstract public void add(double open,double high,double low,double close,double volume,long dateTime);
}
