package jallaria.finanalysis.indicators.utilities;

/**
 * This class provides the functionalities of a double sided queue (deque).
 *
 */
public class StatDeque extends StatQueue {

    /**
     * Constructor. Creates a new statistics deque with the specified capacity.
     * @param capacity the specified capacity.
     */
	public StatDeque(int capacity){
		
        this.capacity = capacity;

        // Buffer allocation.        
        queueBuffer = new DoubleDateTimePair[capacity];
        // Slots are allocated up front because puts write value and timestamp into the existing
        // pairs instead of replacing them.
        for(int i = 0; i < queueBuffer.length; i++){
        	queueBuffer[i] = new DoubleDateTimePair();
        }
        auxiliaryBuffer = new DoubleDateTimePair[capacity];
        for(int i = 0; i < auxiliaryBuffer.length; i++){
        	auxiliaryBuffer[i] = new DoubleDateTimePair();
        }
        
        tree = new AVLTree<DoubleDateTimePair, Long>(capacity);
	}	
	
    /**
     * Puts a new value at the end of the deque.
     * @param data the new value;
     * @param timestamp the new value's timestamp (used for storing additional information).
     * @return true if the value was stored, false if its timestamp precedes the last one.
     */	
	public boolean putLast(double data, long timestamp){
		
    	// Long.MIN_VALUE means no timestamp was given. The insertion counter is used instead,
    	// which keeps defaulted timestamps increasing toward the end.
    	if(timestamp == Long.MIN_VALUE){
    		timestamp = this.insertionsCompleted;
    	}

    	// Timestamps must be non-decreasing from first to last, because timeAgo's binary search
    	// relies on that order.
    	if(count > 0 && timestamp < this.lastDateTime()){
    		return false;
    	}
    	
        // With count > 0, equal indices mean the buffer is full. Expanding before writing keeps
        // this write from overwriting the first element.
        if(count > 0 && firstIndex == lastIndex){
            expand();
        }
        
        queueBuffer[lastIndex].value = data;
        queueBuffer[lastIndex++].timestamp = timestamp;
        
        if(lastIndex == capacity){
            lastIndex = 0;
        }

        insertionsCompleted++;
        
        // Add to statistics
        this.statisticsPutSum(data);
        
        if(useTree){        	
        	// The tree gets its own pair, because this buffer slot is overwritten by later puts.
        	DoubleDateTimePair pair = new DoubleDateTimePair(data, timestamp);
    		tree.add(pair, timestamp);	            	
        }                
        
        return true;
	}	

    /**
     * Puts a new value at the beginning of the deque.
     * @param data the new value;
     * @param timestamp the new value's timestamp (used for storing additional information).
     * @return true if the value was stored, false if its timestamp follows the first one.
     */	
	public boolean putFirst(double data, long timestamp){
		
    	if(timestamp == Long.MIN_VALUE){
    		// The counter is negated, so defaulted front insertions get decreasing timestamps.
    		timestamp = -insertionsCompleted;
    	}

    	if(count > 0 && timestamp > this.firstDateTime()){
    		return false;
    	}

    	if(count > 0 && firstIndex == lastIndex){
            expand();
        }
       
        // Step back with wrap-around, then write. lastIndex does not move.
        firstIndex = (firstIndex == 0)? capacity - 1 : firstIndex - 1;
        queueBuffer[firstIndex].value = data;
        queueBuffer[firstIndex].timestamp = timestamp;
        
        insertionsCompleted++;
        this.statisticsPutSum(data);
                
        if(useTree){        	
        	DoubleDateTimePair pair = new DoubleDateTimePair(data, timestamp);
    		tree.add(pair, timestamp);	            	
        }                
        
        return true;
	}
	

    /**
     * Removes an element from the beginning of the queue.
     * @return true if there is no error, false otherwise.
     */	
	public boolean removeFirst(){
		
        if(count == 0){
        	return false;
        }

        // The removed slot is not cleared. It stays outside the live range until a put reuses it.
        int tempIndex = firstIndex;
        
        firstIndex++;
        if(firstIndex == capacity){
        	firstIndex = 0;
        }

        double data = queueBuffer[tempIndex].value;
        
        // Remove the statistics of the removed data.
        this.statisticsRemove(data);
        
        if(useTree){
        	DoubleDateTimePair pair = queueBuffer[tempIndex];
        	tree.remove(pair);
        }
        
        return true;
	}

    /**
     * Removes an element from the end of the queue.
     * @return true if there is no error, false otherwise.
     */	
	public boolean removeLast(){
		
        if(count == 0){
        	return false;
        }
       
        // lastIndex points one past the last element, so it steps back before the read.
        lastIndex--;
        if(lastIndex < 0){
        	lastIndex = capacity - 1;
        }
        
        double data = queueBuffer[lastIndex].value;
        
        // Remove the statistics of the removed data.
        this.statisticsRemove(data);
        
        if(useTree){
        	DoubleDateTimePair pair = queueBuffer[lastIndex];
        	tree.remove(pair);
        }

        return true;
	}
	
    /**
     * Copies the deque.
     * @return a copy of the deque.
     */
	@Override
	public StatDeque clone(){
		
		// The current capacity, after any expansion, is used so the copied indices fit the new
		// buffers.
		StatDeque xclone = new StatDeque(capacity);
		this.copyTo(xclone);
		return xclone;
	}	
	
    /**
     * Copies the deque in the passed object.
     * @param o an object of type StatDeque.
     */
	@Override
	public void copyTo(Object o){	
		super.copyTo(o);
	}

}
