package com.lansavik.dashboard.dto.task;

/**
 * Whole-task status, separate from the per-assignment TaskAssignmentState order.
 */
public enum TaskState {

	OPEN, CLOSED;

}
