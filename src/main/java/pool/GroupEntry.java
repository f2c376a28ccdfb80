/*
 * Bundled Glide: one group of the grouped linked map (GroupedLinkedMap.LinkedEntry shape), the
 * values kept under a key, linked in a circle with the other groups.
 */
package pool;

import java.util.ArrayList;

public final class GroupEntry {
    public final Object key;
    public ArrayList values;
    public GroupEntry next = this;
    public GroupEntry prev = this;

    public GroupEntry(Object key) {
        this.key = key;
    }
}
