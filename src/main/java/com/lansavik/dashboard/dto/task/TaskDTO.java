/*
 * Serializable view of a task: description, expiration, assignment state, deleted flag, optional
 * recurring schedule and comments with a separate count. Identity rests on id alone: equals and
 * hashCode read only that field, so two instances with the same id match whatever their other
 * fields hold, and two with null ids are equal.
 */
package com.lansavik.dashboard.dto.task;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TaskDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TaskCommentDTO> comments;
	/**
	 * Set independently of comments; nothing here keeps the count and the list in step.
	 */
	private int commentsCount;
	private boolean deleted;
	private String description;
	private Date expiration;
	private Long id;
	private RecurrentEventDTO recurrentEvent;
	private TaskAssignmentState state;

	public TaskDTO() {
		;
	}

	public TaskDTO(final Long taskId) {
		this.id = taskId;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof rather than an exact class check, so any subclass instance with the same id
		// also compares equal.
		if (!(obj instanceof TaskDTO))
			return false;
		final TaskDTO other = (TaskDTO) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public List<TaskCommentDTO> getComments() {
		return comments;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public String getDescription() {
		return description;
	}

	public Date getExpiration() {
		return expiration;
	}

	public Long getId() {
		return id;
	}

	public RecurrentEventDTO getRecurrentEvent() {
		return recurrentEvent;
	}

	public TaskAssignmentState getState() {
		return state;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Kept consistent with equals: a null id hashes to 31*1+0 = 31, and id 5 gives 31*1+5 =
		// 36.
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setComments(final List<TaskCommentDTO> comments) {
		this.comments = comments;
	}

	public void setCommentsCount(final int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setDeleted(final boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setExpiration(final Date expiration) {
		this.expiration = expiration;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setRecurrentEvent(final RecurrentEventDTO recurrentEvent) {
		this.recurrentEvent = recurrentEvent;
	}

	public void setState(final TaskAssignmentState state) {
		this.state = state;
	}

}
