package jallaria.finanalysis.indicators.base;

import java.util.Arrays;

/**
 * First-in-first-out queue that allows you to save time-linked value/status pairs.
 *
 */
public class Queue
{
	/**
	 * Starting size for time-period queues. These double through expand when full.
	 */
	final int defaultCapacity = 64;
	double sum = 0.0;
	double squaresSum = 0.0;
	double absoluteSum = 0.0;
	int firstIndex = 0;
	int lastIndex = 0;
	int count = 0;
	double[] doubleBuffer;
	long[] dateTimeBuffer;
	int capacity;
	long period;
	OnPopInterface onPopInterface = null;
	OnPushInterface onPushInterface = null;
	QueueInterface queueImplementation;
	
	/**
	 * Fixed-size queue. Once full, each put overwrites the oldest pair.
	 */
	public Queue(int capacity)
	{
		this.capacity=capacity;
		doubleBuffer = new double[capacity];
		dateTimeBuffer = new long[capacity];
		queueImplementation = new QueueStaticImplementation(this);
	}
	
	/**
	 * Time-window queue. Pairs older than period are dropped on put, and the buffer grows as
	 * needed.
	 */
	public Queue(long period)
	{
		capacity = defaultCapacity;
		this.period = period;
		doubleBuffer = new double[capacity];
		dateTimeBuffer = new long[capacity];
		queueImplementation = new QueueDynamicImplementation(this);
	}
	
	public void copyTo(Object target)
	{
		// Callback objects are shared with the destination, while the buffers are copied.
		Queue destination = (Queue)target;
		destination.onPopInterface = onPopInterface;
		destination.onPushInterface = onPushInterface;
		destination.capacity = capacity;
		destination.period = period;
		destination.lastIndex = lastIndex;
		destination.firstIndex = firstIndex;
		destination.count = count;
		destination.sum = sum;
		destination.squaresSum = squaresSum;
		destination.absoluteSum = absoluteSum;
		destination.doubleBuffer = doubleBuffer.clone();
		destination.dateTimeBuffer = dateTimeBuffer.clone();
		System.arraycopy(doubleBuffer,0,destination.doubleBuffer,0,doubleBuffer.length);
		System.arraycopy(dateTimeBuffer,0,destination.dateTimeBuffer,0,dateTimeBuffer.length);
		
	    // If the classes already match, the destination keeps its own implementation, which is
	    // bound to the destination.
	    if(	destination.queueImplementation.getClass() != queueImplementation.getClass())
	    	destination.queueImplementation = queueImplementation.clone(destination);
	}
	
	public Object clone()
	{
		// Starts as a static queue. copyTo swaps in a dynamic implementation when this queue uses
		// one.
		Queue queue = new Queue(capacity);
		copyTo(queue);
		return queue;
	}
	
	/**
	 * Only called when the buffer is full, so firstIndex equals lastIndex. For example, with
	 * capacity 4 and both at 2, the order is 2,3,0,1. Slots 0..1 are copied to 4..5, giving the
	 * order 2,3,4,5, and lastIndex becomes 6 of 8.
	 */
	protected void expand()
	{
		int newCapacity = capacity << 1;
		this.doubleBuffer = Arrays.copyOf(doubleBuffer,newCapacity);
		System.arraycopy(doubleBuffer,0,doubleBuffer,capacity,lastIndex);
		this.dateTimeBuffer=Arrays.copyOf(dateTimeBuffer,newCapacity);
		System.arraycopy(dateTimeBuffer,0,dateTimeBuffer,capacity,lastIndex);
		lastIndex += capacity;
		firstIndex = firstIndex % capacity;
		capacity = newCapacity;
		lastIndex = lastIndex % capacity;
	}
	
	/**
	 * Adds to the queue another value/time pair
	 * @param value Item's value
	 * @param timestamp Item's time
	 * @return true on success, false on failure (an attempt to add an element with time earlier than the preceding item)
	 */
	public boolean put(double value,long timestamp)
	{
		return queueImplementation.put(value, timestamp);
	}
	
	/**
	 * True, if the queue is not empty
	 */
	public boolean ready() {return queueImplementation.ready();};
	
	/**
	 * True, if the queue is full (all items fit into the period, or capacity for static-size queue is exceeded)
	 */
	public boolean stable()
	{
		return queueImplementation.stable();
	}
	
	/**
	 * First time element in the queue
	 */
	public long firstDateTime()
	{
		return queueImplementation.firstDateTime();
	}
	
	/**
	 * Last time element in the queue
	 */
	public long lastDateTime()
	{
		return queueImplementation.lastDateTime();
	}
	
	/**
	 * First value element in the queue
	 */
	public double first()
	{
		return queueImplementation.first();
	}
	
	/**
	 * Last value element in the queue
	 */
	public double last()
	{
		return queueImplementation.last();
	}
	
	/**
	 * Arithmetic mean for the elements in the queue
	 */
	public double arithmeticMean()
	{
		// An empty queue gives 0/0, which is NaN.
		return this.sum/count;
	}
	
	/**
	 * The expectation value of the sequence of elements in the queue (mathematical expectation for a discrete random variable is an arithmetic mean)
	 */
	public double expectedValue()
	{
		return this.sum/count;
	}
	
	/**
	 * The population standard deviation for the queue elements
	 */
	public double standardDeviationPopulation()
	{
		// Uses sumSq/n − (sum/n)². For 1,2,3 that is (14−12)/3, so about 0.816. Math.abs keeps a
		// slightly negative rounding result out of sqrt, where it would give NaN.
		return Math.sqrt(Math.abs((this.squaresSum-this.sum*this.sum/count)/count));
	}
	
	/**
	 * The first raw moment for the queue elements (corresponds to the expected value and the arithmetic mean)
	 */
	public double firstRawMoment()
	{
		return this.sum/count;
	}
	
	/**
	 * The second raw moment for the queue elements (corresponds to the population dispersion)
	 */
	public double secondRawMoment()
	{
		return this.squaresSum/count;
	}
	
	/**
	 * The number of elements in the queue
	 */
	public int count()
	{
		return count;
	}
	
	/**
	 * The sum of all elements in the queue
	 */
	public double sum()
	{
		return sum;
	}
	
	/**
	 * The sum of absolute values of all elements in the queue 
	 */
	public double absoluteSum()
	{
		return absoluteSum;
	}
	
	/**
	 * The sum of squares of all elements in the queue 
	 */
	public double sumSquares()
	{
		return squaresSum;
	}
	
	/**
	 * Sets the implementation of events for removing items equal to the current parameters of the queue
	 * @param onPopInterface Implementation of onPop interface
	 */
	public void setOnPopDelegate(OnPopInterface onPopInterface)
	{
		this.onPopInterface=onPopInterface;
	}
	
	/**
	 * Sets the implementation of events for adding items equal to the current parameters of the queue
	 * @param onPushInterface Implementation of onPush interface
	 */
	public void setOnPushDelegate(OnPushInterface onPushInterface)
	{
		this.onPushInterface=onPushInterface;
	}
}
