/*
 * Bundled DataTransport: the factory of backend contexts that a BackendRegistry is made with.
 */
package backend;

public interface BackendContextFactory {
}
