package com.lansavik.dashboard.dto.event;

import java.io.Serializable;

/**
 * The category of an event, shown by its name.
 */
public class EventCategoryBean implements Serializable {

	private static final long serialVersionUID = 89809373028618989L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
