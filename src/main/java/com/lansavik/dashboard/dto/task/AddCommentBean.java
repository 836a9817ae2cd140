/*
 * Serializable holder for one task comment: its text, creation time, and guard and task ids, read
 * and written through plain accessors that check nothing.
 */
package com.lansavik.dashboard.dto.task;

import java.io.Serializable;
import java.util.Date;

public class AddCommentBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String comment;
	/**
	 * The bean never fills this in itself, so it stays null until a caller sets it.
	 */
	private Date created;
	private Long guardId;
	private Long taskId;

	public String getComment() {
		return comment;
	}

	public Date getCreated() {
		return created;
	}

	public Long getGuardId() {
		return guardId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setGuardId(Long guardId) {
		this.guardId = guardId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

}
