/*
 * Builds ProgramEvent objects from EPG XML, one per element whose name equals rootTag, and fills
 * in genre codes when results are fetched. endElement copies each child's text into the current
 * event. When the root element closes, the event is passed to the base class, except when
 * skipDuplicates is on and its service reference equals that of the last kept event. In that case
 * it is attached to that event as its parent. getResults fills missing genre codes from words of
 * each event's primary name while the check_show_genre preference is on, which is the default.
 */
package api;

import java.util.ArrayList;
import java.util.Iterator;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;

public final class EventParser extends BaseParser {
    public final boolean skipDuplicates;
    /**
     * Kept across events and not reset. An event without its own e2eventservicereference is
     * therefore compared using the previous event's reference.
     */
    public String serviceReference = "";
    /**
     * Last event actually passed to super.endElement; duplicates never replace it.
     */
    public ProgramEvent lastEvent = null;

    public EventParser(String tag, boolean skipDuplicates) {
        super(tag);
        this.skipDuplicates = skipDuplicates;
    }

    @Override
    public void createNode() {
        this.current = new ProgramEvent();
    }

    @Override
    public ArrayList getResults() {
        if (AppPreferences.getInstance().getBoolean2("check_show_genre", true)) {
            Iterator iterator = this.results.iterator();

            while(iterator.hasNext()) {
                ProgramEvent event = (ProgramEvent)iterator.next();
                // Comma-space, comma and space all become '#' before splitting. For example,
                // "Drama, Crime Series" becomes "Drama#Crime#Series", which gives three parts.
                String[] parts = event.primaryName.replace(", ", "#").replace(",", "#").replace(" ", "#").split("#");
                if (parts != null && parts.length > 0) {
                    String first;
                    String second;
                    String third;
                    // Sets the lookup order. With four or more words it tries parts 2, 1, 0. With
                    // exactly three it tries 1, 0, 2; for "Drama#Crime#Series" that is Crime, then
                    // Drama, then Series. With one or two words it tries 0, then 1.
                    if (parts.length > 3) {
                        first = parts[2].trim();
                        second = parts[1].trim();
                        third = parts[0].trim();
                    } else if (parts.length > 2) {
                        first = parts[1].trim();
                        second = parts[0].trim();
                        third = parts[2].trim();
                    } else {
                        third = "";
                        first = parts[0].trim();
                        if (parts.length > 1) {
                            second = parts[1].trim();
                        } else {
                            second = "";
                        }
                    }

                    // Only events whose parentalRating is null or 0 are looked up. The first
                    // non-null code wins, and if none matches the field keeps its old value.
                    Integer genre = event.parentalRating;
                    if (genre == null || genre == 0) {
                        genre = AppUtils.getInstance().getGenreCode(first);
                        if (genre == null && second.length() > 0) {
                            genre = AppUtils.getInstance().getGenreCode(second);
                        }

                        if (genre == null && third.length() > 0) {
                            genre = AppUtils.getInstance().getGenreCode(third);
                        }

                        if (genre != null) {
                            event.parentalRating = genre;
                        }
                    }
                }
            }
        }

        return this.results;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        try {
            Object node = this.current;
            if (node != null) {
                ProgramEvent event = (ProgramEvent)node;
                if ("e2eventid".equals(localName)) {
                    event.tag = this.readText();
                } else if ("e2eventstart".equals(localName)) {
                    event.setStartTime(this.readText());
                } else if ("e2eventduration".equals(localName)) {
                    String text = this.readText();

                    try {
                        // A bad duration keeps the previous durationSeconds, but updateEndTime
                        // below still runs.
                        event.durationSeconds = Integer.parseInt(text);
                    } catch (Exception e) {
                    }

                    ((ProgramEvent)node).updateEndTime();
                } else if ("e2eventcurrenttime".equals(localName)) {
                    event.note = this.readText();
                } else if ("e2eventtitle".equals(localName)) {
                    event.setTitle(this.readText());
                } else if ("e2eventdescription".equals(localName)) {
                    event.setPrimaryName(this.readText());
                } else if ("e2eventdescriptionextended".equals(localName)) {
                    event.setSecondaryName(this.readText());
                } else if ("e2eventservicereference".equals(localName)) {
                    this.serviceReference = this.readText();
                    event.setServiceRef(this.serviceReference);
                } else if ("e2eventservicename".equals(localName)) {
                    event.setServiceName(this.readText());
                } else if ("e2eventgenre".equals(localName) && this.genreId != null && this.genreId.trim().length() > 0) {
                    event.parentalRating = Integer.valueOf(this.genreId);
                }

                if (this.rootTag.equals(localName)) {
                    // For a run of events A, B, C with the same reference, A is kept and A.parent
                    // is set to B, then to C. lastEvent stays A because the return skips both
                    // super.endElement and the assignment below.
                    if (this.skipDuplicates && this.serviceReference != null && this.lastEvent != null && this.serviceReference.equals(this.lastEvent.getServiceRef())) {
                        this.lastEvent.parent = event;
                        return;
                    }

                    super.endElement(uri, localName, qName);
                    this.lastEvent = event;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed. The element then gets no further handling and
            // does not reach super.endElement.
            AppUtils.log(e.toString(), false, false, false);
        }

    }
}
