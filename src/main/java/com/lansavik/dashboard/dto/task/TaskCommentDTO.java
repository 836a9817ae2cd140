/*
 * Plain holder that the task screens fill and read through its accessors. Each field stays null
 * until it is set, and created is returned as the same mutable Date that was stored.
 */
package com.lansavik.dashboard.dto.task;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a task, with its author's name and creation time.
 */
public class TaskCommentDTO implements Serializable {

	private static final long serialVersionUID = -2973695658238239434L;

	private String authorName;
	private String comment;
	private Date created;

	public String getAuthorName() {
		return authorName;
	}

	public String getComment() {
		return comment;
	}

	public Date getCreated() {
		return created;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

}
