/*
 * Animator listener subclass that carries a PlaybackControlsFragment owner and an int index, both
 * fixed at construction.
 */
package de.zenrotec.dreamepg.leanback;

public final class OwnerIndexHolder extends LayerTypeAnimatorListener {
    public final PlaybackControlsFragment owner;

    public OwnerIndexHolder(PlaybackControlsFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    public final int index;
}
