/*
 * Per-service playback defaults, one row of the default_services table: the aspect ratio, audio
 * and subtitle track, player, hardware decoding mode and audio delay chosen for a service
 * reference. -1 (or a null player) means "no default"; Database.saveDefaultService stores a row
 * only while at least one value is set.
 */
package app.epg;

public final class Bookmark {
    public String serviceRef;
    public int aspect;
    public int audio;
    public int subtitle;
    public String player;
    public int hw;
    public int delay;

    public Bookmark(String serviceRef, int aspect, int audio, int subtitle, String player, int hw, int delay) {
        this.serviceRef = serviceRef;
        this.aspect = aspect;
        this.audio = audio;
        this.subtitle = subtitle;
        this.player = player;
        this.hw = hw;
        this.delay = delay;
    }
}
