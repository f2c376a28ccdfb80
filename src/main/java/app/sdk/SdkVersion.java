/*
 * Reads the platform SDK level once, by reflection, into a shared static that stays null when the
 * level cannot be known.
 */
package app.sdk;

public abstract class SdkVersion {

    // SDK level read via reflection; null when unavailable or not positive
    public static final Integer sdkInt;

    static {
        Integer resolvedSdkInt;
        // Through reflection the class still loads where Build is absent; any failure leaves the
        // value null.
        try {
            Object value = Class.forName("android.os.Build$VERSION")
                    .getField("SDK_INT")
                    .get(null);
            resolvedSdkInt = (value instanceof Integer) ? (Integer) value : null;
        } catch (Throwable t) {
            resolvedSdkInt = null;
        }
        // Zero or negative levels are treated as unknown.
        final boolean isValid = resolvedSdkInt != null && resolvedSdkInt > 0;
        sdkInt = isValid ? resolvedSdkInt : null;
    }
}
