/*
 * Stand-in for androidx.media3's LoadErrorHandlingPolicy (media3 is not served): decides how loads
 * that fail are retried. Nothing is loaded here, so nothing asks it.
 */
package androidx.media3.exoplayer.upstream;

public interface LoadErrorHandlingPolicy {
}
