/*
 * Serializable request that pairs a task id with the assignment state to move to; nothing here
 * checks the move, which TaskAssignmentState.canChangeTo can decide by ordinal order.
 */
package com.lansavik.dashboard.dto.task;

import java.io.Serializable;

public class ChangeTaskAssignmentState implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaskAssignmentState newState;
	private Long taskId;

	public TaskAssignmentState getNewState() {
		return newState;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setNewState(TaskAssignmentState newState) {
		this.newState = newState;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

}
