/*
 * Puts values into a window that keeps the values from the last timePeriod units. A value older
 * than the newest stored one is rejected. Entries that have aged out are then dropped from the
 * front, and the buffer grows if the ring is still full. The new pair is written at lastIndex.
 * Each drop and insert updates the running statistics and, when useTree is set, the tree.
 */
package jallaria.finanalysis.indicators.utilities;

class StatWindowDynamicImplementation extends StatWindowImplementation {
	StatWindowDynamicImplementation(StatWindow w)
	{
		super(w);
	}
	
	@Override
	public boolean put(double data, long timestamp)
	{
		// lastIndex points one past the newest entry, so with capacity 8 a lastIndex of 0 makes
		// the newest entry index 7.
		int actualLast = (window.lastIndex == 0) ? (window.capacity - 1) : (window.lastIndex - 1);
		
		if (window.count > 0)
			if (timestamp < window.queueBuffer[actualLast].timestamp)
				return false;
		
		// With timePeriod 10 and the oldest entry at 100, a new timestamp of 111 drops it because
		// 110 < 111, while 110 keeps it.
		while (window.count > 0 && (window.queueBuffer[window.firstIndex].timestamp + window.timePeriod) < timestamp)
		{
			int tempIndex = window.firstIndex++;
			
			if (window.firstIndex == window.capacity)
				window.firstIndex = 0;
			
			double qelem = window.queueBuffer[tempIndex].value;
			window.statisticsRemove(qelem);
			
			if (window.useTree)
			{
				// A new pair with the same value and timestamp is built to find and remove the
				// matching tree entry.
				DoubleDateTimePair pair = new DoubleDateTimePair(qelem, window.queueBuffer[tempIndex].timestamp);
				window.tree.remove(pair);
			}
		}
		
		// When entries remain and firstIndex equals lastIndex, the ring is full, so it must grow
		// before the oldest slot is overwritten.
		if (window.count > 0 && window.firstIndex == window.lastIndex)
			window.expand();
		
		window.queueBuffer[window.lastIndex].value = data;
		window.queueBuffer[window.lastIndex].timestamp = timestamp;
			
		window.lastIndex++;
		
		if (window.lastIndex == window.capacity)
			window.lastIndex = 0;
		
		window.insertionsCompleted++;
		
		window.statisticsPutSum(data);
		
		if (window.useTree)
		{
			DoubleDateTimePair pair = new DoubleDateTimePair(data, timestamp);
			window.tree.add(pair, timestamp);
		}
		
		return true;
	}	

	@Override
	public StatWindowImplementation clone(StatWindow w)
	{
		return new StatWindowDynamicImplementation(w);
	}
	
	@Override
	public void copyTo(Object o)
	{	
		StatWindowDynamicImplementation clone = (StatWindowDynamicImplementation)o;
		window.copyTo(clone.window);
	}
}
