/*
 * Immutable pair of two program events, in the order given.
 */
package app.epg;

public final class EventPair {
   public final ProgramEvent first;
   public final ProgramEvent second;

   public EventPair(ProgramEvent first, ProgramEvent second) {
      this.first = first;
      this.second = second;
   }
}
