/*
 * Base type for the strategy a StatQueue uses to answer order statistics. Each subclass reads and
 * updates the queue it is bound to.
 */
package jallaria.finanalysis.indicators.utilities;

abstract class StatQueueImplementation {
    /**
     * The queue whose fields every method reads. It is fixed at construction.
     */
    protected StatQueue queue;
    
    StatQueueImplementation(StatQueue obj) {
        this.queue = obj;
    }
    
    abstract double quantile(double q);
    
    abstract double orderStatistic(int i);
    
    abstract double min();
    
    abstract double max();
    
    abstract double cumulativeDistribution(double x);
    
    abstract double median();

    abstract Object clone(StatQueue queue);
}
