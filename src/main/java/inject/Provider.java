/*
 * Bundled dependency-injection provider: hands out a value on each get().
 */
package inject;

public interface Provider {
    Object get();
}
