/*
 * File helpers for exports: getPublicFile finds a file in one of the shared public directories
 * (such as Downloads) and gives it back only if it exists; copyToStream copies a file's bytes into
 * an output stream.
 */
package app.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AppLog {
    public static File getPublicFile(Context context, String directoryType, String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(directoryType), name);
        return file.exists() ? file : null;
    }

    public static void copyToStream(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
