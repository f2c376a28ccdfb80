/*
 * Stand-in for androidx.media3's HttpDataSource (media3 is not served): a data source over HTTP,
 * with the request headers it would send.
 */
package androidx.media3.datasource;

public interface HttpDataSource extends DataSource {
    void setRequestProperty(String name, String value);
}
