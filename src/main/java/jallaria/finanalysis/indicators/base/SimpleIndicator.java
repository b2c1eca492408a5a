/*
 * Base for single-value indicators; the untimed add forwards DEFAULT_TIMESTAMP to the abstract
 * timed add.
 */
package jallaria.finanalysis.indicators.base;

public abstract class SimpleIndicator extends BaseIndicator
{
	public void add(double value)
	{
		add(value,DEFAULT_TIMESTAMP);
	}
	
	abstract public void add(double value,long dateTime);
}
