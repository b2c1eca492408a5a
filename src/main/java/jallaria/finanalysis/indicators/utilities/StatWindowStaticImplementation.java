/*
 * Puts values into a window that keeps at most capacity values. When the window is full, the
 * oldest entry at firstIndex is dropped from the statistics and the tree. The new pair is then
 * written at lastIndex, and both indices wrap at capacity.
 */
package jallaria.finanalysis.indicators.utilities;

class StatWindowStaticImplementation extends StatWindowImplementation {
	StatWindowStaticImplementation(StatWindow w)
	{
		super(w);
	}

	@Override
	public boolean put(double data, long timestamp)
	{
		// Long.MIN_VALUE stands for no timestamp. insertionsCompleted is used in its place, so the
		// first value gets 0, the next 1, and so on.
		if (timestamp == Long.MIN_VALUE) timestamp = window.insertionsCompleted;	
		
		// At capacity, advancing firstIndex drops the oldest value. Its slot is the one lastIndex
		// is about to overwrite.
		if (window.count == window.capacity)
		{
			int tempIndex = window.firstIndex++;
			
			if (window.firstIndex == window.capacity)
				window.firstIndex = 0;
			
			double qelem = window.queueBuffer[tempIndex].value;
			window.statisticsRemove(qelem);
			
			if (window.useTree)
			{
				DoubleDateTimePair pair = new DoubleDateTimePair(qelem, window.queueBuffer[tempIndex].timestamp);
				window.tree.remove(pair);
			}
		}
		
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
		return new StatWindowStaticImplementation(w);
	}
	
	@Override
	public void copyTo(Object o)
	{	
		StatWindowStaticImplementation clone = (StatWindowStaticImplementation)o;
		window.copyTo(clone.window);
	}
}
