package jallaria.finanalysis.indicators.utilities;

/**
 * A value with its timestamp, ordered by value, then by timestamp.
 */
public class DoubleDateTimePair implements Comparable<DoubleDateTimePair> {

    /**
     * The value.
     */
    public double value;

    /**
     * The timestamp of the value.
     */
    public long timestamp;

    public DoubleDateTimePair() {
    }

    public DoubleDateTimePair(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(DoubleDateTimePair other) {
        // Double.compare puts NaN above every number and -0.0 below 0.0. The timestamp then splits
        // equal values, so only identical pairs compare equal.
        int result = Double.compare(value, other.value);
        return result != 0 ? result : Long.compare(timestamp, other.timestamp);
    }

    @Override
    public DoubleDateTimePair clone() {
        return new DoubleDateTimePair(value, timestamp);
    }
}
