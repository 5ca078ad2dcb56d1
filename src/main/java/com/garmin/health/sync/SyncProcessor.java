package com.garmin.health.sync;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records the steps of processing synced data. The records make up the audit of the sync; the
 * processing succeeded when it completed without an error step.
 */
public class SyncProcessor {

    public enum SyncStep {
        PROCESSING_FILES,
        FILES_PARSED,
        FILE_ERROR,
        RESULT_STORED,
        RESULT_DONE,
        STORE_ERROR,
        SYNC_COMPLETE;

        public Event event() {
            return new Event(this, null);
        }

        public Event withCount(int count) {
            return new Event(this, "count=" + count);
        }

        public Event withIndex(int index) {
            return new Event(this, "index=" + index);
        }

        public Event withError(Throwable error) {
            Event event = new Event(this, String.valueOf(error));
            event.error = error;
            return event;
        }
    }

    /**
     * One recorded step with its details.
     */
    public static class Event {
        private final SyncStep step;
        private final long time = System.currentTimeMillis();
        private final StringBuilder details = new StringBuilder();
        private Throwable error;

        Event(SyncStep step, String detail) {
            this.step = step;
            if (detail != null) {
                details.append(' ').append(detail);
            }
        }

        public Event withMessage(String message) {
            details.append(' ').append(message);
            return this;
        }

        @Override
        public String toString() {
            return time + " " + step + details;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public void record(SyncStep step) {
        record(step.event());
    }

    public synchronized void record(Event event) {
        events.add(event);
    }

    /**
     * True once SYNC_COMPLETE is recorded, unless an error was recorded before.
     */
    public synchronized boolean isSuccessful() {
        boolean complete = false;
        for (Event event : events) {
            if (event.error != null) {
                return false;
            }
            complete |= event.step == SyncStep.SYNC_COMPLETE;
        }
        return complete;
    }

    /**
     * Writes the steps recorded by the time it is called, one a line, to a new temporary file.
     */
    public Callable<File> getAuditFile() {
        return () -> {
            File file = File.createTempFile("sync_audit", ".txt");
            try (Writer writer = new FileWriter(file)) {
                synchronized (this) {
                    for (Event event : events) {
                        writer.write(event + "\n");
                    }
                }
            }
            return file;
        };
    }
}
