/*
 * Stateless static wrappers that pass each argument unchanged to one constructor or setter of a
 * platform builder: ContentInfo.Builder, Notification.Builder, Notification.Action.Builder or
 * TrackChangeEvent.Builder. Nothing is built or kept here; the caller holds the builder, makes
 * these calls in any order and calls build itself.
 */
package app;

import android.app.Notification;
import android.content.ClipData;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Static helpers around ContentInfo, notification and media metrics builders. */
public abstract class ContentInfoCompat {

  public static void setContentFlags(
      ContentInfo.Builder builder, int contentFlags) {
    builder.setFlags(contentFlags);
  }

  /**
   * The returned builder starts from the given clip and source; setClip and setSource below can
   * change both later on the same builder.
   */
  public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
    return new ContentInfo.Builder(clip, source);
  }
  public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo contentInfo2) {
    return new ContentInfo.Builder(contentInfo2);
  }

  /** Does nothing. */
  public static void noOp() {}

  public static void setAuthRequired(Notification.Action.Builder builder, boolean flag) {
    builder.setAuthenticationRequired(flag);
  }
  public static void setForegroundBehavior(Notification.Builder builder, int behavior) {
    builder.setForegroundServiceBehavior(behavior);
  }
  /**
   * Passes the literal 0 as the track state, so callers cannot choose another value through this
   * helper.
   */
  public static void setTrackStateDefault(TrackChangeEvent.Builder builder) {
    builder.setTrackState(0);
  }
  public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
    builder.setVideoFrameRate(frameRate);
  }

  public static void setSource(ContentInfo.Builder builder, int source) {
    builder.setSource(source);
  }

  public static void setClip(
      ContentInfo.Builder builder, ClipData clipData) {
    builder.setClip(clipData);
  }

  public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
    builder.setLinkUri(uri);
  }

  public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
    builder.setExtras(bundle);
  }
}
