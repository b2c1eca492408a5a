package jallaria.finanalysis.indicators.base;

/**
 * Adds a single averaged output, NaN until a subclass stores a result.
 */
public abstract class AveragerIndicator extends SimpleIndicator
{
	public double value = Double.NaN;
	
	/**
	 * Copies the content of this indicator to another one
	 * @param dst Destination object of the same type
	 */
	public void copyTo(Object dst)
	{
		// Copies the ready and stable flags before the averaged value.
		super.copyTo(dst);
		AveragerIndicator destination = (AveragerIndicator)dst;
		destination.value = this.value;
	}
}
