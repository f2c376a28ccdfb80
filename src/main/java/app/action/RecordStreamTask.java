/*
 * Holds a recording stream's id, base URL, token and estimated size for reading through getters.
 * Its execute does nothing.
 */
package app.action;

import android.app.Activity;

public final class RecordStreamTask extends Action2 {

    public final String id;

    public final String token;

    public final long size;

    public String url;

    public RecordStreamTask(String name, String id, String url, String token, long estimatedSize) {
        super(name, 6);

        this.id = id;
        this.url = url;
        if (url != null && !url.endsWith("/")) {
            this.url = url + "/";
        }
        this.token = token;
        this.size = estimatedSize;
    }

    @Override
    public void execute(Activity activity) {
        // nothing to do
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getToken() {
        return token;
    }

}
