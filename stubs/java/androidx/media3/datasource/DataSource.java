/*
 * Stand-in for androidx.media3's DataSource (media3 is not served): a source of media bytes, made by
 * its Factory. Nothing is read from it here.
 */
package androidx.media3.datasource;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
