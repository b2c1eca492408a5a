/*
 * Keeps the last capacity values in a ring buffer together with their running sum, so each add and
 * each average costs constant time. Once the buffer is full, index points at the oldest slot,
 * which the next value overwrites after its amount is taken out of the sum.
 */
package jallaria.finanalysis.indicators;

/**
* Simple moving average.
* Average is calculated in O(1) actions
*/
public class SMAFast {
    double[] buffer;
    int index;
    int count;
    int capacity;
    double sum;

    public SMAFast(int Capacity) {
        capacity = Capacity;
        buffer = new double[Capacity];
        index = 0;
        count = 0;
    }

    public void add(double value) {
        if (count < capacity) // array is not complete
        {
          sum = sum + value;
          buffer[index] = value;
          index++;
          if (index == capacity) {
            index = 0;
          }
          count ++;
        } else // array is complete
        {
          // E.g. capacity 3 holding 1, 2, 3 (sum 6): adding 4 removes buffer[0] = 1, giving sum 9
          // and average 3.
          sum = sum - buffer[index];
          sum = sum + value;
          buffer[index] = value;
          index++;
          if (index == capacity) {
            index = 0;
          }
          
        }
    }
    /**
    * @return Average
    */
    public double value() {
        // With no values added yet, 0 is returned rather than dividing by zero.
        if (count == 0)
            return 0;
          else
            return sum / count;
    }
}
