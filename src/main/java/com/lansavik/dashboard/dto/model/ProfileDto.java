package com.lansavik.dashboard.dto.model;

import java.io.Serializable;

/**
 * A dashboard user's profile, as the author of an event or a comment.
 */
public class ProfileDto implements Serializable {

	private static final long serialVersionUID = -5058854006920276976L;

	private String lastname;
	private String name;

	public String getLastname() {
		return lastname;
	}

	public String getName() {
		return name;
	}

}
