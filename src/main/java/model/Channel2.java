/*
 * A key and value pair, such as one Tvheadend DVR configuration (uuid and name) kept in the
 * keyvalue table, or one field of a timer request.
 */
package model;

public final class Channel2 {
    public String key;
    public String value;

    public Channel2() {
    }

    public Channel2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }
}
