/*
 * Service subclass that keeps its name and ref in its own fields (name, rawRef) rather than the
 * inherited ones. It flags separator entries through marker, which also answers isSpecial. Hashing
 * and equality look at the raw ref, the provider fields and the name, and toString returns the
 * name.
 */
package app.epg;


public final class Service2 extends ProgramEvent {
   public String rawRef;
   public String providerName;
   public String providerRef;
   public String name;
   public String shortName;
   public String description;
   public String icon;
   public String extraData;
   public boolean marker = false;
   public boolean hasChild = false;
   public boolean hasUpdate = false;
   public int index;
   public boolean resolved;

   @Override
   public final boolean isSpecial() {
      // The inherited special flag is ignored; only marker decides.
      return this.marker;
   }

   @Override
   public final void setServiceName(String serviceName) {
      // Stores into name, and getServiceName reads it back; the inherited serviceName field stays
      // unset.
      this.name = unescapeXml(serviceName);
   }

   @Override
   public final void setServiceRef(String serviceRef) {
      // Applies the same separator rule as ProgramEvent.isMarker, using name as it is at this
      // moment. Call setServiceName first, and a later rename will not update marker; a null ref
      // is never a marker.
      this.rawRef = serviceRef;
      boolean isMarker;
      if (serviceRef != null) {
         if (!serviceRef.startsWith("1:64:") && !this.rawRef.startsWith("1:832:")) {
            // Separator entries are recognised by their name prefix
            isMarker = this.name != null && this.name.startsWith("####")
                  || this.name != null && this.name.startsWith("====")
                  || this.name != null && this.name.startsWith("----");
         } else {
            isMarker = true;
         }
      } else {
         isMarker = false;
      }

      this.marker = isMarker;
   }

   public final String getShortName() {
      return this.shortName;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (other == this) {
         return true;
      } else if (other.getClass() != Service2.class) {
         return false;
      } else {
         Service2 service = (Service2)other;
         a5.EqualsBuilder helper = new a5.EqualsBuilder();
         boolean superEquals = super.equals(other);
         if (helper.isEquals) {
            helper.isEquals = superEquals;
         }

         helper.append(this.rawRef, service.rawRef);
         helper.append(this.providerName, service.providerName);
         helper.append(this.providerRef, service.providerRef);
         helper.append(this.name, service.name);
         return helper.isEquals;
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same four fields that equals appends.
      a5.HashCodeBuilder helper = new a5.HashCodeBuilder();
      helper.append(this.rawRef);
      helper.append(this.providerName);
      helper.append(this.providerRef);
      helper.append(this.name);
      return helper.hashCode();
   }

   @Override
   public final String getServiceName() {
      return this.name;
   }

   @Override
   public final String getServiceRef() {
      String ref = this.rawRef;
      // Decodes percent-encoded colons, so "1%3A0%3A1" becomes "1:0:1"; a null raw ref stays null,
      // unlike the base class, which returns "".
      return ref != null ? ref.replace("%3A", ":") : ref;
   }

   @Override
   public final String toString() {
      return this.name;
   }
}
