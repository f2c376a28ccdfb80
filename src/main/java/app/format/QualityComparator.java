/*
 * Orders quality label strings so the labels the user prefers sort first, using case-insensitive
 * substring tiers checked in fixed order: RAW, HEVC, 4K or UHD, FHD, HD without FHD, then SD. A
 * tier is active when its own flag or any flag above it is set, so preferring UHD also ranks FHD,
 * HD and SD labels above unmatched ones. The first active tier that either label hits decides the
 * result: both hit gives 0, only the first gives -1, only the second gives 1.
 */
package app.format;

import java.util.Comparator;

public final class QualityComparator implements Comparator {
    public final boolean preferRaw;
    public final boolean preferHevc;
    public final boolean preferUhd;
    public final boolean preferFhd;
    public final boolean preferHd;
    public final boolean preferSd;

    public QualityComparator(boolean raw, boolean hevc, boolean uhd, boolean fhd, boolean hd, boolean sd) {
        this.preferRaw = raw;
        this.preferHevc = hevc;
        this.preferUhd = uhd;
        this.preferFhd = fhd;
        this.preferHd = hd;
        this.preferSd = sd;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String q1 = (String) o1;
        String q2 = (String) o2;
        if (preferRaw) {
            if (q1.toUpperCase().contains("RAW")) {
                return q2.toUpperCase().contains("RAW") ? 0 : -1;
            }
            if (q2.toUpperCase().contains("RAW")) {
                return 1;
            }
        }
        if (preferHevc) {
            if (q1.toUpperCase().contains("HEVC")) {
                return q2.toUpperCase().contains("HEVC") ? 0 : -1;
            }
            if (q2.toUpperCase().contains("HEVC")) {
                return 1;
            }
        }
        if (preferUhd || preferHevc || preferRaw) {
            if (q1.toUpperCase().contains("4K") || q1.toUpperCase().contains("UHD")) {
                return (q2.toUpperCase().contains("4K") || q2.toUpperCase().contains("UHD")) ? 0 : -1;
            }
            if (q2.toUpperCase().contains("4K") || q2.toUpperCase().contains("UHD")) {
                return 1;
            }
        }
        if (preferFhd || preferUhd || preferHevc || preferRaw) {
            if (q1.toUpperCase().contains("FHD")) {
                return q2.toUpperCase().contains("FHD") ? 0 : -1;
            }
            if (q2.toUpperCase().contains("FHD")) {
                return 1;
            }
        }
        if (preferHd || preferFhd || preferUhd || preferHevc || preferRaw) {
            // With preferHd set but not preferUhd, a "UHD" label is caught here as HD, because it
            // contains "HD" and the 4K/UHD tier is skipped.
            if (q1.toUpperCase().contains("HD") && !q1.toUpperCase().contains("FHD")) {
                return (q2.toUpperCase().contains("HD") && !q2.toUpperCase().contains("FHD")) ? 0 : -1;
            }
            if (q2.toUpperCase().contains("HD") && !q2.toUpperCase().contains("FHD")) {
                return 1;
            }
        }
        if (preferSd || preferHd || preferFhd || preferUhd || preferHevc || preferRaw) {
            if (q1.toUpperCase().contains("SD")) {
                return q2.toUpperCase().contains("SD") ? 0 : -1;
            }
            if (q2.toUpperCase().contains("SD")) {
                return 1;
            }
        }
        // Neither label hit an active tier, or no flag is set, so they rank equal.
        return 0;
    }
}
