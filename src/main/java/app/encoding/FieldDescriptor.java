/*
 * Key naming an encoded field together with its property map; equality and hashing combine both,
 * so descriptors with the same name but different properties differ.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

  public final String name;
  public final Map properties;

  public FieldDescriptor(String str, Map map) {
    this.name = str;
    this.properties = map;
  }

  /**
   * Shortcut for a descriptor with an empty property map.
   */
  public static FieldDescriptor of(String str) {
    return new FieldDescriptor(str, Collections.emptyMap());
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor other = (FieldDescriptor) obj;
    return this.name.equals(other.name) && this.properties.equals(other.properties);
  }

  @Override
  public final int hashCode() {
    return this.properties.hashCode() + (this.name.hashCode() * 31);
  }

  @Override
  public final String toString() {
    // Prints only the property values, not their keys.
    return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
  }
}
