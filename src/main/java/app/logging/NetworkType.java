/*
 * Network kinds, each given a fixed integer, with a shared sparse array that maps those integers
 * back to constants for lookup by number.
 */
package app.logging;

import android.util.SparseArray;

/**
 * Network types with stable numeric values, with a lookup by number.
 */
public enum NetworkType {
  MOBILE(0),

  WIFI(1),

  MOBILE_MMS(2),

  MOBILE_SUPL(3),

  MOBILE_DUN(4),

  MOBILE_HIPRI(5),

  WIMAX(6),

  BLUETOOTH(7),

  DUMMY(8),

  ETHERNET(9),

  MOBILE_FOTA(10),

  MOBILE_IMS(11),

  MOBILE_CBS(12),

  WIFI_P2P(13),

  MOBILE_IA(14),

  MOBILE_EMERGENCY(15),

  PROXY(16),

  VPN(17),

  /** The lack of any network. */
  NONE(-1);

  /**
   * Keys are 0 through 17 plus -1 for NONE; get with any other key returns null, so callers must
   * handle a missing entry.
   */
  public static final SparseArray<NetworkType> byValue = new SparseArray<>();
  static {
    // Each key must match the number given to that constant above, since this table alone links
    // numbers to constants.
    byValue.put(0, MOBILE);
    byValue.put(1, WIFI);
    byValue.put(2, MOBILE_MMS);
    byValue.put(3, MOBILE_SUPL);
    byValue.put(4, MOBILE_DUN);
    byValue.put(5, MOBILE_HIPRI);
    byValue.put(6, WIMAX);
    byValue.put(7, BLUETOOTH);
    byValue.put(8, DUMMY);
    byValue.put(9, ETHERNET);
    byValue.put(10, MOBILE_FOTA);
    byValue.put(11, MOBILE_IMS);
    byValue.put(12, MOBILE_CBS);
    byValue.put(13, WIFI_P2P);
    byValue.put(14, MOBILE_IA);
    byValue.put(15, MOBILE_EMERGENCY);
    byValue.put(16, PROXY);
    byValue.put(17, VPN);
    byValue.put(-1, NONE);
  }

  NetworkType(int value) {
  }

}
