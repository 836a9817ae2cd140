package com.lansavik.dashboard.dto.patrol;

import java.io.Serializable;

/**
 * A patrol tag as registered on the server. description is null for a tag that is not registered.
 */
public class TagDto implements Serializable {

	private static final long serialVersionUID = -2155579554159155427L;

	private String description;

	public String getDescription() {
		return description;
	}

}
