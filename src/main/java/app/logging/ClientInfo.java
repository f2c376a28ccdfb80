/*
 * Information about the client that sends a batch of logs (DataTransport's ClientInfo); a
 * LogRequest only holds it and compares, hashes and prints it with its other fields.
 */
package app.logging;

public abstract class ClientInfo {
}
