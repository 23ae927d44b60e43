/*
 * Polls once per second until the reader has been idle too long. When the current time minus the
 * reader's last timestamp exceeds 5, pending records are uploaded and the loop ends. For example,
 * a last timestamp of 100 and a current one of 106 give 6, which triggers the upload.
 */
package app.util2;

import com.lorrotor.ralnolix.bean.T4Date;

public final class TimeoutWatcher implements Runnable {
    public final DeviceHistoryReader reader;
    public boolean running;

    public TimeoutWatcher(DeviceHistoryReader deviceHistoryReader) {
        this.reader = deviceHistoryReader;
        this.running = true;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Because the flag is set on entry, a stop requested before run starts is ignored.
            this.running = true;
            while (this.running) {
                if (T4Date.Companion.getT4DateCurrentTimeWithSecond().getTimeStamp() - this.reader.getLastTimeStamp() > 5) {
                    if (!this.reader.getRecords().isEmpty()) {
                        // With no records collected, the upload is skipped but the watcher still
                        // stops.
                        this.reader.uploadRecords();
                    }
                    this.running = false;
                }
                // The sleep also runs after the flag is cleared, so the loop ends about one second
                // after the upload.
                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
