/*
 * Shows a FolderNames map as a Set of either its entries or its keys. Every operation first asks
 * backing.backingMap(). When that returns a Map, the call goes to that map's entrySet or keySet.
 * Otherwise the view works directly on the key, value and entry arrays and the hash table of
 * FolderNames. Iteration hands out AlphabetTouchInterceptor iterators whose mode picks entries or
 * keys.
 */
package collection;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import util.AppLog;

// Mode 0 is the entry set view, any other mode the key set view
public final class MapCollectionView extends AbstractSet {
    public final int mode;
    public final FolderNames backing;

    public MapCollectionView(FolderNames folderNames, int i) {
        this.mode = i;
        this.backing = folderNames;
    }

    /**
     * Both views clear the whole map, because each element of either view stands for exactly one
     * mapping.
     */
    public final void clear() {
        switch (this.mode) {
            case 0:
                this.backing.clear();
                return;
            default:
                this.backing.clear();
                return;
        }
    }

    /**
     * Size is shared for the same reason: one entry and one key per mapping.
     */
    public final int size() {
        switch (this.mode) {
            case 0:
                return this.backing.size();
            default:
                return this.backing.size();
        }
    }

    public final boolean contains(Object obj) {
        switch (this.mode) {
            case 0:
                Map backingMap = this.backing.backingMap();
                if (backingMap != null) {
                    return backingMap.entrySet().contains(obj);
                }
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                int indexOf = this.backing.indexOf(entry.getKey());
                // An entry counts as present only if its key is found and the stored value at that
                // index passes AppLog.equalsNullable against the entry's value.
                if (indexOf == -1 || !AppLog.equalsNullable(this.backing.valueAt(indexOf), entry.getValue())) {
                    return false;
                }
                return true;
            default:
                return this.backing.containsKey(obj);
        }
    }

    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                Map backingMap = this.backing.backingMap();
                if (backingMap != null) {
                    return backingMap.entrySet().iterator();
                }
                // Iterator mode 1 yields entry objects and mode 0 yields keys, matching the switch
                // in MapIterator.next.
                return new AlphabetTouchInterceptor(this.backing, 1);
            default:
                Map backingMap2 = this.backing.backingMap();
                if (backingMap2 != null) {
                    return backingMap2.keySet().iterator();
                }
                return new AlphabetTouchInterceptor(this.backing, 0);
        }
    }

    public final boolean remove(Object obj) {
        int indexOf;
        switch (this.mode) {
            case 0:
                Map backingMap = this.backing.backingMap();
                if (backingMap != null) {
                    return backingMap.entrySet().remove(obj);
                }
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                // With no hash table there are no mappings, so the entry cannot be present.
                if (this.backing.hasNoTable()) {
                    return false;
                }
                // The mask comes from the low five bits of metadata; for example, a value of 4 in
                // those bits gives (1 << 4) - 1 = 15.
                int mask = (1 << (this.backing.metadata & 31)) - 1;
                Object key = entry.getKey();
                Object value = entry.getValue();
                FolderNames folderNames = this.backing;
                Object obj2 = folderNames.table;
                Objects.requireNonNull(obj2);
                indexOf = AppLog.findRemovalIndex(key, value, mask, obj2, folderNames.keysArray(), this.backing.valuesArray(), this.backing.entriesArray());
                if (indexOf == -1) {
                    return false;
                }
                // After the slot is removed, the size drops by one and metadata rises by 32. That
                // leaves the low five bits, and so the mask, unchanged, while any MapIterator that
                // captured the old metadata will throw ConcurrentModificationException.
                this.backing.removeEntry(indexOf, mask);
                this.backing.size--;
                this.backing.metadata += 32;
                return true;
            default:
                Map backingMap2 = this.backing.backingMap();
                if (backingMap2 != null) {
                    return backingMap2.keySet().remove(obj);
                }
                if (this.backing.findIndex(obj) == FolderNames.NOT_FOUND) {
                    return false;
                }
                return true;
        }
    }
}
