/*
 * Mutable holder for a programme's text fields, with a few accessors that normalise values.
 */
package app.player;

public final class ProgramInfo {
    public String alternateTitle;
    public String description;
    public String displayName;
    public String episodeInfo;
    public String genre;
    public String originalTitle;
    public String shortName;
    public String summary;
    public String title;

    /**
     * Turns a null description into an empty string and stores it, so later reads of the field
     * also see empty text.
     */
    public final String getDescription() {
        if (this.description == null) {
            this.description = "";
        }

        return this.description;
    }

    /**
     * Returns the first of displayName, title and description that has non-blank text, otherwise
     * an empty string. For example, a whitespace-only displayName with title set returns title.
     * The chosen value is returned untrimmed.
     */
    public final String getDisplayName() {
        return this.displayName != null && this.displayName.trim().length() > 0 ? this.displayName : (this.title != null &&
                this.title.trim().length() > 0 ? this.title : (this.description != null &&
                this.description.trim().length() > 0 ? this.description : ""));
    }

    public final void setDisplayName(String value) {
        if (value != null) {
            // Removes every U+0086 and U+0087 character; a null value is stored as is.
            value = value.replace("\u0086", "");
            value = value.replace("\u0087", "");
        }

        this.displayName = value;
    }

    public final void setSummary(String value) {
        // Keeps at most the first 100 chars, so a 250-char summary is stored as its first 100.
        if (value != null && value.length() > 100) {
            value = value.substring(0, 100);
        }

        this.summary = value;
    }
}
