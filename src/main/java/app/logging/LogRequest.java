/*
 * Immutable value holder for one batch upload of log events, pairing wall-clock and uptime
 * timestamps with client details, a numeric source id or name, the event list and an upload tier.
 * Fields are set once in the constructor and only read afterwards. equals, hashCode and toString
 * walk the same seven fields in the same order, so a new field must be added to all three to keep
 * equal objects hashing alike.
 */
package app.logging;

import java.util.List;

/**
 * Defines a batch of logs to be sent in one request.
 */
public final class LogRequest {

  /** Time the request is made, in milliseconds. */
  public final long requestTimeMs;

  /** Device uptime when the request is made, in milliseconds. */
  public final long requestUptimeMs;

  /** Information about the client making this request. */
  public final ClientInfo clientInfo;

  /** Numeric id of the log source. */
  public final Integer logSource;

  /** Optional name of the log source. */
  public final String logSourceName;

  /** The events to log. */
  public final List logEvents;

  /** Quality-of-service tier for uploading the request. */
  public final QosTier qosTier;

  public LogRequest(
      long requestTimeMs,
      long requestUptimeMs,
      ClientInfo clientInfo,
      Integer logSource,
      String logSourceName,
      List logEvents,
      QosTier qosTier) {
    this.requestTimeMs = requestTimeMs;
    this.requestUptimeMs = requestUptimeMs;
    this.clientInfo = clientInfo;
    this.logSource = logSource;
    this.logSourceName = logSourceName;
    // The list is stored as passed, so later changes to the caller's list show through this
    // request and its hashCode.
    this.logEvents = logEvents;
    this.qosTier = qosTier;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogRequest) {
      LogRequest that = (LogRequest) o;
      // A null field matches only a null in the other object, non-null fields use their own
      // equals, and the two timestamps compare as primitives.
      return ((this.requestTimeMs == that.requestTimeMs))
          && ((this.requestUptimeMs == that.requestUptimeMs))
          && ((this.clientInfo == null)
              ? (that.clientInfo == null) : this.clientInfo.equals(that.clientInfo))
          && ((this.logSource == null)
              ? (that.logSource == null) : this.logSource.equals(that.logSource))
          && ((this.logSourceName == null)
              ? (that.logSourceName == null) : this.logSourceName.equals(that.logSourceName))
          && ((this.logEvents == null)
              ? (that.logEvents == null) : this.logEvents.equals(that.logEvents))
          && ((this.qosTier == null)
              ? (that.qosTier == null) : this.qosTier.equals(that.qosTier));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    // Multiplying by 1000003 before each field is folded in makes the result depend on field
    // order, so equal values in different fields still give different hashes.
    h *= 1000003;
    // The compound ^= narrows to int, keeping the low 32 bits of the value XOR its upper half; for
    // 5000 the upper half is 0, so 5000 itself is mixed in.
    h ^= (this.requestTimeMs >>> 32) ^ this.requestTimeMs;
    h *= 1000003;
    h ^= (this.requestUptimeMs >>> 32) ^ this.requestUptimeMs;
    h *= 1000003;
    h ^= (clientInfo == null) ? 0 : this.clientInfo.hashCode();
    h *= 1000003;
    h ^= (logSource == null) ? 0 : this.logSource.hashCode();
    h *= 1000003;
    h ^= (logSourceName == null) ? 0 : this.logSourceName.hashCode();
    h *= 1000003;
    h ^= (logEvents == null) ? 0 : this.logEvents.hashCode();
    h *= 1000003;
    h ^= (qosTier == null) ? 0 : this.qosTier.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "LogRequest{"
      + "requestTimeMs=" + requestTimeMs + ", "
      + "requestUptimeMs=" + requestUptimeMs + ", "
      + "clientInfo=" + clientInfo + ", "
      + "logSource=" + logSource + ", "
      + "logSourceName=" + logSourceName + ", "
      + "logEvents=" + logEvents + ", "
      + "qosTier=" + qosTier
      + "}";
  }

}
