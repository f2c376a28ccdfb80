/*
 * Holds the current and required version strings and a notification text. toString renders them as
 * VersionState{current='…', required='…', notification='…'}.
 */
package api;

import app.StringUtils;

public final class UpdateInfo {

    public String current;
    public String required;
    public String notification;

    public UpdateInfo() {
    }

    public String getCurrent() {
        return this.current;
    }

    public String getNotification() {
        return this.notification;
    }

    public String getRequired() {
        return this.required;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // StringBuilder.append writes "null" for a null current or required value.
        sb.append("VersionState{current='").append(this.current).append("', required='").append(this.required).append("', notification='");
        return StringUtils.appendFinal(sb, this.notification, "'}");
    }
}
