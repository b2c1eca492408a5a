/*
 * Strategy behind Queue: each implementation holds its owning Queue and works directly on that
 * Queue's buffers, indices and sums.
 */
package jallaria.finanalysis.indicators.base;

interface QueueInterface
{
	public QueueInterface clone(Queue queue);
	public boolean put(double value,long timestamp);
	public boolean ready();
	public boolean stable();
	public long firstDateTime();
	public long lastDateTime();
	public double first();
	public double last();
}
