/*
 * Looks up a text by language key, falling back to the "en" entry and then to an empty string.
 */
package api;

import java.util.HashMap;

public final class SettingsMap {
    /**
     * Raw map; each value is cast to String on read, so a non-String value would throw
     * ClassCastException.
     */
    public final HashMap translations = new HashMap();

    public String translate(String language) {
        if (this.translations.containsKey(language)) {
            return (String)this.translations.get(language);
        } else {
            return this.translations.containsKey("en") ? (String)this.translations.get("en") : "";
        }
    }
}
