/*
 * Stand-in for androidx.media3's DefaultHttpDataSource (media3 is not served): an HTTP data source
 * with its user agent, timeouts, redirect rule and request headers; it reads nothing.
 */
package androidx.media3.datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the user agent, timeouts, redirect rule and headers it is given, while media3's class
 * opens HTTP connections and reads from them; this stub has no open, read or close.
 */
public final class DefaultHttpDataSource implements HttpDataSource {
    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;
    public final Map<String, String> requestProperties = new HashMap<>();

    private DefaultHttpDataSource(Factory factory) {
        userAgent = factory.userAgent;
        connectTimeoutMs = factory.connectTimeoutMs;
        readTimeoutMs = factory.readTimeoutMs;
        allowCrossProtocolRedirects = factory.allowCrossProtocolRedirects;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public static final class Factory implements DataSource.Factory {
        private String userAgent;
        private int connectTimeoutMs = 8000;
        private int readTimeoutMs = 8000;
        private boolean allowCrossProtocolRedirects;

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Factory setConnectTimeoutMs(int timeoutMs) {
            connectTimeoutMs = timeoutMs;
            return this;
        }

        public Factory setReadTimeoutMs(int timeoutMs) {
            readTimeoutMs = timeoutMs;
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allow) {
            allowCrossProtocolRedirects = allow;
            return this;
        }

        @Override
        public DefaultHttpDataSource createDataSource() {
            return new DefaultHttpDataSource(this);
        }
    }
}
