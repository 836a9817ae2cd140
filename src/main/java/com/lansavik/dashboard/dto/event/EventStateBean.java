package com.lansavik.dashboard.dto.event;

import java.io.Serializable;

/**
 * The state of an event: its name and the colour it is shown in, as "#RRGGBB" (may be null).
 */
public class EventStateBean implements Serializable {

	private static final long serialVersionUID = 4543275013672108897L;

	private String color;
	private String name;

	public String getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
