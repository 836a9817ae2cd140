/*
 * Tracks the current set of panics by id and turns each new server snapshot into a summary of what
 * changed. update compares the incoming list with the stored index and records new, re-activated,
 * newly pending and vanished panics in a PanicStatusChanges.Builder. It then replaces the index
 * and keeps the built summary for getLastChanges. Until the first update the index is empty,
 * isInitialized is false and getLastChanges returns the shared NO_CHANGES value.
 */
package com.garretor.segurapp.guard.util;

import com.garretor.commons.dto.panic.PanicDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PanicStatusHolder {

    private PanicStatusChanges lastChanges = PanicStatusChanges.NO_CHANGES;
    /**
     * Set by the first update, even one with an empty list, so callers can tell that no panics
     * have been fetched yet apart from all panics being resolved.
     */
    private boolean initialized = false;

    private Map<Long, PanicDto> indexedPanics = indexPanics(Collections.<PanicDto> emptyList());

    /**
     * Maps each id to its panic in list order; with a repeated id the later panic replaces the
     * earlier one but keeps the first one's position.
     */
    private static Map<Long, PanicDto> indexPanics(final Collection<PanicDto> panics) {
        final Map<Long, PanicDto> indexed = new LinkedHashMap<Long, PanicDto>();
        for (final PanicDto panic : panics) {
            indexed.put(panic.getId(), panic);
        }
        return indexed;
    }

    public PanicStatusChanges getLastChanges() {
        return lastChanges;
    }

    public int getPanicCount() {
        return indexedPanics.size();
    }

    /**
     * Returns a copy in index order, so changes to it leave the holder untouched.
     */
    public List<PanicDto> getPanicList() {
        return new ArrayList<PanicDto>(indexedPanics.values());
    }

    public boolean isAllPanicsResolved() {
        return indexedPanics.isEmpty();
    }
    
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Example: stored {1 ACTIVE, 2 PENDING} and incoming [2 ACTIVE, 3 ACTIVE] give new panics 2
	 * and 3 and resolved panic 1. A move from ACTIVE to PENDING lands in pending, and any other
	 * state pair is not reported. An empty list marks every stored panic resolved.
	 */
	public PanicStatusChanges update(final List<PanicDto> panics) {
        initialized = true;
        final PanicStatusChanges.Builder changesBuilder = new PanicStatusChanges.Builder();
        for (final PanicDto newPanic : panics) {
            final PanicDto oldPanic = indexedPanics.get(newPanic.getId());
            // New or re-activated panic
            if (oldPanic == null || ("PENDING".equals(oldPanic.getState()) && "ACTIVE".equals(newPanic.getState()))) {
                changesBuilder.addNewPanic(newPanic);
            // Became pending
            } else if ("ACTIVE".equals(oldPanic.getState()) && "PENDING".equals(newPanic.getState())) {
                changesBuilder.addPendingPanic(newPanic);
            }
        }
        // The old index is still needed to find resolved panics, so it is replaced only after this
        // loop.
        final Map<Long, PanicDto> indexedNewPanics = indexPanics(panics);
        final Collection<Long> newPanicKeys = indexedNewPanics.keySet();
        final Collection<Long> oldPanicKeys = indexedPanics.keySet();
        // Resolved Panic
        for (final Long oldPanicId : oldPanicKeys) {
            if (!newPanicKeys.contains(oldPanicId)) {
                changesBuilder.addResolvedPanic(indexedPanics.get(oldPanicId));
            }
        }
        indexedPanics = indexedNewPanics;
        lastChanges = changesBuilder.build();
        return lastChanges;
    }

    public static class PanicStatusChanges {

        /**
         * Shared empty summary used before the first update.
         */
        public static final PanicStatusChanges NO_CHANGES = new Builder().build();
        private static final String LINE_SEPARATOR = System.getProperty("line.separator");

        private final List<PanicDto> newPanics;
        private final List<PanicDto> pendingPanics;
        private final List<PanicDto> resolvedPanics;

        /**
         * These lists are read-only views of the builder's lists, not copies.
         */
        private PanicStatusChanges(final Builder builder) {
            newPanics = Collections.unmodifiableList(builder.newPanics);
            pendingPanics = Collections.unmodifiableList(builder.pendingPanics);
            resolvedPanics = Collections.unmodifiableList(builder.resolvedPanics);
        }

        public boolean hasChanges() {
            return hasResolvedPanics() || hasPendingPanics() || hasNewPanics();
        }
        
        public boolean hasNewPanics() {
            return !newPanics.isEmpty();
        }
        
        /**
         * Pending moves are left out, while a re-activated panic still counts here as a new one.
         */
        public boolean hasPanicCountChange() {
            return hasNewPanics() || hasResolvedPanics();
        }

        public boolean hasPendingPanics() {
            return !pendingPanics.isEmpty();
        }

        public boolean hasResolvedPanics() {
            return !resolvedPanics.isEmpty();
        }

        public List<PanicDto> newPanics() {
            return newPanics;
        }

        public List<PanicDto> pendingPanics() {
            return pendingPanics;
        }

        public List<PanicDto> resolvedPanics() {
            return resolvedPanics;
        }

        /**
         * Prints only the three counts, one per line, for logging.
         */
        @Override
        public String toString() {
            final StringBuilder text = new StringBuilder();
            text.append("New Panics: ").append(newPanics.size()).append(LINE_SEPARATOR);
            text.append("Pending Panics: ").append(pendingPanics.size()).append(LINE_SEPARATOR);
            text.append("Resolved Panics: ").append(resolvedPanics.size()).append(LINE_SEPARATOR);
            return text.toString();
        }

        public static class Builder {

            private final List<PanicDto> newPanics = new ArrayList<PanicDto>();
            private final List<PanicDto> pendingPanics = new ArrayList<PanicDto>();
            private final List<PanicDto> resolvedPanics = new ArrayList<PanicDto>();

            public Builder addNewPanic(final PanicDto panic) {
                newPanics.add(panic);
                return this;
            }

            public Builder addPendingPanic(final PanicDto panic) {
                pendingPanics.add(panic);
                return this;
            }

            public Builder addResolvedPanic(final PanicDto panic) {
                resolvedPanics.add(panic);
                return this;
            }

            public PanicStatusChanges build() {
                return new PanicStatusChanges(this);
            }
        }
    }
}
