/*
 * Keeps a most-recent-first list of folder paths. rememberCurrentPath gets the current path from
 * AppUtils, appends it if it is new and the AppUtils flags allow it, then moves its first match to
 * the front. removeDuplicatePaths deletes repeated paths, except those equal to the current path.
 * Comparisons ignore a single trailing slash.
 */
package app.epg;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import app.AppUtils;

public final class PathHelper {
  
  public final ArrayList<String> paths;
  
  public PathHelper() {
    this.paths = new ArrayList();
  }
  
  /**
   * Two nulls are equal and a single null is not. Otherwise a missing slash is appended, so "/hdd"
   * equals "/hdd/" but "/hdd//" does not equal "/hdd/".
   */
  public static boolean isSamePath(final String first, final String second) {
    if (first == null && second == null) {
      return true;
    }
    if (first == null) {
      return false;
    }
    if (second == null) {
      return false;
    }
    String firstPath;
    if ((firstPath = first).endsWith("/")) {
      firstPath = firstPath;
    }
    else {
      firstPath = String.valueOf(firstPath + "/");
    }
    String secondPath;
    if ((secondPath = second).endsWith("/")) {
      secondPath = secondPath;
    }
    else {
      secondPath = String.valueOf(secondPath + "/");
    }
    return firstPath.equals(secondPath);
  }
  
  /**
   * Same comparison as isSamePath.
   */
  public static boolean isSameFolder(final String first, final String second) {
    if (first == null && second == null) {
      return true;
    }
    if (first == null) {
      return false;
    }
    if (second == null) {
      return false;
    }
    String firstPath;
    if ((firstPath = first).endsWith("/")) {
      firstPath = firstPath;
    }
    else {
      firstPath = String.valueOf(firstPath + "/");
    }
    String secondPath;
    if ((secondPath = second).endsWith("/")) {
      secondPath = secondPath;
    }
    else {
      secondPath = String.valueOf(secondPath + "/");
    }
    return firstPath.equals(secondPath);
  }
  
  /**
   * Strips prefix if the path starts with it, otherwise tries fallbackPrefix: ("/media/hdd/x",
   * "/hdd/", "/media/hdd/") gives "x". A path that matches neither is returned unchanged. path and
   * prefix must not be null.
   */
  public static String stripPrefix(final String path, final String prefix, final String fallbackPrefix) {
    if (path.startsWith(prefix)) {
      return path.substring(prefix.length());
    }
    String usedPrefix;
    if (fallbackPrefix != null) {
      usedPrefix = fallbackPrefix;
    }
    else {
      usedPrefix = prefix;
    }
    if (path.startsWith(usedPrefix)) {
      return path.substring(usedPrefix.length());
    }
    return path;
  }
  
  /**
   * Adds or removes one trailing slash: ("/hdd", true) gives "/hdd/", and ("/hdd//", false) gives
   * "/hdd/".
   */
  public static String withSlash(String path, final boolean trailingSlash) {
    if (trailingSlash && !path.endsWith("/")) {
      path += "/";
    }
    else if (!trailingSlash && path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path;
  }
  
  public final ArrayList getPaths() {
    return this.paths;
  }
  
  public final void rememberCurrentPath(final Context context) {
    final String currentPath = AppUtils.getInstance(context).getCurrentPath(false);
    // Linear search for any stored path equal to the current one.
    final Iterator<String> iterator = this.paths.iterator();
    boolean found;
    while (true) {
      found = false;
      if (!iterator.hasNext()) {
        break;
      }
      if (isSamePath(currentPath, iterator.next())) {
        found = true;
        break;
      }
    }
    // the flags are static; the instance is still fetched before each is read
    if (!found && !AppUtils.getInstance(context).pathsLocked && !AppUtils.getInstance(context).pathHistoryDisabled) {
      // Appended at the end; the loop below then moves it to the front, unless the list was empty
      // and it is already first.
      this.paths.add(currentPath);
    }
    // Finds the first match after position 0. For [a, b, c] with current c, index is 2 and the
    // list becomes [c, a, b]. A match at position 0 leaves index at 0 and the list unchanged.
    final Iterator<String> moveIterator = this.paths.iterator();
    boolean first = true;
    int index;
    int i = index = 0;
    while (moveIterator.hasNext()) {
      final String path = moveIterator.next();
      if (first) {
        first = false;
      }
      else {
        ++i;
        if (isSamePath(path, currentPath)) {
          index = i;
          break;
        }
      }
    }
    if (index > 0) {
      final String moved = this.paths.get(index);
      this.paths.remove(index);
      this.paths.add(0, moved);
    }
  }
  
  public final void removeDuplicatePaths(final Context context) {
    final String currentPath = AppUtils.getInstance(context).getCurrentPath(false);
    // Walks from the end so removals don't shift indices not yet visited. Each trimmed candidate
    // is counted against the whole list, itself included. [x, y, x/] with current y gives [x, y]:
    // the last copy goes first, after which the earlier x counts only once.
    for (int i = this.paths.size() - 1; i >= 0; --i) {
      final String candidate = this.paths.get(i).trim();
      int count = 0;
      for (final String path : this.paths) {
        if (isSameFolder(path.trim(), candidate)) {
          ++count;
        }
      }
      // Copies equal to the current path are never removed, so all of its duplicates stay.
      if (count > 1 && !isSamePath(currentPath, candidate)) {
        this.paths.remove(i);
      }
    }
  }
}
