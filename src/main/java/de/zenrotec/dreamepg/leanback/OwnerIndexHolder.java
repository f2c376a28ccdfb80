package de.zenrotec.dreamepg.leanback;

public final class OwnerIndexHolder extends FragmentOwnerBase {
    public final BaseRowsFragment owner;

    public OwnerIndexHolder(BaseRowsFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    public final int index;
}
