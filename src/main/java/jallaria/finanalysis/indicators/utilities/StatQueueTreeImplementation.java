/*
 * Answers a StatQueue's order statistics from its AVL tree of DoubleDateTimePair keys instead of
 * scanning the buffer. Each query maps to one or two tree iterators: orderStatisticIterator by
 * rank, first and last for the extremes, and lessOrEqualIterator for the distribution. An empty
 * queue gives NaN. So does a query whose iterator is not valid, except cumulativeDistribution,
 * which does not check validity.
 */
package jallaria.finanalysis.indicators.utilities;

class StatQueueTreeImplementation extends StatQueueImplementation {
    StatQueueTreeImplementation(StatQueue obj) {
        super(obj);
    }

    @Override
    double quantile(double q) {
        if ((queue.count == 0) || (q < 0.0) || (q > 1.0))
            return Double.NaN;

        // Uses the same rounding as the array path. Example: count 8 with q = 0.5 gives floor(4.5)
        // = 4, so the iterator goes to rank 4.
        int position = (int)Math.min(Math.floor(q * queue.count + 0.5), queue.count - 1);
        
        AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.orderStatisticIterator(position);
        if (!iterator.getValid())
            return Double.NaN;

        return iterator.getKey().value;
    }

    @Override
    double orderStatistic(int i) {
        // There is no upper-bound check on i here. An index at or past count is left to the
        // iterator's validity test.
        if ((queue.count == 0) || (i < 0))
            return Double.NaN;
        
        AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.orderStatisticIterator(i);        
        if (!iterator.getValid())
            return Double.NaN;
        
        return iterator.getKey().value;
    }

    @Override
    double min() {
        if (queue.count == 0)
            return Double.NaN;
        
        AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.first();
        if (!iterator.getValid())
            return Double.NaN;
        
        return iterator.getKey().value;
    }

    @Override
    double max() {
        if (queue.count == 0)
            return Double.NaN;
        
        AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.last();
        if (!iterator.getValid())
            return Double.NaN;
        
        return iterator.getKey().value;
    }

    @Override
    double cumulativeDistribution(double x) {
        if (queue.count == 0)
            return Double.NaN;
        
        // Builds a probe with x as its value and Long.MIN_VALUE, the lowest long, as its second
        // part.
        DoubleDateTimePair pair = new DoubleDateTimePair(x, Long.MIN_VALUE);

        AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.lessOrEqualIterator(pair);

        // Converts the iterator's zero-based position to a one-based rank and divides by count.
        // Example: position 2 with 8 entries gives 3 / 8 = 0.375.
        return (double)(iterator.position + 1) / queue.count;
    }

    @Override
    double median() {
        if (queue.count == 0)
            return Double.NaN;

        // An even count averages ranks count/2 - 1 and count/2. Example: 6 entries average ranks 2
        // and 3.
        if (queue.count % 2 == 0) {

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.orderStatisticIterator(queue.count / 2 - 1);
            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> nextIterator = queue.tree.orderStatisticIterator(queue.count / 2);
            
            if (!iterator.getValid() || !nextIterator.getValid())
                return Double.NaN;
            else
                return (iterator.getKey().value + nextIterator.getKey().value) / 2.0;

        } else {

            AVLTree.AVLTreeIterator<DoubleDateTimePair, Long> iterator = queue.tree.orderStatisticIterator(queue.count / 2);
            if (!iterator.getValid())
                return Double.NaN;
            else
                return iterator.getKey().value;

        }
    }
    
    @Override
    Object clone(StatQueue queue) {
        return new StatQueueTreeImplementation(queue);
    }
}
