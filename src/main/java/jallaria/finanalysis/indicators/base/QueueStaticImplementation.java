/*
 * Fixed-size ring over Queue's buffers. put appends until capacity is reached, then overwrites the
 * oldest item, adjusting the running sums by the difference and firing onPop before onPush.
 * Timestamps are stored but never checked, so put always returns true.
 */
package jallaria.finanalysis.indicators.base;

class QueueStaticImplementation implements QueueInterface
{
	Queue queue;
	
	public QueueStaticImplementation(Queue queue)
	{
		this.queue = queue;
	}
	
	@Override
	public QueueInterface clone(Queue queue)
	{
		return new QueueStaticImplementation(queue);
	}
	
	public boolean put(double value,long timestamp)
	{
		// When the ring is full, lastIndex is both the next write slot and the oldest item. For
		// capacity 3 holding 1, 2, 3 (sum 6), putting 4 replaces 1, and sum += 4 - 1 gives 9.
		if(queue.count == queue.capacity)
		{
			// count drops here and rises again below, so it stays at capacity.
			queue.count--;
			if(queue.onPopInterface!=null)
				queue.onPopInterface.onPop(queue.doubleBuffer[queue.lastIndex],queue.dateTimeBuffer[queue.lastIndex]);
			queue.sum += value - queue.doubleBuffer[queue.lastIndex];
			queue.absoluteSum += Math.abs(value) - Math.abs(queue.doubleBuffer[queue.lastIndex]);
			queue.squaresSum += value * value - queue.doubleBuffer[queue.lastIndex] * queue.doubleBuffer[queue.lastIndex];
			queue.doubleBuffer[queue.lastIndex] = value;
			queue.dateTimeBuffer[queue.lastIndex] = timestamp;
			queue.lastIndex++;
			if(queue.lastIndex == queue.capacity)
				queue.lastIndex = 0;
			queue.count++;
			if(queue.onPushInterface!=null)
				queue.onPushInterface.onPush(value,timestamp);
		}
		else
		{
			queue.count++;
			queue.doubleBuffer[queue.lastIndex] = value;
			queue.dateTimeBuffer[queue.lastIndex] = timestamp;
			queue.lastIndex++;
			if(queue.lastIndex == queue.capacity)
				queue.lastIndex = 0;
			queue.sum += value;
			queue.absoluteSum += value > 0 ? value : -value;
			queue.squaresSum += value * value;
			if(queue.onPushInterface!=null)
				queue.onPushInterface.onPush(value, timestamp);
		}
		return true;
	}
	
	public boolean ready()
	{
		return queue.count > 0;
	}
	
	public boolean stable()
	{
		return queue.count >= queue.capacity;
	}
	
	public long firstDateTime()
	{
		if(queue.count == 0)
	  	  return Long.MIN_VALUE;
		// A full ring keeps its oldest item at lastIndex; before the first wrap, the oldest item
		// sits at slot 0.
		if(queue.count == queue.capacity)
	  	  return queue.dateTimeBuffer[queue.lastIndex];
		return queue.dateTimeBuffer[0];
	}
	
	public long lastDateTime()
	{
		if(queue.count == 0)
		    return Long.MIN_VALUE;
		int Index = queue.lastIndex == 0 ? queue.capacity - 1 : queue.lastIndex - 1;
		return queue.dateTimeBuffer[Index];
	}
	
	public double first()
	{
		if(queue.count == 0)
  	        return Double.NaN;
		if(queue.count == queue.capacity)
  	        return queue.doubleBuffer[queue.lastIndex];
		return queue.doubleBuffer[0];
	}
	
	public double last()
	{
		if(queue.count == 0)
		    return Double.NaN;
		// The newest item is in the slot before lastIndex, wrapping from 0 to capacity-1.
		int Index = queue.lastIndex == 0 ? queue.capacity - 1 : queue.lastIndex - 1;
		return queue.doubleBuffer[Index];
	}
}
