/*
 * Callback that receives each item's value and timestamp as Queue removes or overwrites it.
 */
package jallaria.finanalysis.indicators.base;

public interface OnPopInterface
{
	public void onPop(double value,long timestamp);
}
