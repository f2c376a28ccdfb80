/*
 * Tree node for a folder path, stored with forward slashes and a trailing "/". Children are added
 * to the list directly. flatten walks the tree and replaces each expanded node with its visible
 * descendants.
 */
package app.epg;

import java.util.ArrayList;

public final class FolderNode {
	public final String path;
  public final ArrayList<FolderNode> children;
  public final int depth;
  public final boolean playable;
  public boolean expanded;
  public boolean isGroup;
  
  public FolderNode(final String path, final int depth, final boolean playable) {
    this.children = new ArrayList<>();
    String normalized;
    // For example, "media\hdd\movie" becomes "media/hdd/movie/"; a path that already ends in "/"
    // keeps its form.
    if ((normalized = path.replace("\\", "/")).endsWith("/")) {
      normalized = normalized;
    }
    else {
      normalized = String.valueOf(normalized + "/");
    }
    this.path = normalized;
    this.depth = depth;
    this.playable = playable;
  }
  
  /**
   * Returns descendants only, never the node itself. An expanded child is replaced by its own
   * flattened children. A root with A (expanded, children A1 and A2) and B gives [A1, A2, B].
   */
  public static ArrayList flatten(final FolderNode folderNode) {
    final ArrayList<Object> list = new ArrayList<Object>();
    for (final FolderNode child : folderNode.children) {
      if (child.expanded) {
        list.addAll(flatten(child));
      }
      else {
        list.add(child);
      }
    }
    return list;
  }
  
  public final ArrayList getPlayableChildren() {
    final ArrayList<FolderNode> list = new ArrayList<FolderNode>();
    for (final FolderNode child : this.children) {
      if (child.playable) {
        list.add(child);
      }
    }
    return list;
  }
  
  public final String getPath() {
    return this.path;
  }
  
  public final String getName() {
    // Drops the trailing slash the constructor guarantees, then returns the last segment:
    // "/media/hdd/" gives "hdd" and "movie/" gives "movie".
    final String substring = this.path.substring(0, this.path.length() - 1);
    if (substring.contains("/")) {
      return substring.substring(substring.lastIndexOf("/") + 1);
    }
    return substring;
  }
  
  public final boolean isPlayable() {
    return this.playable;
  }
  
  public final boolean isExpanded() {
    return this.expanded;
  }
}
