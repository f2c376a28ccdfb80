/*
 * Marker for the response parsers that WebifConnection.executeRequest accepts: BaseParser for XML
 * answers and JsonFieldParser for JSON answers.
 */
package app.epg;

public interface ParseSource {
}
