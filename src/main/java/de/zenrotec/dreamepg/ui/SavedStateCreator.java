/*
 * Rebuilds CustomTitlePageIndicator.SavedState objects from a Parcel and allocates typed arrays of
 * them for Android's parcel unmarshalling.
 */
package de.zenrotec.dreamepg.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CustomTitlePageIndicator.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CustomTitlePageIndicator.SavedState[size];
    }
}
