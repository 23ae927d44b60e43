/*
 * Holds one integer priority level, fixed at construction.
 */
package app.eventstore;

public final class Priority {
   public final int level;

   public Priority(int level) {
      this.level = level;
   }
}
