/*
 * Transformation that returns the resource unchanged and adds nothing to the disk cache key,
 * shared through the INSTANCE singleton.
 */
package app.transform;

import cache.Key;

import com.bumptech.glide.d_2;

import java.security.MessageDigest;

import resource.Resource;

public final class IdentityTransform implements Key {
  public static final IdentityTransform INSTANCE = new IdentityTransform();

  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {}

  @Override
  public final Resource transform(d_2 context, Resource resource, int outWidth, int outHeight) {
    return resource;
  }
}
