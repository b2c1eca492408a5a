/*
 * Base for the delegates StatWindow forwards put to. Each one holds its window, so clone must bind
 * the copy to the window it is given.
 */
package jallaria.finanalysis.indicators.utilities;

/*
 * StatWindowImplementations are delegate classes used by StatWindow!
 * 
 * */

abstract class StatWindowImplementation {	
	StatWindow window;
	
	public StatWindowImplementation(StatWindow w)
	{
		window = w;
	}
	
	public abstract boolean put(double data, long timestamp);
	
	public abstract StatWindowImplementation clone(StatWindow w);
	
	public abstract void copyTo(Object clone);
}
