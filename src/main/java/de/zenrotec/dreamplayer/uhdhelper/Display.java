/*
 * Holds Mode, a value type for one display mode: its id, width, height and refresh rate. It can be
 * passed through a Parcel, compared in hash collections and printed as text.
 */
package de.zenrotec.dreamplayer.uhdhelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Display {

    public static class Mode implements Parcelable {
        /**
         * Parcelable functionality.
         */
        public static final Creator<Mode> CREATOR = new Creator<Mode>() {
            @Override
            public Mode createFromParcel(Parcel source) {
                return new Mode(source);
            }

            @Override
            public Mode[] newArray(int size) {
                return new Mode[size];
            }
        };
        /**
         * Mode id.
         */
        public int modeId;
        /**
         * Mode height.
         */
        public int height;
        /**
         * Mode width.
         */
        public int width;
        /**
         * Screen refresh rate for the given mode.
         */
        public float refreshRate;

        public Mode(int pModeId, int pWidth, int pHeight, float pRefreshRate) {
            modeId = pModeId;
            width = pWidth;
            height = pHeight;
            refreshRate = pRefreshRate;
        }

        /**
         * Reads fields in the same order writeToParcel writes them (id, width, height, rate);
         * changing either order alone would mix up width and height.
         */
        private Mode(Parcel source) {
            modeId = source.readInt();
            width = source.readInt();
            height = source.readInt();
            refreshRate = source.readFloat();
        }

        @Override
        public String toString() {
            // Prints height before width, unlike the short and long forms.
            return "Mode [mModeId=" + modeId + ", mHeight=" + height + ", mWidth=" + width
                    + ", mRefreshRate=" + refreshRate + "]";
        }

        public String toShortString() {
            return "" + width + "x" + height + "@" + (new BigDecimal(refreshRate).setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        public String toLongString() {
            return "" + modeId + " - " + width + "x" + height + "@" + (new BigDecimal(refreshRate).setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        /**
         * Parcelable functionality.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(modeId);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(refreshRate);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            // The exact class check means a subclass instance never equals a plain Mode.
            if (getClass() != obj.getClass()) return false;
            Mode rhs = (Mode) obj;
            if (modeId != rhs.modeId) return false;
            if (height != rhs.height) return false;
            if (width != rhs.width) return false;
            // Comparing raw bits makes NaN equal to NaN and 0.0 unequal to -0.0, which matches the
            // bits used in hashCode.
            return Float.floatToIntBits(refreshRate) == Float.floatToIntBits(rhs.refreshRate);
        }

        @Override
        public int hashCode() {
            // Mixes the same four fields that equals compares, so equal modes always share a hash.
            int result = 31 + modeId;
            result = 31 * result + height;
            result = 31 * result + width;
            result = 31 * result + Float.floatToIntBits(refreshRate);
            return result;
        }

    }

}
