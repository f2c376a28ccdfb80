/*
 * Comparator that inverts another LocationState by calling it with its arguments swapped;
 * reversing it again returns the wrapped ordering instead of adding a second wrapper.
 */
package collection;

import java.io.Serializable;

public final class ReverseOrdering extends LocationState implements Serializable {
    public final LocationState forward;

    public ReverseOrdering(LocationState locationState) {
        // Rejects a null ordering at construction with NullPointerException.
        locationState.getClass();
        this.forward = locationState;
    }

    @Override
    public LocationState reverse() {
        return this.forward;
    }

    @Override
    public int compare(Object t, Object t2) {
        return this.forward.compare(t2, t);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ReverseOrdering) {
            return this.forward.equals(((ReverseOrdering) obj).forward);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Negating keeps equal reversals hashing alike; for example, a forward hash of 7 gives -7.
        return -this.forward.hashCode();
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(this.forward);
        // The extra 10 characters reserve room for the ".reverse()" suffix.
        return new StringBuilder(valueOf.length() + 10).append(valueOf).append(".reverse()").toString();
    }
}
