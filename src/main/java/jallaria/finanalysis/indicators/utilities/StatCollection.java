package jallaria.finanalysis.indicators.utilities;

/**
 * This class provides an abstract structure for the statistics utilities such 
 * as StatQueue and StatAccumulator.
 * All statistics utilities can compute estimates of distribution moments, 
 * sum operations and some of them (the implementations of StatQueue) can
 * compute statistical position estimates such as median, max, min and 
 * order statistics.
 *
 */
public abstract class StatCollection {
	
	/**
	 * The running geometric mean of the input samples.
	 */
	protected double product = 0;
	
	/**
	 * The sum of absolute values of the input samples.
	 */
    protected double abssum = 0;
    
    /**
     * The power sums of the input samples (m0 holds the sum of reciprocals).
     */
    protected double m0 = 0, m1 = 0, m2 = 0, m3 = 0, m4 = 0;
    
    /**
     * Minimum and maximum encountered values in the input stream.
     */
    protected double mn = Double.NaN, mx = Double.NaN;
    
    /**
     * The count of input items so far.
     */
    protected int count = 0;

    /**
     * This method calculates the statistical moments of the input stream so far.
     * @param data the current input item.
     */
    protected void statisticsPutSum(double data){
    	// Count is raised first because both exponents below use the new count.
    	count++;
    	// Running geometric mean: G_n = G_{n-1}^((n-1)/n) * x^(1/n). On the first sample pow(0, 0)
    	// is 1, so product becomes the sample itself. For 2 then 8 it gives 2, then
    	// sqrt(2)*sqrt(8) = 4. A negative sample makes it NaN.
    	product = Math.pow(product, (count-1.0)/count);
    	product*= Math.pow(data, 1.0/count);
        abssum += Math.abs(data);
        // A zero sample makes this infinite, and harmonicMean then returns 0.
        m0 += (1.0/data);
        m1 += data;
        m2 += data*data;
        m3 += data*data*data;
        m4 += data*data*data*data;
    }
   
    /**
     * This method adds a new sample.
     * @param data the new sample.
     */
    protected void statisticsPutMinMax(double data){
   		statisticsPutSum(data);
   		// The negated comparisons also hold while mx or mn is still NaN, so the first sample sets
   		// both.
   		if(!(mx >= data)) mx = data;
   		if(!(mn <= data)) mn = data;
    }

    /**
     * This method removes a sample.
     * @param data the sample.
     */
    protected void statisticsRemove(double data){
    	count--;
    	// This inverts statisticsPutSum: divide out x^(1/(n+1)), then raise to (n+1)/n. Removing 8
    	// from a mean of 4 over (2, 8) gives 4/sqrt(8) = sqrt(2), which squared is 2. mn and mx
    	// are not touched here.
    	product/= Math.pow(data, 1.0/(count+1));
    	product = Math.pow(product, (count+1.0)/count);
        abssum -= Math.abs(data);
        m0 -= (1.0/data);
        m1 -= (data);
        m2 -= (data*data);
        m3 -= (data*data*data);
        m4 -= (data*data*data*data);
    }

    /**
     * This method copies the current collection.
     * @param o a StatCollection object.
     */
    public void copyTo(Object o){
    	// This throws ClassCastException unless o is a StatCollection. Only sums, extremes and
    	// count are copied.
    	StatCollection destination = (StatCollection)o;
    	destination.product = product;
        destination.abssum = abssum;
        destination.m0 = m0;
        destination.m1 = m1;
        destination.m2 = m2;
        destination.m3 = m3;
        destination.m4 = m4;
        destination.mn = mn;
        destination.mx = mx;
        destination.count = count;
    }
    
    /**
     * This method retrieves the number of items in the collection.
     * @return counts of items.
     */
    public int count(){
    	return count;
    }
    
    /**
     * This method retrieves the sum of items in the collection.
     * @return sum of items.
     */
    public double sum(){
        return m1;
    }

    /**
     * This method retrieves the sum of squared items in the collection.
     * @return sum of squared items.
     */
    public double sumOfSquares() {
    	return m2;
    }

    /**
     * This method retrieves the sum of absolute items in the collection.
     * @return sum of absolute items.
     */
    public double sumOfAbsoluteValues(){
        return abssum;
    }
    

   /**
    * All of these divide by count, so on an empty collection they return NaN.
    */
   public double firstRawMoment(){
   	return m1/count;
   }
   public double secondRawMoment(){
       return m2/count;
   }
   public double thirdRawMoment(){
       return m3/count;
   }
   public double forthRawMoment(){
       return m4/count;
   }
   public double secondCentralMoment(){   	
       // The abs absorbs a slightly negative result that cancellation in m2 - m1²/n can produce
       // when the samples are nearly equal.
       return Math.abs((m2-(m1*m1)/count)/count);
   }
   public double thirdCentralMoment(){
       double R1 = m1/count;
       double R2 = m2/count;
       double R3 = m3/count;
       // This is E[X³] - 3μE[X²] + 2μ³, written with raw moments.
       return R3-3*R1*R2+2*R1*R1*R1;
   }
   public double fourthCentralMoment(){
       double R1 = m1/count;
       double R2 = m2/count;
       double R3 = m3/count;
       double R4 = m4/count;
       // This is E[X⁴] - 4μE[X³] + 6μ²E[X²] - 3μ⁴, written with raw moments.
       return R4-4*R1*R3+6*R1*R1*R2-3*(R1*R1)*(R1*R1);
   }
   	
    public double arithmeticMean() {
        return m1/count;
    }

    public double harmonicMean() {
    	// This is meaningful only when no sample is zero; see m0.
    	return count/m0;
    }
    
    public double quadraticMean() {
    	return Math.sqrt(m2/count);
    }
    
    public double rootMeanSquare() {
    	return Math.sqrt(m2/count);
    }

    public double geometricMean() {
    	return product;
    }
        
    /**
     * This method retrieves the maximum minus the minimum value in the collection.
     * @return difference maximum - minimum.
     */
    public double range() {
        return this.max() - this.min();
    }

    /**
     * This method retrieves the average of the maximum and minimum value in the collection.
     * @return average of the maximum and minimum value in the collection..
     */
    public double middleRange() {
        return (this.max() + this.min()) * 0.5;
    }

    
    /**
     * This method retrieves the maximum value in the collection.
     * @return maximum value in the collection..
     */
    public abstract double max();

    /**
     * This method retrieves the minimum value in the collection.
     * @return minimum value in the collection..
     */    
    public abstract double min();
    
    /**
     * This method computes the expected value.
     * @return expected value.
     */
    public double expectedValue(){
        return m1 / count;
    }
    
    /**
     * This method computes the variance.
     * @return variance.
     */
    public double variance(){
        return Math.abs((m2-(m1*m1)/count)/count);
    }
    
    /**
     * This method computes the standard deviation.
     * @return standard deviation.
     */
    public double standardDeviation(){  
        return Math.sqrt(Math.abs((m2-(m1*m1)/count)/count));    	
    }
    
    /**
     * This method computes the variance.
     * @return variance.
     */
    public double variancePopulation(){
        return Math.abs((m2-(m1*m1)/count)/count);
    }
    
    /**
     * This method computes the variance using Bessel's correction.
     * @return variance.
     */
    public double varianceSample(){
        // With a single sample this is 0/0, which gives NaN.
        return Math.abs((m2-(m1*m1)/count)/(count-1));
    }
    
    /**
     * This method computes the kurtosis.
     * @return kurtosis.
     */
    public double kurtosis(){
        double R1 = m1/count;
        double R2 = m2/count;
        double R3 = m3/count;
        double R4 = m4/count;
        double fourthCentralMoment = R4-4*R1*R3+6*R1*R1*R2-3*(R1*R1)*(R1*R1);
    	double variance = Math.abs((m2 - (m1*m1)/count)/count);
        // Subtracting 3 gives excess kurtosis, which is 0 for a normal distribution.
        return fourthCentralMoment/(variance*variance) -3;
    }
    
    /**
     * This method computes the skewness.
     * @return skewness.
     */
    public double skewness(){
        double R1 = m1/count;
        double R2 = m2/count;
        double R3 = m3/count;
        double thirdCentralMoment = R3-3*R1*R2+2*R1*R1*R1;
    	double variance = Math.abs((m2 - (m1*m1)/count)/count);
    	double standardDeviation = Math.sqrt(variance);
        // The product standardDeviation*variance equals variance^1.5.
        return thirdCentralMoment / (standardDeviation*variance);
    }
    
    /**
     * This method computes the standard deviation.
     * @return standard deviation.
     */
    public double standardDeviationPopulation(){
        return Math.sqrt(Math.abs((m2-(m1*m1)/count)/count));
    }
    
    /**
     * This method computes the standard deviation using Bessel's correction.
     * @return standard deviation.
     */
    public double standardDeviationSample(){
        return Math.sqrt(Math.abs((m2-(m1*m1)/count)/(count-1)));
    }
    
    /**
     * This method computes the coefficient of variation (relative standard deviation).
     * @return coefficient of variation (relative standard deviation).
     */
    public double coefficientOfVariation () {
    	// The result is infinite or NaN when the mean is zero.
    	return Math.sqrt(Math.abs((m2-(m1*m1)/count)/count))/(m1/count);
    }    
}
