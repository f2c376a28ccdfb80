/*
 * Stand-in for androidx.media3's FileDataSource (media3 is not served): a data source over a local
 * file; it reads nothing.
 */
package androidx.media3.datasource;

public final class FileDataSource implements DataSource {
    public static final class Factory implements DataSource.Factory {
        @Override
        public FileDataSource createDataSource() {
            return new FileDataSource();
        }
    }
}
