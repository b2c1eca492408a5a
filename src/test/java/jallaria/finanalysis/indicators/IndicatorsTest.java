/*
 * Short feeds are checked against values worked out by hand. Long feeds over the synthetic series
 * X, Y and T are checked against a brute-force recomputation. For a time window, start() finds the
 * first point that the window ending at point i should hold, and slice(), hours(), mean() and
 * cov() recompute the expected value from that range. The clone test feeds every kind of indicator
 * through feed() and reads its main output by reflection in result(). The static arrays are filled
 * once and only read, so tests do not depend on one another's order.
 */
package jallaria.finanalysis.indicators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import jallaria.finanalysis.indicators.base.BarIndicator;
import jallaria.finanalysis.indicators.base.BaseIndicator;
import jallaria.finanalysis.indicators.base.SimpleIndicator;
import jallaria.finanalysis.indicators.base.TwoSeriesIndicator;

/**
 * Each indicator as a caller uses it, against values worked out by hand or computed here independently.
 */
public class IndicatorsTest {

	static final double EPS = 1e-9;
	static final int N = 300;
	/** Time window: about a hundred points of the series, so Queue grows past its 64 slots */
	static final long PERIOD = 1000;
	static final long HOUR = 3_600_000_000_000L;
	static final double[] X = new double[N], Y = new double[N];
	/** Irregular, increasing timestamps */
	static final long[] T = new long[N];

	static {
		for (int i = 0; i < N; i++) {
			X[i] = 100 + 10 * Math.sin(i * 0.3) + i * 0.05;
			Y[i] = 50 + 5 * Math.cos(i * 0.2) + (i % 7) * 0.4;
			// T[i] = 10i + (7i mod 5) gives 0, 12, 24, 31, 43, and so on. The offset stays within
			// 0..4, below the step of 10, so timestamps strictly increase.
			T[i] = i * 10L + (i * 7) % 5;
		}
	}

	/** The first index of the time window that ends at point i */
	static int start(int i, long period) {
		int j = i;
		// Walks back while the previous point is no more than period older than T[i]. A point
		// exactly period older still counts, so the window is inclusive at both ends. With PERIOD
		// = 1000 and steps near 10, it holds about 100 points.
		while (j > 0 && T[j - 1] + period >= T[i])
			j--;
		return j;
	}

	static double[] slice(double[] a, int from, int i) {
		return Arrays.copyOfRange(a, Math.max(0, from), i + 1);
	}

	static double[] hours(int from, int i) {
		// Divides by 100, the same scale the tests apply when they feed T[i] * HOUR / 100, so
		// expected slopes come out per hour.
		return Arrays.stream(T, Math.max(0, from), i + 1).mapToDouble(t -> t / 100.0).toArray();
	}

	static double mean(double[] a) {
		return Arrays.stream(a).average().getAsDouble();
	}

	/** Population covariance */
	static double cov(double[] a, double[] b) {
		// Divides by n, not n - 1, so cov(w, w) is the population variance that the Bollinger
		// check expects.
		double ma = mean(a), mb = mean(b), s = 0;
		for (int k = 0; k < a.length; k++)
			s += (a[k] - ma) * (b[k] - mb);
		return s / a.length;
	}

	@Test
	public void smaOnPointAndTimeWindows() {
		SMA sma = new SMA(3);
		sma.add(1);
		sma.add(2);
		assertTrue(sma.ready);
		assertFalse(sma.stable);
		sma.add(3);
		sma.add(4);
		sma.add(10);
		// The last three points 3, 4 and 10 sum to 17.
		assertEquals(17 / 3.0, sma.value, EPS);
		assertTrue(sma.stable);

		// A long argument selects a time window of PERIOD timestamp units, while the int form
		// above counts points.
		SMA timed = new SMA(PERIOD);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], T[i]);
			assertEquals(mean(slice(X, start(i, PERIOD), i)), timed.value, 1e-9);
		}
	}

	@Test
	public void emaAveragesTheFirstPeriodThenSmooths() {
		EMA ema = new EMA(3);
		for (double v : new double[] { 1, 2, 3 })
			ema.add(v);
		// The first value is the plain mean of the first three points, (1 + 2 + 3) / 3 = 2, and it
		// is not yet stable.
		assertEquals(2, ema.value, EPS);
		assertFalse(ema.stable);
		ema.add(4);
		ema.add(5);
		// factor 2 / (3 + 1): 2 -> 3 -> 4
		assertEquals(4, ema.value, EPS);
		assertTrue(ema.stable);
	}

	@Test
	public void cmaIsTheMeanOfAll() {
		CMA cma = new CMA();
		for (double v : new double[] { 2, 4, 9 })
			cma.add(v);
		assertEquals(5, cma.value, EPS);
		assertTrue(cma.stable);
	}

	@Test
	public void mmaAveragesThenSmoothsWithOneOverPeriod() {
		MMA mma = new MMA(3);
		mma.add(3);
		mma.add(6);
		// Before three points arrive, the value is the plain mean of what has come: (3 + 6) / 2.
		assertEquals(4.5, mma.value, EPS);
		mma.add(9);
		assertEquals(6, mma.value, EPS);
		assertFalse(mma.stable);
		mma.add(12);
		// Once the period is full, each step keeps (period - 1) / period of the old value: (6 * 2
		// + 12) / 3 = 8.
		assertEquals((6 * 2 + 12) / 3.0, mma.value, EPS);
		assertTrue(mma.stable);
	}

	@Test
	public void smaFastAveragesTheLastPoints() {
		SMAFast fast = new SMAFast(3);
		assertEquals(0, fast.value(), EPS);
		for (double v : new double[] { 1, 2, 3, 4, 8 })
			fast.add(v);
		assertEquals(5, fast.value(), EPS);
	}

	@Test
	public void macdIsFastLessSlowWithItsSignal() {
		MACD macd = new MACD(2, 3, 2);
		for (double v : new double[] { 1, 2, 3, 4, 5 })
			macd.add(v);
		// fast EMA(2): 1, 1.5, 2.5, 3.5, 4.5; slow EMA(3): 1, 1.5, 2, 3, 4
		// main: 0, 0, 0.5, 0.5, 0.5; signal EMA(2) of it: 0, 0, 1/3, 4/9, 13/27
		assertEquals(0.5, macd.value, EPS);
		assertEquals(13 / 27.0, macd.signal, EPS);
		assertEquals(0.5 - 13 / 27.0, macd.histogram, EPS);
		assertTrue(macd.stable);
	}

	@Test
	public void rsiComparesAveragedRisesAndFalls() {
		RSI rsi = new RSI(3);
		for (double v : new double[] { 10, 12, 11, 13, 14 })
			rsi.add(v);
		// the first value has no shift; rises: 2, 0, 2, 1 -> EMA(3) 4/3 then 7/6; falls: 0, 1, 0, 0 -> 1/3 then 1/6
		assertEquals(100 * 7 / 8.0, rsi.value, EPS);
		assertTrue(rsi.stable);
	}

	@Test
	public void momentumOnPointAndTimeWindows() {
		Momentum momentum = new Momentum(3);
		for (double v : new double[] { 1, 2, 4, 7, 11 })
			momentum.add(v);
		// The newest point less the point three before it: 11 - 2 = 9.
		assertEquals(11 - 2, momentum.value, EPS);
		assertTrue(momentum.stable);

		Momentum timed = new Momentum(PERIOD);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], T[i]);
			assertEquals(X[i] - X[start(i, PERIOD)], timed.value, EPS);
		}
	}

	@Test
	public void bollingerOnPointAndTimeWindows() {
		Bollinger bollinger = new Bollinger(3, 2.0);
		for (double v : new double[] { 7, 2, 4, 6 })
			bollinger.add(v);
		// The window holds 2, 4 and 6, with mean 4 and population variance (4 + 0 + 4) / 3 = 8/3.
		double sd = Math.sqrt(8 / 3.0);
		assertEquals(4, bollinger.middleBand, EPS);
		assertEquals(4 + 2 * sd, bollinger.upperBand, EPS);
		assertEquals(4 - 2 * sd, bollinger.lowerBand, EPS);
		// %B places the last point 6 on a scale where the lower band is 0 and the upper band is 1.
		// Band width is the span 4 * sd over the middle band.
		assertEquals((6 - (4 - 2 * sd)) / (4 * sd), bollinger.percentB, EPS);
		assertEquals(4 * sd / 4, bollinger.bandWidth, EPS);

		Bollinger timed = new Bollinger(PERIOD, 2.0);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], T[i]);
			double[] w = slice(X, start(i, PERIOD), i);
			assertEquals(mean(w) + 2 * Math.sqrt(cov(w, w)), timed.upperBand, 1e-6);
			assertEquals(mean(w) - 2 * Math.sqrt(cov(w, w)), timed.lowerBand, 1e-6);
		}
	}

	@Test
	public void atrAveragesTrueRangesThenSmooths() {
		ATR atr = new ATR(3);
		double[][] bars = { { 0, 11, 9, 10 }, { 0, 12, 9, 11 }, { 0, 11.5, 10.5, 11 }, { 0, 14, 12, 13 }, { 0, 13, 12, 12.5 } };
		for (double[] b : bars)
			atr.add(b[0], b[1], b[2], b[3], 0);
		// true ranges: 3, 1, 3 (gap up from 11), 1; averaged 3, 2, then (2 * 2 + 3) / 3, then smoothed
		double third = (2 * 2 + 3) / 3.0;
		assertEquals((third * 2 + 1) / 3, atr.atr, EPS);
		assertFalse(atr.stable);
	}

	@Test
	public void trueRangeReachesToThePreviousClose() {
		TrueRange range = new TrueRange();
		range.add(0, 11, 9, 10, 0);
		assertFalse(range.ready);
		range.add(0, 14, 12, 13, 0);
		// The gap up from the previous close 10 widens the range to 14 - 10 = 4, beyond the
		// high-less-low of 2.
		assertEquals(14 - 10, range.trueRange, EPS);
		range.add(0, 13.5, 11, 12, 0);
		assertEquals(13.5 - 11, range.trueRange, EPS);
	}

	@Test
	public void wadAccumulatesAgainstTheTrueLowOrHigh() {
		WAD wad = new WAD();
		wad.add(0, 10.5, 9.5, 10, 0);
		assertTrue(Double.isNaN(wad.value));
		wad.add(0, 11.5, 9.5, 11, 0);
		// Close 11 is above the previous close 10, so add close less the lower of low 9.5 and 10:
		// 11 - 9.5 = 1.5.
		assertEquals(11 - 9.5, wad.value, EPS);
		wad.add(0, 11.2, 10, 10.5, 0);
		// Close 10.5 is below the previous close 11, so add close less the higher of high 11.2 and
		// 11. That gives 1.5 - 0.7 = 0.8.
		assertEquals(1.5 + 10.5 - 11.2, wad.value, EPS);
		wad.add(0, 12, 9, 10.5, 0);
		assertEquals(1.5 + 10.5 - 11.2, wad.value, EPS);
	}

	@Test
	public void wrOnPointAndTimeWindows() {
		WR wr = new WR(3);
		wr.add(0, 12, 8, 10, 0);
		wr.add(0, 13, 9, 12, 0);
		wr.add(0, 11, 7, 8, 0);
		wr.add(0, 10, 9, 9.5, 0);
		// highest 13 and lowest 7 of the last three bars
		assertEquals((9.5 - 13) / (13 - 7) * 100, wr.value, EPS);
		assertTrue(wr.stable);

		WR timed = new WR(2L);
		timed.add(0, 12, 8, 10, 0, 0);
		timed.add(0, 13, 9, 12, 0, 1);
		timed.add(0, 11, 7, 8, 0, 2);
		timed.add(0, 10, 9, 9.5, 0, 4);
		// the bars at 2 and 4 remain
		assertEquals((9.5 - 11) / (11 - 7) * 100, timed.value, EPS);
		assertTrue(timed.stable);
	}

	@Test
	public void mccOnPointAndTimeWindows() {
		MCC mcc = new MCC(4);
		for (int k = 0; k < 6; k++)
			mcc.add(k, k == 0 ? 100 : -3 * k + 1);
		// Four points hold k = 2..5, where y = -3k + 1 falls exactly linearly. The outlier 100 at
		// k = 0 has already left the window.
		assertEquals(-1, mcc.correlation, EPS);

		MCC timed = new MCC(PERIOD);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], Y[i], T[i]);
			double[] x = slice(X, start(i, PERIOD), i), y = slice(Y, start(i, PERIOD), i);
			// A single point has zero variance in both series, so the correlation is checked only
			// from the second point on.
			if (i > 0)
				assertEquals(cov(x, y) / Math.sqrt(cov(x, x) * cov(y, y)), timed.correlation, 1e-6);
		}
	}

	@Test
	public void slopeOnPointAndTimeWindows() {
		// With the flag off, the x axis is the position 0..19 in the window. The expected slope is
		// therefore the least-squares cov(index, x) / var(index).
		Slope slope = new Slope(20, false);
		double[] index = new double[20];
		for (int k = 0; k < 20; k++)
			index[k] = k;
		for (int i = 0; i < N; i++) {
			slope.add(X[i]);
			if (i >= 19) {
				double[] x = slice(X, i - 19, i);
				assertEquals(cov(index, x) / cov(index, index), slope.lineSlope, 1e-6);
			}
		}

		long period = PERIOD * HOUR / 100;
		Slope timed = new Slope(period, true);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], T[i] * HOUR / 100);
			double[] t = hours(start(i, PERIOD), i), x = slice(X, start(i, PERIOD), i);
			if (i > 0)
				assertEquals(cov(t, x) / cov(t, t), timed.lineSlope, 1e-6);
		}
	}

	@Test
	public void rSquaredOnPointAndTimeWindows() {
		RSquared r2 = new RSquared(20, false);
		double[] index = new double[20];
		for (int k = 0; k < 20; k++)
			index[k] = k;
		for (int i = 0; i < N; i++) {
			r2.add(X[i]);
			if (i >= 19) {
				double[] x = slice(X, i - 19, i);
				double c = cov(index, x);
				assertEquals(c * c / (cov(index, index) * cov(x, x)), r2.value, 1e-6);
			}
		}

		long period = PERIOD * HOUR / 100;
		RSquared timed = new RSquared(period, true);
		for (int i = 0; i < N; i++) {
			timed.add(X[i], T[i] * HOUR / 100);
			double[] t = hours(start(i, PERIOD), i), x = slice(X, start(i, PERIOD), i);
			double c = cov(t, x);
			if (i > 0)
				assertEquals(c * c / (cov(t, t) * cov(x, x)), timed.value, 1e-6);
		}
	}

	@Test
	public void mesaSinewaveFollowsTheFourierPhaseOfTheWindow() {
		int period = 8;
		MESASinewave mesa = new MESASinewave(period);
		for (int i = 0; i < 40; i++) {
			mesa.add(X[i]);
			// The expected value uses the phase of the window's one-cycle Fourier term, with k
			// counted back from the newest point, shifted by a quarter turn. The lead sine runs an
			// eighth of a turn ahead of it.
			if (i >= period - 1) {
				double re = 0, im = 0;
				for (int k = 0; k < period; k++) {
					re += X[i - k] * Math.cos(2 * Math.PI * k / period);
					im += X[i - k] * Math.sin(2 * Math.PI * k / period);
				}
				double phase = Math.atan2(im, re) + Math.PI / 2;
				assertEquals(Math.sin(phase), mesa.sinewave, 1e-9);
				assertEquals(Math.sin(phase + Math.PI / 4), mesa.leadSine, 1e-9);
			}
		}
		assertTrue(mesa.stable);
	}

	@Test
	public void customAveragersAreRead() {
		RSI rsi = new RSI(new CMA(), new CMA());
		for (double v : new double[] { 10, 11, 10.5, 12, 11 })
			rsi.add(v);
		// rises: 1, 0, 1.5, 0; falls: 0, 0.5, 0, 1
		assertEquals(100 * 2.5 / 4, rsi.value, EPS);

		ATR atr = new ATR(new CMA());
		atr.add(0, 11, 9, 10, 0);
		atr.add(0, 12, 10, 11, 0);
		atr.add(0, 11.5, 9, 9.5, 0);
		// The first bar gives no true range. The next two give 12 - 10 = 2 and 11.5 - 9 = 2.5,
		// since the previous close 11 lies within that bar's range. The CMA averages them.
		assertEquals((2 + 2.5) / 2, atr.atr, EPS);
		assertTrue(atr.ready);

		Bollinger bollinger = new Bollinger(new CMA(), 2, 2.0);
		for (double v : new double[] { 1, 3, 5 })
			bollinger.add(v);
		// mean of all 3; spread of the last two around it: sqrt(((3 - 3)^2 + (5 - 3)^2) / 2)
		assertEquals(3, bollinger.middleBand, EPS);
		assertEquals(3 + 2 * Math.sqrt(2), bollinger.upperBand, EPS);
	}

	@Test
	public void clonesTakenMidStreamCarryOnAlone() {
		List<Supplier<BaseIndicator>> makers = List.of(() -> new SMA(5), () -> new SMA(PERIOD), () -> new EMA(5),
				() -> new CMA(), () -> new MMA(5), () -> new MACD(3, 6, 2), () -> new RSI(5), () -> new Momentum(5),
				() -> new Bollinger(PERIOD, 2.0), () -> new ATR(5), () -> new TrueRange(), () -> new WAD(),
				() -> new WR(5), () -> new WR(PERIOD), () -> new MCC(5), () -> new Slope(5, false),
				() -> new Slope(PERIOD, false), () -> new RSquared(5, false), () -> new MESASinewave(5));
		for (Supplier<BaseIndicator> maker : makers) {
			// whole takes all N points in one run. original takes the first half and is cloned,
			// and then the clone and the original each take the second half.
			BaseIndicator whole = maker.get(), original = maker.get();
			for (int i = 0; i < N; i++)
				feed(whole, i);
			for (int i = 0; i < N / 2; i++)
				feed(original, i);
			BaseIndicator clone = original.clone();
			String name = original.getClass().getSimpleName();
			assertTrue(clone.ready && clone.stable, name);
			for (int i = N / 2; i < N; i++)
				feed(clone, i);
			for (int i = N / 2; i < N; i++)
				feed(original, i);
			// Both must end equal to the uninterrupted run. Shared state between clone and
			// original would make one of them see the second half twice.
			assertEquals(result(whole), result(clone), EPS, name);
			assertEquals(result(whole), result(original), EPS, name);
		}
	}

	static void feed(BaseIndicator indicator, int i) {
		// A bar uses X as its open and Y + 50 as its close. High is max(X, Y + 60) and low is
		// min(X, Y + 40), so high is never below open or close and low never above them. Volume is
		// 0.
		if (indicator instanceof SimpleIndicator)
			((SimpleIndicator) indicator).add(X[i], T[i]);
		else if (indicator instanceof BarIndicator)
			((BarIndicator) indicator).add(X[i], Math.max(X[i], Y[i] + 60), Math.min(X[i], Y[i] + 40), Y[i] + 50, 0, T[i]);
		else
			((TwoSeriesIndicator) indicator).add(X[i], Y[i], T[i]);
	}

	static double result(BaseIndicator indicator) {
		// Tries each output field name in turn and returns the first one the class has. getField
		// sees only public fields, and a class with none of these names fails the test.
		for (String name : new String[] { "value", "lineSlope", "correlation", "atr", "trueRange", "upperBand", "sinewave" })
			try {
				return indicator.getClass().getField(name).getDouble(indicator);
			} catch (ReflectiveOperationException e) {
			}
		throw new AssertionError(indicator.getClass().getName());
	}

	@Test
	public void slopeAndRSquaredUseTimestampsOnAPointWindow() {
		Slope slope = new Slope(4, true);
		RSquared r2 = new RSquared(4, true);
		for (int t = 0; t < 10; t++) {
			slope.add(2 * t + 1, t * HOUR);
			r2.add(X[t], t * 2 * HOUR);
		}
		assertEquals(2, slope.lineSlope, EPS);
		double[] t = { 12, 14, 16, 18 }, x = slice(X, 6, 9);
		double c = cov(t, x);
		assertEquals(c * c / (cov(t, t) * cov(x, x)), r2.value, 1e-9);
	}

	@Test
	public void slopeAndRSquaredKeepTheirPrecisionOverALongFeed() {
		// a million one-second points on a 14-point window: the time axis must stay as short as the window
		int count = 1_000_000;
		Slope slope = new Slope(14, true);
		RSquared r2 = new RSquared(14, true);
		for (int k = 0; k < count; k++) {
			// k * HOUR / 3600 advances one second per point. The expected axis below is k / 3600
			// hours from the window's start.
			slope.add(X[k % N], k * HOUR / 3600);
			r2.add(X[k % N], k * HOUR / 3600);
		}
		double[] t = new double[14], x = new double[14];
		for (int k = 0; k < 14; k++) {
			t[k] = k / 3600.0;
			x[k] = X[(count - 14 + k) % N];
		}
		double c = cov(t, x);
		assertEquals(c / cov(t, t), slope.lineSlope, 1e-4 * Math.abs(c / cov(t, t)));
		assertEquals(c * c / (cov(t, t) * cov(x, x)), r2.value, 1e-4);
	}

	@Test
	public void timeWindowRefusesAnEarlierTimestamp() {
		Slope slope = new Slope(100L, false);
		slope.add(1, 10);
		slope.add(2, 20);
		assertEquals(1, slope.lineSlope, EPS);
		slope.add(3, 15);
		// Timestamp 15 is earlier than 20, and the test expects the slope to become NaN.
		assertTrue(Double.isNaN(slope.lineSlope));
	}
}
