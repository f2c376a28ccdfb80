/*
 * Bundled Glide: keeps up to twenty AttributeKey objects for reuse; obtain hands one out.
 */
package pool;

import java.util.ArrayDeque;

public final class AttributeKeyPool {
    private final ArrayDeque<AttributeKey> keys = new ArrayDeque<>();

    public AttributeKeyPool(int unused) {
    }

    public Object obtain() {
        AttributeKey key = keys.poll();
        return key != null ? key : new AttributeKey(this);
    }

    void offer(AttributeKey key) {
        if (keys.size() < 20) {
            keys.offer(key);
        }
    }
}
