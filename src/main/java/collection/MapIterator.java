/*
 * Base iterator over a FolderNames map that walks slot indexes 0 to size-1 and fails fast on
 * concurrent change. It snapshots the map's metadata and compares it on every next and remove. A
 * nextIndex of -1 means exhausted, and a lastReturned of -1 means remove is not allowed.
 */
package collection;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import util.AppLog;

public abstract class MapIterator implements Iterator {
    public final FolderNames backing;
    public final boolean hasNext() {
        return this.nextIndex >= 0;
    }

    public int expectedMetadata;
    public int nextIndex;
    public int lastReturned;

    public MapIterator(FolderNames folderNames) {
        this.backing = folderNames;
        this.expectedMetadata = folderNames.metadata;
        boolean isEmpty = this.backing.isEmpty();
        int i = -1;
        if (!isEmpty) {
            i = 0;
        }
        this.nextIndex = i;
        this.lastReturned = -1;
    }

    public final Object next() {
        if (this.backing.metadata != this.expectedMetadata) {
            throw new ConcurrentModificationException();
        } else if (hasNext()) {
            int index = this.nextIndex;
            this.lastReturned = index;
            // Mode 0 yields keys, mode 1 entries, any other mode values
            AlphabetTouchInterceptor iterator = (AlphabetTouchInterceptor) this;
            FolderNames owner = iterator.map;
            Object next;
            switch (iterator.mode) {
                case 0:
                    next = owner.keyAt(index);
                    break;
                case 1:
                    next = new DevicesPreferenceFragment(owner, index);
                    break;
                default:
                    next = owner.valueAt(index);
                    break;
            }
            this.nextIndex++;
            // Reaching size marks the iterator exhausted; for example, with size 3, returning
            // index 2 sets nextIndex to -1.
            if (this.nextIndex >= this.backing.size) {
                this.nextIndex = -1;
            }
            return next;
        } else {
            throw new NoSuchElementException();
        }
    }

    public final void remove() {
        if (this.backing.metadata != this.expectedMetadata) {
            throw new ConcurrentModificationException();
        }
        boolean z = this.lastReturned >= 0;
        AppLog.checkArgument(z, "no calls to next() since the last call to remove()");
        // The expected value is advanced by 32 before the removal. That is the same step
        // MapCollectionView.remove adds to metadata, so this iterator's own change is not taken
        // for a concurrent one.
        this.expectedMetadata += 32;
        this.backing.remove(this.backing.keyAt(this.lastReturned));
        // Stepping back keeps nextIndex on the next unvisited element if removal moves later
        // entries down one slot; an exhausted -1 becomes -2, and hasNext stays false.
        this.nextIndex--;
        this.lastReturned = -1;
    }
}
