/*
 * BaseHolder subclass that stores a single integer position, fixed at construction.
 */
package app.connection;

import app.base.BaseHolder;

public final class PositionHolder extends BaseHolder {
    public final int position;

    public PositionHolder(int position) {
        super();
        this.position = position;
    }
}
