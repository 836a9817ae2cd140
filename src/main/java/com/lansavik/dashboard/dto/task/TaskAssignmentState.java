/*
 * Assignment states whose declaration order allows only forward moves, e.g. VIEWED to FINISHED.
 */
package com.lansavik.dashboard.dto.task;

public enum TaskAssignmentState {

	ASSIGNED, RECEIVED, VIEWED, FINISHED;

	public boolean canChangeTo(final TaskAssignmentState newState) {
		return ordinal() < newState.ordinal();
	}

}
