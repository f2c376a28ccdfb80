/*
 * Base class that gives each subclass its own freshly created FolderNames map.
 */
package collection;

public abstract class BackingHolder {
    public final FolderNames backing = new FolderNames();
}
