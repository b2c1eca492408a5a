package jallaria.finanalysis.indicators.base;

/**
 * Queue that also gives the minimum or the maximum of the values it holds.
 *
 */
public class MinMaxQueue extends Queue
{
	public enum MODE { MINIMUM, MAXIMUM }
	
	MODE mode;
	
	public MinMaxQueue(int capacity, MODE mode)
	{
		super(capacity);
		this.mode = mode;
	}
	
	public MinMaxQueue(long period, MODE mode)
	{
		super(period);
		this.mode = mode;
	}
	
	/**
	 * The minimum (MODE.MINIMUM) or the maximum (MODE.MAXIMUM) of the values in the queue, NaN if it is empty
	 */
	public double extremum()
	{
		double result = Double.NaN;
		int index = firstIndex;
		for(int i = 0; i < count; i++)
		{
			double value = doubleBuffer[index];
			// While result is NaN every comparison with it is false, so the negated test is true
			// and the first value replaces the start.
			if(mode == MODE.MINIMUM ? !(result <= value) : !(result >= value))
				result = value;
			// Wrap around the circular buffer.
			if(++index == capacity)
				index = 0;
		}
		return result;
	}
}
