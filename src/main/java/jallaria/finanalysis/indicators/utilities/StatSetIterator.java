/*
 * Steps once through a StatSet's values. In tree mode it runs in ascending order from the smallest
 * key. In array mode it runs from slot count - 1 down to 0 in whatever order queueBuffer currently
 * holds. Each step stores the current value so getCurrent can read it.
 */
package jallaria.finanalysis.indicators.utilities;

public class StatSetIterator {
    StatSet set = null;

    boolean valid = true;
    double value = Double.NaN;

    AVLTree.AVLTreeIterator <DoubleDateTimePair, Long> iterator = null;
    int index = 0;

    StatSetIterator (StatSet set) {
        this.set = set;

        if (set.count == 0) { 
            valid = false;
            return;
        }

        // The mode is read here and again in each next call, so the set should not switch to the
        // tree mid-walk.
        if (set.useTree) {

            iterator = set.tree.first();
            value = iterator.getKey().value;

        } else {

            index = set.count - 1;
            value = set.queueBuffer[index];

        }
    }

    public double getCurrent() {
        return value;
    }

    public void next() {
        if (set.useTree) {

            valid = iterator.next();
            if (valid)
                value = iterator.getKey().value;

        } else {

            // Walks downward through the array. It becomes invalid after index 0, leaving value at
            // the last slot read.
            index--;
            if (index < 0) 
                valid = false;
            else
                value = set.queueBuffer[index];

        }
    }

}
