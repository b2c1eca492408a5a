/*
 * A multiset of doubles that supports quantiles, order statistics, extremes, distribution and
 * median. Values sit unordered in queueBuffer until count exceeds TREE_THRESHOLD. After that, each
 * add goes into an AVL tree as a (value, insertion counter) pair, so equal values stay separate
 * keys. Array-path queries reorder queueBuffer in place. That is acceptable because the set keeps
 * no order. min and max return the cached mn and mx unless a remove has touched the current
 * extreme.
 */
package jallaria.finanalysis.indicators.utilities;

import java.util.Arrays;

public class StatSet extends StatCollection {    
    /**
     * Starting size of the buffer and of the tree's initial allocation.
     */
    static int defaultCapacity = 64;
    /**
     * Above this count, queries and adds switch to the tree. Below or at ARRAY_THRESHOLD, queries
     * sort the array fully rather than use selection.
     */
    static int TREE_THRESHOLD = 128;
    static int ARRAY_THRESHOLD = 32;
        
    protected Double[] queueBuffer = null;
    protected AVLTree<DoubleDateTimePair, Long> tree = null;

    /**
     * Number of adds so far. It is the second part of each tree key added after the switch.
     */
    int insertionsCompleted = 0;

    boolean useTree = false;
    
    private boolean recalculateMax = false;
    private boolean recalculateMin = false;

    public StatSet() {
        queueBuffer = new Double[defaultCapacity];
        Arrays.fill(queueBuffer, Double.NaN);

        tree = new AVLTree<DoubleDateTimePair, Long>(defaultCapacity);
    }

    /**
     * Moves the first count buffer values into the tree, each paired with its index, and then sets
     * useTree. The early return makes repeated calls do nothing.
     */
    public void enableTree() {
        if (useTree == true)
            return;
        
        if (count > 0) 
            for (int i = 0; i < count; i++)
                tree.add(new DoubleDateTimePair(queueBuffer[i], i), null);

        useTree = true;
    }
    
    public StatSetIterator first() {
        return new StatSetIterator(this);
    }

    public void add(double data) {
        // The check runs before this value is stored. With a threshold of 128, the tree takes over
        // at the add that follows the 129th.
        if (count > TREE_THRESHOLD)
            enableTree();
        
        if (useTree == false) {
            if (queueBuffer.length == count)
                queueBuffer = Arrays.copyOf(queueBuffer, count * 2 + 1);

            queueBuffer[count] = data;
        } else {
            tree.add(new DoubleDateTimePair(data, insertionsCompleted), null);
        }
        insertionsCompleted++;
        
        statisticsPutMinMax(data);
    }

    /**
     * Removes one entry equal to data, if there is one. Removing the current max or min flags it
     * to be recalculated the next time it is read.
     */
    public void remove(double data) {
        if (data == mx)
            recalculateMax = true;
        if (data == mn)
            recalculateMin = true;
        
        if (useTree == false) {

            for (int i = 0; i < count; i++) {
                if (data == queueBuffer[i]) {

                    double t = queueBuffer[i];
                    // Swaps the match into slot count - 1, the last used slot.
                    queueBuffer[i] = queueBuffer[count - 1];
                    queueBuffer[count - 1] = t;
                    queueBuffer = Arrays.copyOf(queueBuffer, queueBuffer.length - 1);

                    statisticsRemove(data);
                    
                    return;
                }
            }

        } else {

            // Probes with (data, Long.MAX_VALUE), the highest long. The equality check below then
            // makes sure the entry found actually holds data before it is removed.
            DoubleDateTimePair pair = new DoubleDateTimePair(data, Long.MAX_VALUE);

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.lessOrEqualIterator(pair);
            if (iterator.getValid() && iterator.getKey().value == data) {
                statisticsRemove(data);
                tree.remove(iterator.getKey());
            }

        }
    }

    public double quantile(double q) {
        // Rounds q * count to the nearest rank and clamps it to count - 1. Example: count 10 with
        // q = 0.25 gives 3.
        int position = (int)Math.min(Math.floor(q * count + 0.5), count - 1);
        if ((count == 0) || (q < 0.0) || (q > 1.0))
            return Double.NaN;
        
        if (!useTree && (count <= TREE_THRESHOLD)) {
            // Above ARRAY_THRESHOLD, selection on queueBuffer is passed position + 1. At or below
            // it, the whole used range is sorted and indexed at position.
            if (count > ARRAY_THRESHOLD) {
                Double value = Algorithms.selectionAlgorithm(queueBuffer,
                                                             0,
                                                             count - 1,
                                                             position + 1);
                if (value == null)
                    return Double.NaN;
                else
                    return value;
            } else {
                Algorithms.selectionSort(queueBuffer, 0, count - 1);
                return queueBuffer[position];
            }
        } else {
            enableTree();

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.orderStatisticIterator(position);
            if (iterator.getValid())
                return iterator.getKey().value;
            else
                return Double.NaN;
        }
    }

    /**
     * Gives the i-th smallest value, zero-based. Returns NaN for an empty set or an i outside [0,
     * count).
     */
    public double orderStatistic(int i) {
        if ((count == 0) || (i < 0) || (i >= count))
            return Double.NaN;

        if (!useTree && (count <= TREE_THRESHOLD)) {
            if (count > ARRAY_THRESHOLD) {
                Double value = Algorithms.selectionAlgorithm(queueBuffer, 
                                                             0,
                                                             count - 1,
                                                             i + 1);
                if (value == null)
                    return Double.NaN;
                else
                    return value;
            } else {
                Algorithms.selectionSort(queueBuffer, 0, count - 1);
                return queueBuffer[i];
            }
        } else {
            enableTree();

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.orderStatisticIterator(i);
            if (iterator.getValid())
                return iterator.getKey().value;
            else
                return Double.NaN;
        }
    }
    
    @Override
    public double min() {
        if (count == 0)
            return Double.NaN;
        
        // Returns the cached minimum unless a remove cleared it. Otherwise it recomputes the
        // minimum with a scan or from the tree's first key and stores it back in mn.
        if (recalculateMin == false)
            return mn;
        recalculateMin = false;
        
        if (!useTree && (count <= TREE_THRESHOLD)) {
            double result = queueBuffer[0];
            for (int i = 1; i < count; i++)
                result = Math.min(result, queueBuffer[i]);
            mn = result;
            return result;
        } else {
            enableTree();

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.first();
            return (mn = iterator.getKey().value);
        }
    }
    
    @Override
    public double max() {
        if (count == 0)
            return Double.NaN;
        
        // Same caching as min, using mx, the scan maximum and the tree's last key.
        if (recalculateMax == false)
            return mx;

        if (!useTree && (count <= TREE_THRESHOLD)) {
            double result = queueBuffer[0];
            for (int i = 1; i < count; i++)
                result = Math.max(result, queueBuffer[i]);
            mx = result;
            return result;
        } else {
            enableTree();

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.last();
            return (mx = iterator.getKey().value);
        }
    }
    
    public double cumulativeDistribution(double x) {
        if (count == 0)
            return Double.NaN;
        
        if (!useTree && (count <= TREE_THRESHOLD)) {
            // This local count shadows the field, so this.count is the total. Values below x are
            // swapped to the front. Example: 2, 9, 4 with x = 5 give 2 / 3.
            int count = 0;
            for (int i = 0; i < this.count; i++)
                if (queueBuffer[i] < x) {
                    double t = queueBuffer[count];
                    queueBuffer[count] = queueBuffer[i];
                    queueBuffer[i] = t;
                    count++;
                }
            return (double)count / this.count;
        } else {
            enableTree();

            // The tree path probes with (x, Long.MIN_VALUE) and turns the iterator's zero-based
            // position into a fraction of count.
            DoubleDateTimePair pair = new DoubleDateTimePair(x, Long.MIN_VALUE);

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.lessOrEqualIterator(pair);

            return (double)(iterator.getPosition() + 1) / count;
        }
    }

    public double median() {
        if (count == 0)
            return Double.NaN;

        if (!useTree && (count <= TREE_THRESHOLD)) {
            if (count > ARRAY_THRESHOLD) {
                // For an even count, selection runs for ranks count/2 and count/2 + 1, and the
                // values left at the two middle indices are averaged. Example: count 40 averages
                // indices 19 and 20.
                if (count % 2 == 0) {
                    Algorithms.selectionAlgorithm(queueBuffer, 0, count - 1,
                                                  count / 2);
                    Algorithms.selectionAlgorithm(queueBuffer, 0, count - 1,
                                                  count / 2 + 1);
                    return (queueBuffer[count / 2 - 1] + queueBuffer[count / 2]) / 2.0;
                } else {
                    Algorithms.selectionAlgorithm(queueBuffer, 0, count - 1,
                                                  count / 2 + 1);
                    return queueBuffer[count / 2];
                }
            } else {
                Algorithms.selectionSort(queueBuffer, 0, count - 1);
                if (count % 2 == 0) {
                    return (queueBuffer[count / 2 - 1] + queueBuffer[count / 2]) / 2.0;
                } else {
                    return queueBuffer[count / 2];
                }
            }
        } else {
            enableTree();

            // For an even count, the median is the mean of ranks count/2 - 1 and count/2. For an
            // odd count, it is rank count/2.
            if (count % 2 == 0) {

                AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.orderStatisticIterator(count / 2 - 1);
                AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> nextIterator = tree.orderStatisticIterator(count / 2);

                return (iterator.getKey().value + nextIterator.getKey().value) / 2.0;

            } else {

                AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = tree.orderStatisticIterator(count / 2);
                return iterator.getKey().value;

            }
        }
    }

    /**
     * Gives the destination its own copies of the buffer and tree, along with the mode and
     * recalculation flags. The base class then copies the fields it holds.
     */
    @Override
    public void copyTo(Object other) {
        StatSet destination = (StatSet)other;
        
        destination.insertionsCompleted = insertionsCompleted;
        destination.useTree = useTree;
        destination.queueBuffer = queueBuffer.clone();
        destination.tree = tree.clone();
        destination.recalculateMax = recalculateMax;
        destination.recalculateMin = recalculateMin;

        super.copyTo(destination);
    }
}
