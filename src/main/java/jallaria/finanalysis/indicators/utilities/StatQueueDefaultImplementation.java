/*
 * Answers order-based statistics for a StatQueue by copying its ring-buffer window into the
 * queue's shared auxiliaryBuffer and sorting or selecting on that copy. This holds only while
 * useTree is false and count is at most TREE_THRESHOLD. Past that, each method calls
 * queue.enableTree(), puts a StatQueueTreeImplementation into queue.implementation and hands the
 * same call to it, so later calls through implementation use the tree. The copy leaves queueBuffer
 * in its original order. auxiliaryBuffer and auxiliaryBufferCount are rewritten on every call.
 */
package jallaria.finanalysis.indicators.utilities;

import java.util.Arrays;

class StatQueueDefaultImplementation extends StatQueueImplementation {
    StatQueueDefaultImplementation(StatQueue obj) {
        super(obj);
    }

    /**
     * Returns NaN for an empty queue or a q outside [0, 1]. Otherwise it rounds q * count to the
     * nearest rank and clamps that rank to the last index.
     */
    @Override
    double quantile(double q) {
        if ((queue.count == 0) || (q < 0.0) || (q > 1.0))
            return Double.NaN;
        
        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            // Example: with count 10, q = 0.25 gives floor(3.0) = 3. q = 1.0 gives floor(10.5) =
            // 10, which is clamped to 9.
            int position = (int)Math.min(Math.floor(q * queue.count + 0.5), queue.count - 1);
            
            // Copies the live window oldest first, from firstIndex up to lastIndex, wrapping at
            // capacity. The buffer doubles whenever it fills.
            queue.auxiliaryBufferCount = 0;
            for (int i = queue.firstIndex; ; ) {
                if (queue.auxiliaryBuffer.length == queue.auxiliaryBufferCount)
                    queue.auxiliaryBuffer = Arrays.copyOf(queue.auxiliaryBuffer, queue.auxiliaryBufferCount * 2);
                queue.auxiliaryBuffer[queue.auxiliaryBufferCount++] = queue.queueBuffer[i];

                i++;
                if (i == queue.capacity)
                    i = 0;
                
                // The test comes after the advance. So when firstIndex equals lastIndex, the loop
                // goes once around the whole ring instead of copying nothing.
                if (i == queue.lastIndex)
                    break;
            }

            // Larger windows use the selection routine on the copy, which is passed position + 1.
            // Windows of ARRAY_THRESHOLD or fewer are fully sorted and indexed at position
            // directly.
            if (queue.count > StatQueue.ARRAY_THRESHOLD) {
                DoubleDateTimePair pair = Algorithms.selectionAlgorithm(queue.auxiliaryBuffer,
                                                                        0,
                                                                        queue.auxiliaryBufferCount - 1,
                                                                        position + 1);
                if (pair == null)
                    return Double.NaN;
                else
                    return pair.value;
            } else {
                Algorithms.selectionSort(queue.auxiliaryBuffer, 0, queue.auxiliaryBufferCount - 1);
                return queue.auxiliaryBuffer[position].value;
            }
        } else {
            // Switches the queue to the tree once for good. The tree version then answers this
            // call and the ones after it.
            queue.enableTree();

            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.quantile(q);
        }
    }

    /**
     * Gives the i-th smallest value, with i zero-based. Returns NaN if i is outside [0, count). It
     * uses the same copy-then-select-or-sort path as quantile, with i in place of the rounded
     * rank.
     */
    @Override
    double orderStatistic(int i) {
        if ((queue.count == 0) || (i < 0) || (i >= queue.count))
            return Double.NaN;

        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            queue.auxiliaryBufferCount = 0;
            for (int j = queue.firstIndex; ; ) {
                if (queue.auxiliaryBuffer.length == queue.auxiliaryBufferCount)
                    queue.auxiliaryBuffer = Arrays.copyOf(queue.auxiliaryBuffer, queue.auxiliaryBufferCount * 2);
                queue.auxiliaryBuffer[queue.auxiliaryBufferCount++] = queue.queueBuffer[j];

                j++;
                if (j == queue.capacity)
                    j = 0;

                if (j == queue.lastIndex)
                    break;
            }

            if (queue.count > StatQueue.ARRAY_THRESHOLD) {
                DoubleDateTimePair pair = Algorithms.selectionAlgorithm(queue.auxiliaryBuffer,
                                                                        0,
                                                                        queue.auxiliaryBufferCount - 1,
                                                                        i + 1);
                if (pair == null)
                    return Double.NaN;
                else
                    return pair.value;
            } else {
                Algorithms.selectionSort(queue.auxiliaryBuffer, 0, queue.auxiliaryBufferCount - 1);
                return queue.auxiliaryBuffer[i].value;
            }
        } else {
            // Unlike the other methods here, this one checks useTree before calling enableTree.
            if (!queue.useTree)
                queue.enableTree();
            
            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.orderStatistic(i);
        }
    }
    
    /**
     * Scans the ring directly without copying. It seeds the result with the oldest slot, then
     * folds in each slot up to lastIndex.
     */
    @Override
    double min() {
        if (queue.count == 0)
            return Double.NaN;

        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            int i = queue.firstIndex;
            // Reads the first slot before the loop so the running minimum starts from a real
            // value, not a sentinel. The index then wraps if that slot was the last one in the
            // array.
            double result = queue.queueBuffer[i++].value;
            if (i == queue.capacity)
                i = 0;

            for (; i != queue.lastIndex; ) {
                result = Math.min(result, queue.queueBuffer[i].value);
                i++;
                if (i == queue.capacity)
                    i = 0;
            }
            return result;
        } else {
            queue.enableTree();
            
            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.min();
        }
    }
    
    /**
     * Mirror of min, keeping the running maximum instead.
     */
    @Override
    double max() {
        if (queue.count == 0)
            return Double.NaN;

        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            int i = queue.firstIndex;
            double result = queue.queueBuffer[i++].value;
            if (i == queue.capacity)
                i = 0;

            for (; i != queue.lastIndex; ) {
                result = Math.max(result, queue.queueBuffer[i].value);
                i++;
                if (i == queue.capacity)
                    i = 0;
            }
            return result;
        } else {
            queue.enableTree();
            
            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.max();
        }
    }
    
    /**
     * Returns the fraction of values strictly below x, or NaN when the queue is empty.
     */
    @Override
    double cumulativeDistribution(double x) {
        if (queue.count == 0)
            return Double.NaN;

        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            queue.auxiliaryBufferCount = 0;
            for (int j = queue.firstIndex; ; ) {
                if (queue.auxiliaryBuffer.length == queue.auxiliaryBufferCount)
                    queue.auxiliaryBuffer = Arrays.copyOf(queue.auxiliaryBuffer, queue.auxiliaryBufferCount * 2);

                queue.auxiliaryBuffer[queue.auxiliaryBufferCount++] = queue.queueBuffer[j];

                j++;
                if (j == queue.capacity)
                    j = 0;

                if (j == queue.lastIndex)
                    break;
            }
            
            // Moves each value below x to the front of the copy and counts it. Only the count
            // feeds the result. Example: values 7, 1, 5, 3 with x = 5 give count 2 and a result of
            // 2 / 4 = 0.5.
            int count = 0;
            for (int j = 0; j < queue.auxiliaryBufferCount; j++)
                if (queue.auxiliaryBuffer[j].value < x) {
                    DoubleDateTimePair t = queue.auxiliaryBuffer[count];
                    queue.auxiliaryBuffer[count] = queue.auxiliaryBuffer[j];
                    queue.auxiliaryBuffer[j] = t;
                    count++;
                }
            return (double)count / queue.count;
        } else {
            queue.enableTree();
 
            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.cumulativeDistribution(x);
        }
    }
    
    /**
     * For an odd count, gives the middle value. For an even count, gives the mean of the two
     * middle values. NaN when the queue is empty.
     */
    @Override
    double median() {
        if (queue.count == 0)
            return Double.NaN;

        if (!queue.useTree && (queue.count <= StatQueue.TREE_THRESHOLD)) {
            queue.auxiliaryBufferCount = 0;
            for (int j = queue.firstIndex; ; ) {
                if (queue.auxiliaryBuffer.length == queue.auxiliaryBufferCount)
                    queue.auxiliaryBuffer = Arrays.copyOf(queue.auxiliaryBuffer, queue.auxiliaryBufferCount * 2);

                queue.auxiliaryBuffer[queue.auxiliaryBufferCount++] = queue.queueBuffer[j];

                j++;
                if (j == queue.capacity)
                    j = 0;

                if (j == queue.lastIndex)
                    break;
            }
            
            if (queue.count > StatQueue.ARRAY_THRESHOLD) {
                // Example: count 6 runs selections for ranks 3 and 4, then averages the values
                // left at indices 2 and 3.
                if (queue.count % 2 == 0) {    
                    Algorithms.selectionAlgorithm(queue.auxiliaryBuffer, 
                                                  0,
                                                  queue.auxiliaryBufferCount - 1,
                                                  queue.count / 2);

                    Algorithms.selectionAlgorithm(queue.auxiliaryBuffer, 
                                                  0,
                                                  queue.auxiliaryBufferCount - 1,
                                                  queue.count / 2 + 1);

                    return (queue.auxiliaryBuffer[queue.count / 2 - 1].value + queue.auxiliaryBuffer[queue.count / 2].value) / 2.0;
                } else {
                    // Example: count 5 runs a selection for rank 3 and returns the value left at
                    // index 2.
                    Algorithms.selectionAlgorithm(queue.auxiliaryBuffer,
                                                  0,
                                                  queue.auxiliaryBufferCount - 1,
                                                  queue.count / 2 + 1);

                    return queue.auxiliaryBuffer[queue.count / 2].value;
                }
            } else {
                // Small windows are sorted in full, so the middle indices can be read directly.
                Algorithms.selectionSort(queue.auxiliaryBuffer, 0, queue.auxiliaryBufferCount - 1);
                
                if (queue.count % 2 == 0) {    
                    return (queue.auxiliaryBuffer[queue.count / 2 - 1].value + queue.auxiliaryBuffer[queue.count / 2].value) / 2.0;
                } else {
                    return queue.auxiliaryBuffer[queue.count / 2].value;
                }
            }
        } else {
            queue.enableTree();

            queue.implementation = new StatQueueTreeImplementation(queue);
            return queue.implementation.median();
        }
    }

    /**
     * Holds no state of its own, so a clone is just a new instance bound to the given queue.
     */
    @Override
    Object clone(StatQueue queue) {
        return new StatQueueDefaultImplementation(queue);
    }
}
