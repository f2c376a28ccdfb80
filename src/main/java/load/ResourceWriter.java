/*
 * Bundled Glide: writes a resource to a cache file (ResourceEncoder shape).
 */
package load;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface ResourceWriter {
    int getEncodedSize(Options options);

    boolean encodeToFile(Object resource, File file, Options options);
}
