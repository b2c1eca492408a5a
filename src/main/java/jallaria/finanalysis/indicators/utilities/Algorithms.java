package jallaria.finanalysis.indicators.utilities;

/**
 * Selection and sorting on a range of an array, used for order statistics of small collections.
 */
public class Algorithms {

    /**
     * Finds the k-th smallest item of a[left..right] and leaves it at a[left + k - 1], with the
     * smaller items before it and the larger after it. The first pivot is the middle item, so after
     * a call for k = (right - left + 1) / 2 a call for k + 1 leaves the k-th smallest in its slot:
     * the median takes both.
     * @param a the array, partly reordered in place.
     * @param left index of the first item of the range.
     * @param right index of the last item of the range.
     * @param k the rank, counted from 1.
     * @return the k-th smallest item, or null when k is out of range.
     */
    public static <T extends Comparable<T>> T selectionAlgorithm(T[] a, int left, int right, int k) {
        // An empty range also returns null, since right - left + 1 is then 0 or less.
        if (k < 1 || k > right - left + 1)
            return null;

        int target = left + k - 1;
        int low = left, high = right;
        // Each pass keeps target inside low..high, so when they meet, a[target] is final.
        while (low < high) {
            // Lomuto partition of a[low..high] around its middle item.
            swap(a, (low + high) >>> 1, high);
            int store = low;
            // Items equal to the pivot stay to its right.
            for (int i = low; i < high; i++)
                if (a[i].compareTo(a[high]) < 0)
                    swap(a, i, store++);
            swap(a, store, high);

            if (store == target)
                break;
            if (store < target)
                low = store + 1;
            else
                high = store - 1;
        }

        return a[target];
    }

    /**
     * Sorts a[left..right] in ascending order in place.
     * @param a the array.
     * @param left index of the first item of the range.
     * @param right index of the last item of the range.
     */
    public static <T extends Comparable<T>> void selectionSort(T[] a, int left, int right) {
        // Quadratic and not stable, so suited to small ranges.
        for (int i = left; i < right; i++) {
            int smallest = i;
            for (int j = i + 1; j <= right; j++)
                if (a[j].compareTo(a[smallest]) < 0)
                    smallest = j;
            swap(a, i, smallest);
        }
    }

    private static <T> void swap(T[] a, int i, int j) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
