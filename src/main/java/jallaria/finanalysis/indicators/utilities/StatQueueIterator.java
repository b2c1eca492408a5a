/*
 * Walks a StatQueue's ring buffer from the newest slot back to the oldest. It stops being valid
 * once it steps past firstIndex.
 */
package jallaria.finanalysis.indicators.utilities;

public class StatQueueIterator {
    boolean valid = true;
    int position = 0;

    StatQueue queue = null;
    
    StatQueueIterator(StatQueue queue) {
        this.queue = queue;
        
        if (queue.count == 0)
            valid = false;

        // The newest entry sits one slot before lastIndex. When lastIndex is 0, that slot wraps to
        // capacity - 1.
        position = (queue.lastIndex == 0) ? queue.capacity - 1 : queue.lastIndex - 1;
    }
    
    public double getCurrent() {
        return queue.queueBuffer[position].value;
    }

    public void next() {
        position--;
        if (position < 0)
            position += queue.capacity;

        // The walk ends on reaching the slot just before firstIndex, with the same wrap as in the
        // constructor.
        if (position == ((queue.firstIndex == 0) ? queue.capacity - 1 : queue.firstIndex - 1))
            valid = false;
    }
}
