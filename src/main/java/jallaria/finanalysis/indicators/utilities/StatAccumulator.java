package jallaria.finanalysis.indicators.utilities;

import com.tdunning.math.stats.MergingDigest;
import com.tdunning.math.stats.TDigest;

/**
 * This class extends the StatCollection class, allowing to accumulate
 * samples from an indeterminate stream of data.
 *
 */
public class StatAccumulator extends StatCollection{

    /**
     * A collection of centroids, used for estimating the distribution of input samples.
     * This mechanism is used here instead of a histogram, because information should
     * be gathered from an indeterminate stream of data.
     */
	protected TDigest mergingDigest;
	
    /**
     * Constructor.
     */
	public StatAccumulator(){	
		
	}
	
    /**
     * Constructor. Creates the TDigest object for estimating the distribution of the
     * raw results.
     * @param estimateQuantiles true if the quantile algorithm should be enabled (slower).
     */
	public StatAccumulator(boolean estimateQuantiles){
		// Without quantiles the digest stays null, and quantile and cdf then throw. The
		// no-argument constructor also leaves it null.
		if(estimateQuantiles){
			// 100 is the t-digest compression. Higher values keep more centroids, giving finer
			// quantiles at the cost of more memory.
			this.mergingDigest = new MergingDigest(100.0);
		}
	}
	
    /**
     * This method retrieves the maximum encountered item.
     * @return maximum
     */	
	@Override
	public double max(){
		// This is NaN until the first sample, because only add updates mx and mn.
		return mx;
	}
	
    /**
     * This method retrieves the minimum encountered item.
     * @return minimum
     */
	@Override
	public double min(){
		return mn;
	}
	
    /**
     * This method adds a new sample.
     * @param data the sample.
     */
    public void add(double data) {
    	// This also updates count, sums and moments through statisticsPutSum, so no separate
    	// statisticsPutSum call is needed.
    	this.statisticsPutMinMax(data);
    	if(mergingDigest != null){
    		mergingDigest.add(data);
    	}
    }
    
    /**
     * This method retrieves the quantile associated to the given probability.
     * @param pValue the value of the probability.
     * @return the item associated to the queried quantile.
     */
	public double quantile(double pValue) {
		// The digest is created only when quantiles were requested in the constructor.
		if(mergingDigest == null){
			throw(new RuntimeException("The quantiles haven't been analyzed. Use appropriate class constructor."));
		}
		return mergingDigest.quantile(pValue);
	}

    /**
     * This method estimates the cumulative distribution at the given item.
     * @param x input item.
     * @return estimated cumulative distribution.
     */
	public double cdf(double x){
		if(mergingDigest == null){
			throw(new RuntimeException("The quantiles haven't been analyzed. Use appropriate class constructor."));
		}
		return mergingDigest.cdf(x);
	}

}
