package jallaria.finanalysis.indicators.utilities;

import java.util.Arrays;

/**
 * This class extends the StatCollection class and provides basic financial analysis
 * functionalities using input data streams. The functionalities of the class can be extended
 * using a specified aspect or decorator of interface StatQueueImplementation.
 *
 */
public abstract class StatQueue extends StatCollection {
	
	/**
	 * Gives the threshold of input data in order for establishing an AVLTree as a collection used
	 * for specific computations.
	 * If the input data is less, then an array is used to order the data instead.
	 */
	protected static int TREE_THRESHOLD = 128;
	
	/**
	 * Gives the threshold of input data in order for establishing a list as a collection used
	 * for specific computations.
	 * If the input data is less, then a list is used instead of an array.
	 */
	protected static int ARRAY_THRESHOLD = 32;
	
	/**
	 * Defines the default capacity of the queue.
	 */
	protected final int defaultCapacity = 64;
	
	/**
	 * Holds the current completed insertions of items.
	 */
	protected int insertionsCompleted = 0;

	/**
	 * Holds the index of the first element.
	 */
	protected int firstIndex = 0;
	
	/**
	 * Holds the index of the last element.
	 */
	protected int lastIndex = 0;

	/**
	 * Holds the current capacity of the queue.
	 */
	protected int capacity;

	/**
	 * Holds the available time period
	 */
	protected long timePeriod = 0;
	
	/**
	 * True if the AVL tree is in use for the queue.
	 */
	protected boolean useTree = false;
	
	/**
	 * The main data structure for data storage of the queues.
	 */
	protected DoubleDateTimePair[] queueBuffer;
	
	/**
	 * The auxiliary data structure for data storage of the queues.
	 */
	protected DoubleDateTimePair[] auxiliaryBuffer;
	
	/**
	 * The count of the auxiliary data structure.
	 */
	protected int auxiliaryBufferCount = 0;

	/**
	 * The AVL tree used to store data and perform computations such as quantiles.
	 */
	protected AVLTree<DoubleDateTimePair, Long> tree;
	
	/**
	 * The statistics implementation affected by the type of the queue.
	 */
    protected StatQueueImplementation implementation = new StatQueueDefaultImplementation(this);
	
    /**
     * This method enumerates the elements of a StatQueue
     * @return an Iterator object of first element in queue
     */	
	public StatQueueIterator getFirst(){
		return new StatQueueIterator(this);
	}

	/**
	 * This procedure copies the current state of the object to the object held by the passed
	 * reference.
	 * @param o The object reference to which the data structure must be copied.
	 */
    @Override
    public void copyTo(Object o){
    	
    	// Buffers, tree and implementation are deep-copied here. The StatCollection fields are
    	// copied last through super.copyTo.
    	StatQueue destination = (StatQueue)o;
    	    	
    	destination.insertionsCompleted = insertionsCompleted;
    	destination.firstIndex = firstIndex;
    	destination.lastIndex = lastIndex;
    	destination.capacity = capacity;
    	destination.timePeriod = timePeriod;
        destination.useTree = useTree;
       	destination.auxiliaryBufferCount = auxiliaryBufferCount;
       	
        // Default and auxiliary buffer allocation.
    	destination.auxiliaryBuffer = auxiliaryBuffer.clone();
    	// Only the first auxiliaryBufferCount entries are deep-copied. Later entries stay shared
    	// with the source.
    	for(int i = 0; i < auxiliaryBufferCount; i++){
    		destination.auxiliaryBuffer[i] = auxiliaryBuffer[i].clone();
    	}
    	
    	destination.queueBuffer = queueBuffer.clone();
    	// Every queue slot is cloned, because slots are written in place and the live range can
    	// sit anywhere in the ring.
    	for(int i = 0; i < destination.queueBuffer.length; i++){
    		destination.queueBuffer[i] = queueBuffer[i].clone();
    	}

    	// Clone the AVL tree.
		destination.tree = tree.clone();

		// Clone the specified implementation.
		destination.implementation = (StatQueueImplementation)implementation.clone(destination);
    	
    	super.copyTo(o);
    }

    /**
     * Method to enable the AVL tree data structure.
     * The tree is used for some statistical methods.
     */
    public void enableTree(){

    	// Returns early so the buffer contents are not added to the tree twice.
    	if(useTree){
    		return;
    	}
    	
    	// Add the data through iterating through the buffer.
    	if(count > 0){
    		int index = firstIndex;
    		// A do-while is needed because a full buffer has firstIndex == lastIndex, which a
    		// plain while loop would treat as empty.
    		do{
    			DoubleDateTimePair pair = queueBuffer[index];
    			// The pair is cloned so the tree entry does not change when the buffer slot is
    			// reused.
    			tree.add(pair.clone(), pair.timestamp);
        		index++;
        		if(index == capacity){
        			index = 0;
        		}        		 
    		} while(index != lastIndex);
    	}
    	
    	// Enabled.
    	useTree = true;
    }

	/**
	 * This method doubles the capacity of the queue buffer, moving the wrapped-around
	 * elements after the old end.
	 */
    protected void expand(){

        // Example: capacity 4, full with first = last = 2, elements in slots 2,3,0,1. Slots 0 and
        // 1 are copied to 4 and 5, lastIndex becomes 6, and the live range 2..5 is contiguous in
        // the 8-slot buffer.
        int newCapacity = this.capacity << 1;
        queueBuffer = Arrays.copyOf(queueBuffer, newCapacity);
        for(int index = 0; index < capacity; index++){
        	queueBuffer[capacity + index] = new DoubleDateTimePair();
        }
        // Only the wrapped prefix [0, lastIndex) is moved. When lastIndex is 0 nothing moves, and
        // lastIndex becomes the old capacity.
        for(int index = 0; index < lastIndex; index++){
            queueBuffer[capacity + index] = queueBuffer[index].clone();
        }
        this.lastIndex = capacity + this.lastIndex;
        this.firstIndex = this.firstIndex % capacity;
        this.capacity = newCapacity;
        this.lastIndex = this.lastIndex % this.capacity;
    }

    /**
     * This method retrieves the last (latest) value of the queue.
     * @return last (latest) value of the queue.
     */
    public double last(){
    	// An empty queue returns NaN here. The timestamp getters return 0 instead, which cannot be
    	// told apart from a real timestamp of 0.
    	if (count == 0){
			return Double.NaN;
    	}
        // lastIndex is one past the latest element, wrapping to the last slot when it is 0.
        int index = this.lastIndex == 0 ? this.capacity - 1 : this.lastIndex - 1;
        return queueBuffer[index].value;
    }

    /**
     * This method retrieves the first (earliest) value of the queue.
     * @return first (earliest) value of the queue.
     */
    public double first(){
    	if (count == 0){
			return Double.NaN;
    	}    	
        return queueBuffer[this.firstIndex].value;
    }
    
    /**
     * This method retrieves the timestamp of the last (latest) value of the queue.
     * @return timestamp of the last (latest) value of the queue.
     */
    public long lastDateTime(){
    	if (count == 0){
			return 0;
    	}        
    	int index = this.lastIndex == 0 ? this.capacity - 1 : this.lastIndex - 1;
        return queueBuffer[index].timestamp;
    }
    
    /**
     * This method retrieves the timestamp of the first (earliest) value of the queue.
     * @return timestamp of the first (earliest) value of the queue.
     */
    public long firstDateTime(){
    	if (count == 0){
			return 0;
    	}    	
        return queueBuffer[this.firstIndex].timestamp;    	
    }
 
	/**
	 * This method retrieves the value of the specified element in the queue.
	 * Index 0 refers to the latest element in the queue.
	 * @param index the number of points to compare
	 * @return value of the specified element in the queue.
	 */
    public DoubleDateTimePair pointsAgo(int index){
    	
        // Out-of-range indices return a fresh NaN pair with timestamp 0. Valid ones return the
        // live buffer slot, which later puts overwrite.
        if(index < 0){
        	return new DoubleDateTimePair(Double.NaN,0);
        }
        
        if(index >= count){
            return new DoubleDateTimePair(Double.NaN, 0);
        }

        // Example: capacity 8, lastIndex 1 and index 2 give -2, which wraps to slot 6.
        index = lastIndex - 1 - index;
        if (index < 0){
            index += capacity;
        }
        
        return queueBuffer[index];
    }
  
	/**
	 * This method retrieves the value of the specified element in the queue.
	 * @param timestamp the timestamp to compare
	 * @return value with the specified timestamp in the queue.
	 */
    public DoubleDateTimePair timeAgo(long timestamp){    	
        // Returns the latest element whose timestamp is at or before the given one. It returns a
        // NaN pair if the queue is empty or the time precedes the first element.
        int left = this.firstIndex;
        int right = this.lastIndex == 0 ? this.capacity - 1 : this.lastIndex - 1;
        if(this.count == 0 || this.queueBuffer[this.firstIndex].timestamp > timestamp){
        	return new DoubleDateTimePair(Double.NaN, 0);
        }
        int index = 0;
        if(left > right){
        	// Unwrapping keeps right >= left even when the live range crosses the end of the
        	// buffer.
        	right += this.capacity;
        }
        // Binary search over unwrapped indices; they are wrapped only for buffer access.
        while(right - left > 1){
        	// Invariant: left's timestamp is <= the target, and right is either past it or the
        	// last element.
        	index = (left + right) >> 1;
        	long xtimestamp = queueBuffer[index >= capacity ? index - capacity : index].timestamp;
        	if(xtimestamp > timestamp){
        		right = index;
        	} else {
        		left = index;
        	}
        }
        right = right >= capacity ? right - capacity : right;
        left = left >= capacity ? left - capacity : left;
        // Right is checked first so the latest match wins, including when right is the last
        // element itself.
        if(queueBuffer[right].timestamp <= timestamp){
        	return queueBuffer[right];
        } else {
        	return queueBuffer[left];
        }       
    }

    /**
     * This method retrieves the specified quantile (percentile) for the collection of values under
     * the queue.
     * @param quantile specified percentile.
     * @return the percentile value.
     */
    public double quantile(double quantile) {
        return implementation.quantile(quantile);
    }

    /**
     * This method retrieves the specified order statistics for the collection of values under
     * the queue. The order statistic is essentially the n-th number of the collection.
     * @param k specified order statistic.
     * @return the order statistic.
     */
    public double orderStatistic(int k) {
        return implementation.orderStatistic(k);
    }

    /**
     * This method retrieves the minimum value of the collection of values under the queue.
     * @return minimum value.
     */
    @Override
    public double min() {
    	// Extremes come from the implementation. StatDeque adds through statisticsPutSum, which
    	// leaves mn and mx at NaN.
    	return implementation.min();
    }
    
    /**
     * This method retrieves the maximum value of the collection of values under the queue.
     * @return maximum value.
     */
    @Override
    public double max() {
    	return implementation.max();
    }

    /**
     * This method estimates the empirical cumulative distribution of the collection of values under
     * the queue.
     * @param x the input value.
     * @return empirical cumulative distribution value.
     */
    public double cumulativeDistribution(double x) {
        return implementation.cumulativeDistribution(x);
    }

    /**
     * This method retrieves the median value.
     * @return median value.
     */
    public double median() {
        return implementation.median();
    }

}
