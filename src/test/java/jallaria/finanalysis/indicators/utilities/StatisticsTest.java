/*
 * Checks the statistics collections against a sorted copy of the values each should hold, or
 * against numbers worked out by hand. agree() is the shared check: it sorts a copy of the expected
 * contents and compares count, extremes, median, quantiles, order statistics and the cumulative
 * distribution, with the collection's methods passed as method references. Random sources use
 * fixed seeds, and next() gives distinct values for distinct i, so sorted positions are
 * unambiguous.
 */
package jallaria.finanalysis.indicators.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleSupplier;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntToDoubleFunction;

import org.junit.jupiter.api.Test;

/**
 * The statistics utilities as a caller uses them, against sorted copies of the same data or values worked out by hand.
 */
public class StatisticsTest {

	static final double EPS = 1e-9;

	/** Distinct values in random order */
	static double next(Random random, int i) {
		// Rounds a Gaussian draw times 1000 to a tenth, then adds i * 1e-6 so that draws rounding
		// to the same tenth still differ. For example, 12.3 at i = 4 and at i = 7 becomes
		// 12.300004 and 12.300007.
		return Math.round(random.nextGaussian() * 1000) / 10.0 + i * 1e-6;
	}

	/** The order statistics of a collection agree with a sorted copy of the values it holds */
	static void agree(String tag, List<Double> held, StatCollection c, DoubleUnaryOperator quantile,
			IntToDoubleFunction orderStatistic, DoubleUnaryOperator cdf, DoubleSupplier median) {
		double[] s = held.stream().mapToDouble(d -> d).sorted().toArray();
		int n = s.length;
		assertEquals(n, c.count(), tag);
		assertEquals(s[0], c.min(), tag);
		assertEquals(s[n - 1], c.max(), tag);
		assertEquals(n % 2 == 0 ? (s[n / 2 - 1] + s[n / 2]) / 2 : s[n / 2], median.getAsDouble(), EPS, tag);
		// The expected quantile is the item at floor(q * n + 0.5), capped at n - 1. With n = 20, q
		// = 0.9 gives 18, and q = 1 gives 20, which is capped to 19.
		for (double q : new double[] { 0, 0.1, 0.25, 0.5, 0.9, 1 })
			assertEquals(s[(int) Math.min(Math.floor(q * n + 0.5), n - 1)], quantile.applyAsDouble(q), tag + " q " + q);
		for (int k : new int[] { 0, n / 3, n - 1 })
			assertEquals(s[k], orderStatistic.applyAsDouble(k), tag + " k " + k);
		// Ranks count from 0, so rank n is one past the end and must give NaN.
		assertTrue(Double.isNaN(orderStatistic.applyAsDouble(n)), tag);
		double x = s[n / 2];
		// The cumulative distribution counts only values strictly below x. At s[n / 2] it is (n /
		// 2) / n, and it has the same value halfway down to the next smaller item.
		assertEquals((double) (n / 2) / n, cdf.applyAsDouble(x), EPS, tag);
		if (n > 1)
			assertEquals((double) (n / 2) / n, cdf.applyAsDouble((s[n / 2 - 1] + x) / 2), EPS, tag + " between");
		assertEquals(0, cdf.applyAsDouble(s[0] - 1), tag + " below");
		assertEquals(1, cdf.applyAsDouble(s[n - 1] + 1), tag + " above");
	}

	@Test
	public void statWindowOrderStatisticsAgreeWithSortedData() {
		Random random = new Random(1);
		for (int size : new int[] { 20, 100, 300 }) {
			StatWindow window = new StatWindow(size);
			List<Double> held = new ArrayList<>();
			// The feed is three times the size, so the window fills and then slides. held drops
			// its oldest value to mirror the window, and agree runs after every put.
			for (int i = 0; i < 3 * size; i++) {
				double v = next(random, i);
				window.put(v, Long.MIN_VALUE);
				held.add(v);
				if (held.size() > size)
					held.remove(0);
				agree(size + "@" + i, held, window, window::quantile, window::orderStatistic,
						window::cumulativeDistribution, window::median);
			}
		}
	}

	@Test
	public void statAccumulatorEstimatesQuantilesOnlyWhenAsked() {
		StatAccumulator accumulator = new StatAccumulator(true);
		for (int i = 1; i <= 1000; i++)
			accumulator.add(i);
		// These are estimates, so the checks allow a tolerance of 1 on quantiles and 0.005 on the
		// distribution, while min and max stay exact.
		assertEquals(500.5, accumulator.quantile(0.5), 1);
		assertEquals(900.5, accumulator.quantile(0.9), 1);
		assertEquals(0.25, accumulator.cdf(250), 0.005);
		assertEquals(1, accumulator.min());
		assertEquals(1000, accumulator.max());

		StatAccumulator plain = new StatAccumulator();
		plain.add(1);
		assertThrows(RuntimeException.class, () -> plain.quantile(0.5));
		assertThrows(RuntimeException.class, () -> plain.cdf(1));
	}

	@Test
	public void statWindowOnATimeWindowDropsValuesByAge() {
		StatWindow window = new StatWindow(10L);
		// Values 1..5 arrive at timestamps 0, 5, 10, 15 and 20. At 20, a window of 10 still keeps
		// timestamp 10, so its age limit is inclusive.
		for (int t = 0; t <= 20; t += 5)
			assertTrue(window.put(t / 5 + 1, t));
		// held: 3, 4, 5 at 10, 15, 20
		assertEquals(3, window.count());
		assertEquals(3, window.min());
		assertEquals(12, window.sum(), EPS);
		assertEquals(10, window.firstDateTime());
		// Timestamp 19 is before the last held 20, so put refuses it and the window is unchanged.
		assertFalse(window.put(9, 19));
		assertEquals(3, window.count());
		assertEquals(5, window.last());
	}

	@Test
	public void timeWindowGrowsAfterItsTreeIsBuilt() {
		// the tree is built while the buffer wraps; then a burst at one timestamp makes the buffer grow
		StatWindow window = new StatWindow(1000L);
		long t = 0;
		for (int i = 0; i < 2500; i++) {
			// t advances by 5 except for i = 1101..1599, which all share t = 5505. At i = 1100 the
			// window keeps t >= 4505, starting from value 900. At the end t = 10005, so it keeps t
			// >= 9005, which is values 2299..2499 with median 2399.
			if (i <= 1100 || i >= 1600)
				t += 5;
			window.put(i, t);
			if (i == 1100)
				assertEquals(900, window.min());
		}
		// held: 2299..2499
		assertEquals(201, window.count());
		assertEquals(2299, window.min());
		assertEquals(2399, window.median());
	}

	@Test
	public void statDequeTakesValuesAtBothEnds() {
		StatDeque deque = new StatDeque(3);
		for (int v = 1; v <= 4; v++)
			assertTrue(deque.putLast(v, Long.MIN_VALUE));
		assertTrue(deque.putFirst(0, Long.MIN_VALUE));
		// The test expects this put, with timestamp 0, to be refused, leaving five values.
		assertFalse(deque.putLast(9, 0));
		assertEquals(5, deque.count());
		assertEquals(0, deque.first());
		assertEquals(4, deque.last());
		assertEquals(2, deque.median());
		assertEquals(10, deque.sum(), EPS);
		// putFirst wrapped the buffer: the iterator walks from the last value back to the first
		List<Double> seen = new ArrayList<>();
		for (StatQueueIterator i = deque.getFirst(); i.valid && seen.size() < 10; i.next())
			seen.add(i.getCurrent());
		assertEquals(List.of(4.0, 3.0, 2.0, 1.0, 0.0), seen);

		// Removing 0 leaves 1..4, with median (2 + 3) / 2. Removing 4 afterwards leaves 1..3, with
		// mean 2.
		assertTrue(deque.removeFirst());
		assertEquals(1, deque.min());
		assertEquals(2.5, deque.median());
		assertTrue(deque.removeLast());
		assertEquals(3, deque.max());
		assertEquals(2, deque.arithmeticMean(), EPS);

		StatDeque large = new StatDeque(8);
		for (int v = 0; v < 200; v++)
			large.putLast(v, Long.MIN_VALUE);
		// Values 0..199 on a capacity of 8 give median (99 + 100) / 2. The size guard in the loop
		// below stops it if the iterator never ends.
		assertEquals(99.5, large.median());
		seen.clear();
		for (StatQueueIterator i = large.getFirst(); i.valid && seen.size() < 300; i.next())
			seen.add(i.getCurrent());
		assertEquals(200, seen.size());
		large.removeFirst();
		large.removeLast();
		assertEquals(1, large.min());
		assertEquals(198, large.max());
		assertEquals(99.5, large.median());
	}

	@Test
	public void statSetAddsAndRemoves() {
		StatSet set = new StatSet();
		for (double v : new double[] { 5, 1, 8, 4, 0 })
			set.add(v);
		// Sorted, the values are 0, 1, 4, 5, 8. q = 0.25 picks position floor(1.25 + 0.5) = 1,
		// which is the value 1.
		assertEquals(1, set.quantile(0.25));
		set.remove(0);
		set.add(3);
		// {5, 1, 8, 4, 3}
		assertEquals(5, set.count());
		assertEquals(1, set.min());
		assertEquals(8, set.max());
		assertEquals(4, set.median());
		assertEquals(8, set.orderStatistic(4));
		set.remove(8);
		assertEquals(5, set.max());
		set.remove(1);
		assertEquals(3, set.min());
		// 4.5 was never added, so removing it leaves count and sum unchanged.
		set.remove(4.5);
		assertEquals(3, set.count());
		assertEquals(12, set.sum(), EPS);
		assertEquals(4, set.orderStatistic(1));

		List<Double> seen = new ArrayList<>();
		for (StatSetIterator i = set.first(); i.valid && seen.size() < 10; i.next())
			seen.add(i.getCurrent());
		// Before enableTree the test sorts what the iterator yields, so only its contents are
		// checked. After enableTree the same values must come in ascending order.
		seen.sort(null);
		assertEquals(List.of(3.0, 4.0, 5.0), seen);
		set.enableTree();
		seen.clear();
		for (StatSetIterator i = set.first(); i.valid && seen.size() < 10; i.next())
			seen.add(i.getCurrent());
		assertEquals(List.of(3.0, 4.0, 5.0), seen);
		set.remove(4.5);
		assertEquals(3, set.count());
		assertEquals(12, set.sum(), EPS);
		assertEquals(List.of(3.0, 4.0, 5.0), List.of(set.orderStatistic(0), set.orderStatistic(1), set.orderStatistic(2)));
	}

	@Test
	public void statSetPathsAgreeWithSortedData() {
		Random random = new Random(2);
		for (int size : new int[] { 20, 100, 200 }) {
			StatSet set = new StatSet();
			List<Double> held = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				double v = next(random, i);
				set.add(v);
				held.add(v);
			}
			agree(size + " added", held, set, set::quantile, set::orderStatistic, set::cumulativeDistribution, set::median);
			for (int i = 0; i < size / 3; i++) {
				// held.remove(int) returns the removed value, so the set loses exactly what the
				// list loses. agree runs on every fifth removal.
				set.remove(held.remove(random.nextInt(held.size())));
				if (i % 5 == 0)
					agree(size + " removed " + i, held, set, set::quantile, set::orderStatistic,
							set::cumulativeDistribution, set::median);
			}
			set.remove(Collections.min(held));
			held.remove(Collections.min(held));
			set.remove(Collections.max(held));
			held.remove(Collections.max(held));
			agree(size + " extremes removed", held, set, set::quantile, set::orderStatistic,
					set::cumulativeDistribution, set::median);
			set.enableTree();
			agree(size + " tree", held, set, set::quantile, set::orderStatistic, set::cumulativeDistribution, set::median);
		}
	}

	@Test
	public void momentsOfASmallSet() {
		StatSet set = new StatSet();
		for (double v : new double[] { 1, 2, 16, 4, 8 })
			set.add(v);
		// The set drops 16 by remove, and the four-point window pushes it out, so both hold {1, 2,
		// 4, 8}. The geometric mean is 64^(1/4) = 2√2, and the sample variance scales by 4 / 3.
		set.remove(16);
		StatWindow window = new StatWindow(4);
		for (double v : new double[] { 16, 1, 2, 4, 8 })
			window.put(v, Long.MIN_VALUE);
		// {1, 2, 4, 8}: mean 3.75, deviations -2.75, -1.75, 0.25, 4.25
		double variance = (7.5625 + 3.0625 + 0.0625 + 18.0625) / 4;
		double third = (-20.796875 - 5.359375 + 0.015625 + 76.765625) / 4;
		double fourth = (57.19140625 + 9.37890625 + 0.00390625 + 326.25390625) / 4;
		for (StatCollection c : new StatCollection[] { set, window }) {
			assertEquals(3.75, c.arithmeticMean(), EPS);
			assertEquals(variance, c.variance(), EPS);
			assertEquals(variance * 4 / 3, c.varianceSample(), EPS);
			assertEquals(third / Math.pow(variance, 1.5), c.skewness(), EPS);
			assertEquals(fourth / (variance * variance) - 3, c.kurtosis(), EPS);
			assertEquals(2 * Math.sqrt(2), c.geometricMean(), EPS);
			assertEquals(4 / (1 + 0.5 + 0.25 + 0.125), c.harmonicMean(), EPS);
		}
	}

	@Test
	public void clonesCarryOnAlone() {
		StatWindow timed = new StatWindow(1000L);
		for (int t = 0; t < 100; t++)
			timed.put(t, t);
		assertEquals(49.5, timed.median());
		StatWindow timedClone = timed.clone();
		timedClone.put(1000, 100);
		// The clone adds 1000 at timestamp 100, so it holds 101 values and its median moves to 50.
		// The original keeps 100 values and median 49.5.
		assertEquals(50, timedClone.median());
		assertEquals(49.5, timed.median());
		assertEquals(100, timed.count());

		Random random = new Random(3);
		StatWindow window = new StatWindow(150);
		StatDeque deque = new StatDeque(16);
		for (int i = 0; i < 200; i++) {
			window.put(next(random, i), Long.MIN_VALUE);
			deque.putLast(next(random, i), Long.MIN_VALUE);
		}
		// Medians are taken before cloning, so each clone starts from a collection that has
		// already answered an order query.
		window.median();
		deque.median();
		StatWindow windowClone = window.clone();
		StatDeque dequeClone = deque.clone();
		double windowMedian = window.median(), dequeMedian = deque.median();
		for (int i = 0; i < 100; i++) {
			windowClone.put(1e6 + i, Long.MIN_VALUE);
			dequeClone.putLast(1e6 + i, Long.MIN_VALUE);
			dequeClone.removeFirst();
		}
		assertEquals(windowMedian, window.median());
		assertEquals(dequeMedian, deque.median());
		for (int i = 0; i < 100; i++) {
			window.put(1e6 + i, Long.MIN_VALUE);
			deque.putLast(1e6 + i, Long.MIN_VALUE);
			deque.removeFirst();
		}
		for (double q : new double[] { 0, 0.3, 0.5, 1 }) {
			assertEquals(window.quantile(q), windowClone.quantile(q));
			assertEquals(deque.quantile(q), dequeClone.quantile(q));
		}
	}

	@Test
	public void pointsAgoAndTimeAgo() {
		StatWindow window = new StatWindow(5);
		for (int i = 0; i < 7; i++)
			window.put(10 + i, 100 + 10 * i);
		// held: 12..16 at 120..160
		assertEquals(16, window.pointsAgo(0).value);
		assertEquals(12, window.pointsAgo(4).value);
		assertEquals(120, window.pointsAgo(4).timestamp);
		assertTrue(Double.isNaN(window.pointsAgo(5).value));
		// timeAgo takes a timestamp and returns the value at the latest held timestamp not after
		// it. 135 lies between 130 and 140, giving 13. 500 gives the newest value. 119 precedes
		// the oldest held timestamp, 120, giving NaN.
		assertEquals(13, window.timeAgo(135).value);
		assertEquals(12, window.timeAgo(120).value);
		assertEquals(16, window.timeAgo(500).value);
		assertTrue(Double.isNaN(window.timeAgo(119).value));
	}
}
