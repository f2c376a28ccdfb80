/*
 * A DescriptionPresenter that also holds a weak reference to an activity. sourceType records which
 * constructor filled that reference.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;

import de.zenrotec.dreamepg.TVVideoActivity;

import java.lang.ref.WeakReference;

public final class WeakActivityHolder extends DescriptionPresenter {

    // 0 = plain activity, 1 = TVVideoActivity
    public final int sourceType;
    /**
     * Weak, so this presenter does not keep the activity from being garbage collected. get() can
     * return null once it is collected.
     */
    public final WeakReference activityRef;

    public WeakActivityHolder(Activity activity) {
        super();
        this.sourceType = 0;
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Overloads are chosen by compile-time type. An argument declared as TVVideoActivity selects
     * this constructor and sourceType 1; one declared as Activity selects the other and sourceType
     * 0.
     */
    public WeakActivityHolder(TVVideoActivity activity) {
        super();
        this.sourceType = 1;
        this.activityRef = new WeakReference(activity);
    }
}
