/*
 * Marks an HbbTV update at priority 4. The one-argument constructor stores the partial flag and
 * leaves complete false; the no-argument constructor sets complete true and partial false.
 */
package app.action;

public final class HbbtvUpdateAction extends Action2 {

	public final boolean mPartial;
	public final boolean mComplete;

	public HbbtvUpdateAction(final boolean partial) {
		super("HbbTV update", 4);
		mPartial = partial;
		mComplete = false;
	}

	public final boolean isPartial() {
		return mPartial;
	}

	public final boolean isComplete() {
		return mComplete;
	}

	public HbbtvUpdateAction() {
		super("HbbTV update", 4);
		mPartial = false;
		mComplete = true;
	}
}
