/*
 * Comparator that sorts Comparable values in descending natural order by calling compareTo with
 * the operands swapped; one shared INSTANCE is used, and reversing it returns
 * ProgramPresenter.INSTANCE.
 */
package collection;

import java.io.Serializable;

public final class ReverseNaturalOrdering extends LocationState implements Serializable {
    public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    @Override
    public int compare(Object left, Object right) {
        Comparable comparable = (Comparable) left;
        Comparable comparable2 = (Comparable) right;
        // Dereferences left first, so a null left throws NullPointerException before the identity
        // check could return 0.
        comparable.getClass();
        if (comparable == comparable2) {
            return 0;
        }
        return comparable2.compareTo(comparable);
    }

    @Override
    public LocationState reverse() {
        return ProgramPresenter.INSTANCE;
    }

    @Override
    public String toString() {
        return "Ordering.natural().reverse()";
    }
}
