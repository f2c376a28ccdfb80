/*
 * Identifies a service entry by serviceRef2 and serviceName2. equals compares these two fields and
 * hashCode appends the same two, so isMarker and index do not affect identity when the key is used
 * in maps or sets.
 */
package app.epg;


public final class ServiceKey extends ProgramEvent {
	
  public String serviceName2;
  public boolean isMarker;
  public String serviceRef2;
  public Integer index;
  
  public ServiceKey() {}
  
  @Override
  public final boolean matchesEvent(final ProgramEvent programEvent) {
    // Matching is equality, so an event of any other ProgramEvent type never matches.
    return this.equals(programEvent);
  }
  
  @Override
  public final boolean equals(final Object o) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    // Exact class check, so a subclass or another ProgramEvent type is never equal to a
    // ServiceKey.
    if (o.getClass() != ServiceKey.class) {
      return false;
    }
    final ServiceKey serviceKey = (ServiceKey)o;
    final a5.EqualsBuilder equality = new a5.EqualsBuilder();
    equality.append(this.serviceRef2, serviceKey.serviceRef2);
    equality.append(this.serviceName2, serviceKey.serviceName2);
    return equality.isEquals;
  }
  
  @Override
  public final int hashCode() {
    final a5.HashCodeBuilder hash = new a5.HashCodeBuilder();
    hash.append(this.serviceRef2);
    hash.append(this.serviceName2);
    return hash.hashCode();
  }
}
