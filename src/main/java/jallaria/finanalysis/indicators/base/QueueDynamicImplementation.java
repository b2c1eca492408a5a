/*
 * Keeps a time window over Queue's circular buffers. put rejects out-of-order timestamps, evicts
 * items older than the period, grows the buffers when full, then appends the item and updates the
 * running sums. The readers locate slots from firstIndex and lastIndex, and return NaN or
 * Long.MIN_VALUE when the queue is empty.
 */
package jallaria.finanalysis.indicators.base;

class QueueDynamicImplementation implements QueueInterface
{
	Queue queue;
	
	QueueDynamicImplementation(Queue queue)
	{
		this.queue = queue;
	}
	
	@Override
	public QueueInterface clone(Queue queue)
	{
		return new QueueDynamicImplementation(queue);
	}
	
	public boolean put(double value,long timestamp)
	{
		// The slot before lastIndex holds the newest item, wrapping from 0 to capacity-1; an equal
		// timestamp is accepted.
		int Index = queue.lastIndex == 0 ? queue.capacity - 1 : queue.lastIndex - 1;
		if(queue.count > 0 && timestamp < queue.dateTimeBuffer[Index])
		    return false;
		// With period 10 and the oldest item at time 5, adding time 16 evicts it (15 < 16), while
		// adding time 15 keeps it.
		while(queue.count > 0 && queue.dateTimeBuffer[queue.firstIndex] + queue.period < timestamp)
		{
			queue.count--;
			int tempIndex = queue.firstIndex++;
			if(queue.firstIndex == queue.capacity)
				queue.firstIndex = 0;
			double tempValue = queue.doubleBuffer[tempIndex];
			queue.sum -= tempValue;
			queue.absoluteSum -= tempValue > 0 ? tempValue : -tempValue;
			queue.squaresSum -= tempValue * tempValue;
			if(queue.onPopInterface != null)
				queue.onPopInterface.onPop(queue.doubleBuffer[tempIndex], queue.dateTimeBuffer[tempIndex]);
		}
		// A non-empty buffer whose indices meet is full, so the capacity is doubled before the
		// write.
		if(queue.count > 0 && queue.firstIndex == queue.lastIndex)
			queue.expand();
		queue.count++;
		queue.doubleBuffer[queue.lastIndex] = value;
		queue.dateTimeBuffer[queue.lastIndex] = timestamp;
		queue.lastIndex++;
		if(queue.lastIndex == queue.capacity)
			queue.lastIndex = 0;
		queue.sum += value;
		queue.absoluteSum += value > 0 ? value : -value;
		queue.squaresSum += value * value;
		if(queue.onPushInterface != null)
			queue.onPushInterface.onPush(value, timestamp);
		return true;
	}
	
	public boolean ready()
	{
		return queue.count > 0;
	}
	
	public boolean stable()
	{
		// True once the newest and oldest timestamps lie at least one period apart.
		return queue.lastDateTime() - queue.firstDateTime() >= queue.period;
	}
	
	public long firstDateTime()
	{
		if(queue.count == 0)
	  	  return Long.MIN_VALUE;
		return queue.dateTimeBuffer[queue.firstIndex];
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
		return queue.doubleBuffer[queue.firstIndex];
	}
	
	public double last()
	{
		if(queue.count == 0)
		    return Double.NaN;
		int Index = queue.lastIndex == 0 ? queue.capacity - 1 : queue.lastIndex - 1;
		return queue.doubleBuffer[Index];
	}
}
