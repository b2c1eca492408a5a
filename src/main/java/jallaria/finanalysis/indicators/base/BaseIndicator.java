package jallaria.finanalysis.indicators.base;

/**
 * Basic class for the implementation of technical indicators
 *
 */
public abstract class BaseIndicator
{
	/**
	 * Long.MIN_VALUE is also the time a Queue reports when it is empty.
	 */
	public final static long DEFAULT_TIMESTAMP = Long.MIN_VALUE;
	public boolean ready = false;
	public boolean stable = false;
	
	/**
	 * clone method implementation
	 * @return New object of the same type
	 */
	public BaseIndicator clone()
	{
		throw new IllegalStateException("Clone method is not implemented.");
	}
	
	/**
	 * Copies the content of this indicator to another one
	 * @param dst Destination object of the same type
	 */
	public void copyTo(Object dst)
	{
		// Throws ClassCastException if dst is not a BaseIndicator.
		BaseIndicator destination = (BaseIndicator)dst;
		destination.ready = this.ready;
		destination.stable = this.stable;
	}
	
	/**
	 * Removes all stored information from the indicator
	 */
	public void clear()
	{
		throw new IllegalStateException("Clear method is not implemented.");
	}
}
