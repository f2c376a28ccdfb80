/*
 * Holds the success flag and message that XmlSimpleParser kinds 2 and 7 read from their result or
 * state tags.
 */
package api;

public final class ApiResult {
    public boolean success;
    public String text;
}
