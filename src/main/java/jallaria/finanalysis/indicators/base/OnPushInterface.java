/*
 * Callback that receives each item's value and timestamp right after Queue stores it.
 */
package jallaria.finanalysis.indicators.base;

public interface OnPushInterface
{
	public void onPush(double value,long timestamp);
}
