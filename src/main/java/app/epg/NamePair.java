/*
 * Immutable name and value pair with getters.
 */
package app.epg;

public final class NamePair {
	
  public final String name;
  public final String value;
  
  public NamePair(final String name, final String value) {
    this.name = name;
    this.value = value;
  }
  
  public final String getName() {
    return this.name;
  }
  
  public final String getValue() {
    return this.value;
  }
}
