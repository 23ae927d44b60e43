/*
 * Immutable value holding limits for an event store, with a shared DEFAULT instance. Equality,
 * hashing and the string form all cover the same five fields, so two configs built from equal
 * numbers compare equal and hash alike.
 */
package app.eventstore;

public final class EventStoreConfig {
   /**
    * 10485760 bytes is 10 × 1024 × 1024, 81920 bytes is 80 × 1024, and the 10000 ms timeout is ten
    * seconds.
    */
   public static final EventStoreConfig DEFAULT = new EventStoreConfig(10485760L, 200, 10000, 604800000L, 81920);
   public final long maxStorageSizeInBytes;
   public final int loadBatchSize;
   public final int criticalSectionEnterTimeoutMs;
   public final long eventCleanUpAge;
   public final int maxBlobByteSizePerRow;

   public EventStoreConfig(long maxStorageSizeInBytes, int loadBatchSize, int criticalSectionEnterTimeoutMs, long eventCleanUpAge, int maxBlobByteSizePerRow) {
      this.maxStorageSizeInBytes = maxStorageSizeInBytes;
      this.loadBatchSize = loadBatchSize;
      this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
      this.eventCleanUpAge = eventCleanUpAge;
      this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof EventStoreConfig)) {
         return false;
      } else {
         EventStoreConfig config = (EventStoreConfig)other;
         // Fields are compared in declaration order, and the check stops at the first difference;
         // only an exact match on all five fields counts as equal.
         if (this.maxStorageSizeInBytes != config.maxStorageSizeInBytes) {
            return false;
         } else if (this.loadBatchSize != config.loadBatchSize) {
            return false;
         } else if (this.criticalSectionEnterTimeoutMs != config.criticalSectionEnterTimeoutMs) {
            return false;
         } else if (this.eventCleanUpAge != config.eventCleanUpAge) {
            return false;
         } else {
            return this.maxBlobByteSizePerRow == config.maxBlobByteSizePerRow;
         }
      }
   }

   @Override
   public final int hashCode() {
      long storageSize = this.maxStorageSizeInBytes;
      // Folds each long into an int by XOR of its high and low halves, then mixes the fields in
      // declaration order with XOR and multiplication by 1000003, so reordering the fields changes
      // every hash.
      int hash = ((((int)(storageSize ^ storageSize >>> 32) ^ 1000003) * 1000003 ^ this.loadBatchSize) * 1000003 ^ this.criticalSectionEnterTimeoutMs) * 1000003;
      long cleanUpAge = this.eventCleanUpAge;
      return (hash ^ (int)(cleanUpAge >>> 32 ^ cleanUpAge)) * 1000003 ^ this.maxBlobByteSizePerRow;
   }

   @Override
   public final String toString() {
      // Produces text such as EventStoreConfig{maxStorageSizeInBytes=10485760, loadBatchSize=200,
      // ...}, with the fields in declaration order.
      StringBuilder builder = new StringBuilder("EventStoreConfig{maxStorageSizeInBytes=");
      builder.append(this.maxStorageSizeInBytes);
      builder.append(", loadBatchSize=");
      builder.append(this.loadBatchSize);
      builder.append(", criticalSectionEnterTimeoutMs=");
      builder.append(this.criticalSectionEnterTimeoutMs);
      builder.append(", eventCleanUpAge=");
      builder.append(this.eventCleanUpAge);
      builder.append(", maxBlobByteSizePerRow=");
      builder.append(this.maxBlobByteSizePerRow);
      builder.append("}");
      return builder.toString();
   }
}
