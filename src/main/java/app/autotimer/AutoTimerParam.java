/*
 * One include, exclude or after-event condition of an autotimer or saved search: where names the
 * field it tests (an AutoTimer "where" attribute, or the filter type 0 title, 1 extended
 * description, 2 description, 3 day of week as a number string) and value the text to look for.
 * Stored as "where=value" entries joined by ";".
 */
package app.autotimer;

public final class AutoTimerParam {
    public String where;
    public String value;

    public final String getKey() {
        return this.where;
    }

    public final void setKey(String key) {
        this.where = key;
    }

    public final int getType() {
        return Integer.parseInt(this.where);
    }

    public final String getValue() {
        return this.value;
    }
}
