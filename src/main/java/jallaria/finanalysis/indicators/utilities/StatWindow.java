/*
 * A statistics window over a ring of value and timestamp pairs that keeps either a fixed number of
 * values or the values inside a time span. The constructor used picks the delegate, and put
 * forwards to it. Both constructors fill queueBuffer and auxiliaryBuffer with pair objects in
 * advance, so later writes overwrite fields in place. The tree is sized to the same capacity.
 */
package jallaria.finanalysis.indicators.utilities;

public class StatWindow extends StatQueue
{
	public StatWindowImplementation implementation;
	
	//keeps capacity number of elements
	public StatWindow(int capacity)
	{
		this.capacity = capacity;
		queueBuffer = new DoubleDateTimePair[capacity];
		
		// The slots are filled now because put writes value and timestamp into the existing slot
		// at lastIndex without creating it.
		for (int x = 0; x < queueBuffer.length; x++)
			queueBuffer[x] = new DoubleDateTimePair();
		
		auxiliaryBuffer = new DoubleDateTimePair[capacity];
		
		for (int x = 0; x < auxiliaryBuffer.length; x++)
			auxiliaryBuffer[x] = new DoubleDateTimePair();
		
		tree = new AVLTree<DoubleDateTimePair, Long>(capacity);	
		implementation = new StatWindowStaticImplementation(this);
	}
	
	//Keeps data released during the last timePeriod time units
	public StatWindow(long timePeriod)
	{		
		this.timePeriod = timePeriod;
		// For a time span the count is not known in advance. The dynamic put calls expand when the
		// ring fills.
		capacity = defaultCapacity;
		queueBuffer = new DoubleDateTimePair[capacity]; //starting value
		
		for (int x = 0; x < queueBuffer.length; x++)
			queueBuffer[x] = new DoubleDateTimePair();
		
		auxiliaryBuffer = new DoubleDateTimePair[capacity];
		
		for (int x = 0; x < auxiliaryBuffer.length; x++)
			auxiliaryBuffer[x] = new DoubleDateTimePair();
		
		tree = new AVLTree<DoubleDateTimePair, Long>(capacity);
		implementation = new StatWindowDynamicImplementation(this);
	}
	
	public boolean put(double data, long timestamp) //returns true if data entered correctly (in chronological order)
	{
		return implementation.put(data, timestamp);
	}

	@Override
	public StatWindow clone()
	{
		StatWindow clone;
		
		// A zero timePeriod is read as a count-based window, so the clone is rebuilt with the same
		// capacity.
		if (timePeriod == 0)
			clone = new StatWindow(capacity);
		else 			
			clone =  new StatWindow(timePeriod);
		
		copyTo(clone);		
		
		return clone;
	}
	
	@Override
	public void copyTo(Object o)
	{
		super.copyTo(o);
		
		StatWindow clone = (StatWindow)o;
		
		// The target's delegate is replaced only when its kind differs, and the new one is bound
		// to the target, not to this window.
		if (clone.implementation.getClass() != implementation.getClass())
			clone.implementation = implementation.clone(clone);		
	}
	
}
