/*
 * Filters a document tree: matchesMimeTypes derives a file's MIME type from its name extension,
 * falling back to the provider's type, and tests it against patterns; listFilesRecursive walks
 * directories depth first, calling it for each candidate file, and stops once the given thread is
 * interrupted.
 */
package app.documents;

import android.webkit.MimeTypeMap;

import androidx.core.content.MimeTypeFilter;
import androidx.documentfile.provider.DocumentFile;

import text.NameFilter;
import text.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import checks.AppLog;

public abstract class DocumentFileUtils {

  public static final boolean matchesMimeTypes(DocumentFile documentFile, String[] mimeTypes) {
    // An empty pattern array matches anything, directories included.
    boolean matched = mimeTypes.length == 0;
    String mimeType = null;
    if (!matched) {
      AppLog.checkNotNullParameter(documentFile, "<this>");
      if (!documentFile.isDirectory()) {
        String name = documentFile.getName();
        // The name must end in a dot followed by letters or digits: "clip.ts" yields "ts", while
        // "notes." and "a.b-c" yield an empty extension.
        boolean hasExtension =
            name != null
                && Pattern.compile("(.*?)\\.[a-zA-Z0-9]+").matcher(name).matches();
        String extension =
            hasExtension
                ? name.substring(name.lastIndexOf('.') + 1)
                : "";
        String mimeType2 =
            StringUtils.equalsIgnoreCase(extension, "bin")
                ? "application/octet-stream"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String resolvedMimeType = mimeType2 != null ? mimeType2 : "*/*";
        mimeType =
            AppLog.areEqual(resolvedMimeType, "*/*")
                ? documentFile.getType()
                : resolvedMimeType;
      }

      String[] types = mimeTypes;
      String matchedType = MimeTypeFilter.matches(mimeType, types);
      // MimeTypeFilter returns the first accepting pattern or null.
      if (matchedType != null && matchedType.length() != 0) {
        matched = true;
      } else {
        matched = false;
      }
    }
    return matched;
  }

  /**
   * ftype 3 leaves out files and ftype 2 leaves out directories; an empty filenamefilter or a null
   * namefilter turns that test off.
   */
  public static final ArrayList listFilesRecursive(
      DocumentFile documentFile,
      int ftype,
      String[] mimeTypes,
      String filenamefilter,
      NameFilter namefilter,
      Thread thread) {
    ArrayList arrayList = new ArrayList();

    for (DocumentFile file : documentFile.listFiles()) {
      if (thread.isInterrupted()) {
        break;
      }
      if (file.canRead()) {
        if (file.isFile()) {
          if (ftype != 3) {
            String name = file.getName();
            String filename = name != null ? name : "";
            if (filenamefilter.length() == 0 || AppLog.areEqual(filename, filenamefilter)) {
              if (namefilter == null || namefilter.accept(filename)) {
                if (matchesMimeTypes(file, mimeTypes)) {
                  arrayList.add(file);
                }
              }
            }
          }
        } else {
          if (ftype != 2) {
            String name = file.getName();
            String filename = name != null ? name : "";
            if (filenamefilter.length() == 0 || AppLog.areEqual(filename, filenamefilter)) {
              if (namefilter == null || namefilter.accept(filename)) {
                arrayList.add(file);
              }
            }
          }

          // Every readable directory is searched, even one rejected above, so matching entries
          // beneath it are still collected.
          arrayList.addAll(
              listFilesRecursive(file, ftype, mimeTypes, filenamefilter, namefilter, thread));
        }
      }
    }

    return arrayList;
  }
}
