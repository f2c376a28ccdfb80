/*
 * Builds one RecordingInfo per e2movie element of a movie list and stamps each with the path given
 * at construction before any child text arrives. endElement copies child tag text into the
 * recording, unescaping XML entities for the title, service name and both descriptions. It then
 * hands every event to the base class. Any exception is logged and swallowed.
 */
package api;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.RecordingInfo;

import org.xml.sax.Attributes;

public final class MovieListParser extends BaseParser {
    public final String path;

    public MovieListParser(String path) {
        super("e2movie");
        this.path = path;
    }

    @Override
    public void createNode() {
        RecordingInfo recording = new RecordingInfo();
        // The path goes into tags at creation; e2tags text later goes to filePath, so the path is
        // never overwritten.
        recording.tags = this.path;
        this.current = recording;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        try {
            Object node = this.current;
            if (node != null) {
                RecordingInfo recording = (RecordingInfo)node;
                // Pairings follow this code, not the names: e2servicename goes to description,
                // e2description to extended, e2descriptionextended to eventId and e2tags to
                // filePath.
                if ("e2title".equals(localName)) {
                    recording.title = ProgramEvent.unescapeXml(this.readText());
                } else if ("e2servicereference".equals(localName)) {
                    recording.channel = this.readText();
                } else if ("e2servicename".equals(localName)) {
                    recording.description = ProgramEvent.unescapeXml(this.readText());
                } else if ("e2description".equals(localName)) {
                    recording.extended = ProgramEvent.unescapeXml(this.readText());
                } else if ("e2descriptionextended".equals(localName)) {
                    recording.eventId = ProgramEvent.unescapeXml(this.readText());
                } else if ("e2time".equals(localName)) {
                    recording.timestamp = this.readText();
                } else if ("e2length".equals(localName)) {
                    recording.length = this.readText();
                } else if ("e2filename".equals(localName)) {
                    recording.fileName = this.readText();
                } else if ("e2tags".equals(localName)) {
                    recording.filePath = this.readText();
                } else if ("e2filesize".equals(localName)) {
                    recording.fileSize = this.readText();
                }
            }

            // Runs for every closing tag, not only e2movie. An exception thrown earlier in this
            // try block skips it for that element.
            super.endElement(uri, localName, qName);
        } catch (Exception e) {
            AppUtils.log(e.toString(), false, false, false);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }
}
