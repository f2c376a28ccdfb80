/*
 * Bundled Glide: an entry of the decoder registry, the data class a decoder reads and the resource
 * class it makes.
 */
package registry;

public final class DecoderEntry {
    public final Class dataClass;
    public final Class resourceClass;

    public DecoderEntry(Class dataClass, Class resourceClass) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
    }
}
