/*
 * Immutable record pairing a stored row id with its envelope and event, with value equality over
 * all three.
 */
package app.eventstore;

import app.transport.Event;
import app.transport.EventEnvelope;

public final class PersistedEvent {
   public final long id;
   public final EventEnvelope transportContext;
   public final Event event;

   /**
    * No null checks are made here, yet equals and hashCode dereference transportContext and event,
    * so both must be non-null.
    */
   public PersistedEvent(long id, EventEnvelope transportContext, Event event) {
      this.id = id;
      this.transportContext = transportContext;
      this.event = event;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof PersistedEvent)) {
         return false;
      } else {
         PersistedEvent persisted = (PersistedEvent)other;
         if (this.id != persisted.id) {
            return false;
         } else if (!this.transportContext.equals(persisted.transportContext)) {
            return false;
         } else {
            return this.event.equals(persisted.event);
         }
      }
   }

   @Override
   public final int hashCode() {
      long id = this.id;
      // Uses the same scheme as the config hash: the halves of the id are XOR-folded, then mixed
      // with each field's hash through multiplication by 1000003.
      return (((int)(id ^ id >>> 32) ^ 1000003) * 1000003 ^ this.transportContext.hashCode()) * 1000003 ^ this.event.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("PersistedEvent{id=");
      builder.append(this.id);
      builder.append(", transportContext=");
      builder.append(this.transportContext);
      builder.append(", event=");
      builder.append(this.event);
      builder.append("}");
      return builder.toString();
   }
}
