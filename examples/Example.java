/*
 * Feeds eight closing prices in order to three five-point indicators and a five-point statistics
 * window, then prints each final result.
 */
import jallaria.finanalysis.indicators.Bollinger;
import jallaria.finanalysis.indicators.RSI;
import jallaria.finanalysis.indicators.SMA;
import jallaria.finanalysis.indicators.utilities.StatWindow;

/**
 * Feeds a handful of closing prices to three indicators and a statistics window, and prints their results.
 */
public class Example {
	public static void main(String[] args) {
		// The last five prices are 10.8, 11.0, 10.7, 11.3 and 11.5. The SMA prints 55.3 / 5 =
		// 11.06, and the window prints min 10.70, median 11.00 and max 11.50.
		double[] prices = {10.0, 10.5, 10.2, 10.8, 11.0, 10.7, 11.3, 11.5};
		SMA sma = new SMA(5);
		RSI rsi = new RSI(5);
		Bollinger bollinger = new Bollinger(5, 2.0);
		StatWindow window = new StatWindow(5);
		for (double price : prices) {
			sma.add(price);
			rsi.add(price);
			bollinger.add(price);
			window.put(price, Long.MIN_VALUE);
		}
		System.out.printf("SMA(5)       %.4f  stable=%b%n", sma.value, sma.stable);
		System.out.printf("RSI(5)       %.4f%n", rsi.value);
		System.out.printf("Bollinger(5) %.4f / %.4f / %.4f%n", bollinger.lowerBand, bollinger.middleBand, bollinger.upperBand);
		System.out.printf("Window(5)    min %.2f  median %.2f  max %.2f%n", window.min(), window.median(), window.max());
	}
}
