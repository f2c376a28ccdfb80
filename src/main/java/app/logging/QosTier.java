/*
 * Upload tiers declared in the order of the numbers 0 to 4 used in the static block, so ordinal()
 * matches those numbers for the first five constants but not for UNRECOGNIZED, which is numbered
 * -1 there and has ordinal 5.
 */
package app.logging;

import android.util.SparseArray;

/**
 * Quality-of-service tiers for uploading logs.
 */
public enum QosTier {
  DEFAULT,

  UNMETERED_ONLY,

  UNMETERED_OR_DAILY,

  FAST_IF_RADIO_AWAKE,

  NEVER,

  /** An unrecognized value. */
  UNRECOGNIZED;

  static {
    // Lookup table by number; built but not retained.
    SparseArray<QosTier> byValue = new SparseArray<>();
    byValue.put(0, DEFAULT);
    byValue.put(1, UNMETERED_ONLY);
    byValue.put(2, UNMETERED_OR_DAILY);
    byValue.put(3, FAST_IF_RADIO_AWAKE);
    byValue.put(4, NEVER);
    byValue.put(-1, UNRECOGNIZED);
  }

}
