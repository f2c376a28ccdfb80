/*
 * Shared helpers the shrinker pulled out of many classes. The string builders join their parts
 * in order, appending to the builder when the first part is one, and hand back the text
 * (concat, join, append..., wrap..., format) or the builder to go on with (builder, newBuilder,
 * concatBuilder, ...). logException logs a message followed by the exception's message. The
 * clock reads the current time in milliseconds. The premium checks all ask whether the premium
 * purchase is recorded (ListingHelper.isPurchased). consume, handleItem and prepareActivity are
 * the steps that stood before code that was lost.
 */
package app;

import android.app.Activity;

import app.connection.ListingHelper;

public final class StringUtils {
    private static StringBuilder append(Object[] parts) {
        StringBuilder sb = parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(String.valueOf(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    // Builders handed back to go on appending
    public static StringBuilder builder(Object... parts) { return append(parts); }
    public static StringBuilder builderOf(Object... parts) { return append(parts); }
    public static StringBuilder concatBuilder(Object... parts) { return append(parts); }
    public static StringBuilder createBuilder(Object... parts) { return append(parts); }
    public static StringBuilder joinBuilder(Object... parts) { return append(parts); }
    public static StringBuilder newBuilder(Object... parts) { return append(parts); }
    public static StringBuilder prefixWith(Object... parts) { return append(parts); }
    public static StringBuilder startBuilder(Object... parts) { return append(parts); }
    public static StringBuilder withSuffix(Object... parts) { return append(parts); }

    // Finished texts
    public static String appendAll(Object... parts) { return append(parts).toString(); }
    public static String appendFinal(Object... parts) { return append(parts).toString(); }
    public static String appendParam(Object... parts) { return append(parts).toString(); }
    public static String appendSuffix(Object... parts) { return append(parts).toString(); }
    public static String appendText(Object... parts) { return append(parts).toString(); }
    public static String appendToString(Object... parts) { return append(parts).toString(); }
    public static String buildString(Object... parts) { return append(parts).toString(); }
    public static String concat(Object... parts) { return append(parts).toString(); }
    public static String concatAll(Object... parts) { return append(parts).toString(); }
    public static String concatInt(Object... parts) { return append(parts).toString(); }
    public static String concatNumber(Object... parts) { return append(parts).toString(); }
    public static String concatPair(Object... parts) { return append(parts).toString(); }
    public static String concatParts(Object... parts) { return append(parts).toString(); }
    public static String concatQuoted(Object... parts) { return append(parts).toString(); }
    public static String concatThree(Object... parts) { return append(parts).toString(); }
    public static String finishBuilder(Object... parts) { return append(parts).toString(); }
    public static String format(Object... parts) { return append(parts).toString(); }
    public static String formatWithDefault(Object... parts) { return append(parts).toString(); }
    public static String join(Object... parts) { return append(parts).toString(); }
    public static String joinWith(Object... parts) { return append(parts).toString(); }
    public static String wrapInt(Object... parts) { return append(parts).toString(); }
    public static String wrapSubquery(Object... parts) { return append(parts).toString(); }

    // The id goes after the prefix built so far
    public static String resolve(Object id, StringBuilder prefix) {
        return prefix.append(id).toString();
    }

    public static void logException(Exception e, StringBuilder sb, boolean z, boolean z2, boolean z3) {
        AppUtils.log(sb.append(e.getMessage()).toString(), z, z2, z3);
    }

    public static void logWithException(Exception e, StringBuilder sb, boolean z, boolean z2, boolean z3) {
        logException(e, sb, z, z2, z3);
    }

    // The clock
    public static long currentTimeMillis() { return System.currentTimeMillis(); }
    public static long currentTime() { return System.currentTimeMillis(); }
    public static long getCurrentTime() { return System.currentTimeMillis(); }
    public static long now() { return System.currentTimeMillis(); }
    public static long nowMillis() { return System.currentTimeMillis(); }

    // The premium check under the names its callers use
    public static boolean isPremium() { return ListingHelper.isPurchased(); }
    public static boolean isLicensed() { return ListingHelper.isPurchased(); }
    public static boolean isPurchased() { return ListingHelper.isPurchased(); }
    public static boolean isUnlocked() { return ListingHelper.isPurchased(); }
    public static boolean hasAccess() { return ListingHelper.isPurchased(); }
    public static boolean hasFullAccess() { return ListingHelper.isPurchased(); }
    public static boolean isFullVersion() { return ListingHelper.isPurchased(); }
    public static boolean isEnabled() { return ListingHelper.isPurchased(); }
    public static boolean isTablet() { return ListingHelper.isPurchased(); }
    public static boolean getDeviceId() { return ListingHelper.isPurchased(); }
    public static boolean getSerialNumber() { return ListingHelper.isPurchased(); }

    public static void consume(Object item) {
    }

    public static void handleItem(Object item) {
    }

    public static void prepareActivity(Activity activity) {
    }
}
