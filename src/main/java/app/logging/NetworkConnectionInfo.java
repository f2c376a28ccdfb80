/*
 * Immutable pair of a network type and a mobile subtype describing one connection, with value
 * equality and hashing over both fields in the same order.
 */
package app.logging;

public final class NetworkConnectionInfo extends NetworkInfoBase {

  public final NetworkType networkType;

  public final BillingUtils mobileSubtype;

  public NetworkConnectionInfo(NetworkType networkType, BillingUtils mobileSubtype) {
    this.networkType = networkType;
    this.mobileSubtype = mobileSubtype;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof NetworkInfoBase) {
      NetworkConnectionInfo that = (NetworkConnectionInfo) o;
      // Two nulls in the same field count as equal; otherwise each field defers to its own equals.
      return ((this.networkType == null)
          ? (that.networkType == null) : this.networkType.equals(that.networkType))
          && ((this.mobileSubtype == null)
          ? (that.mobileSubtype == null) : this.mobileSubtype.equals(that.mobileSubtype));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null field contributes 0, so it can hash like a value whose hashCode is 0, but equals
    // still tells them apart.
    h ^= (networkType == null) ? 0 : this.networkType.hashCode();
    h *= 1000003;
    h ^= (mobileSubtype == null) ? 0 : this.mobileSubtype.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "NetworkConnectionInfo{"
      + "networkType=" + networkType + ", "
      + "mobileSubtype=" + mobileSubtype
      + "}";
  }

}
