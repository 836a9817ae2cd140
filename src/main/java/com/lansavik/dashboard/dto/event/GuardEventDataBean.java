/*
 * Bundles a list of events with lists of event categories and event states into one serializable
 * object. The lists are stored as given, with no copying or null checks, and can be supplied
 * through the constructor or the setters.
 */
package com.lansavik.dashboard.dto.event;

import java.io.Serializable;
import java.util.List;

public class GuardEventDataBean implements Serializable {

	private static final long serialVersionUID = -9151937075512418193L;

	private List<EventBean>				events;
	private List<EventCategoryBean>		categories;
	private List<EventStateBean>		states;

	public GuardEventDataBean() {

	}

	public GuardEventDataBean(List<EventBean> events, List<EventCategoryBean> categories,
			List<EventStateBean> states) {
		super();
		this.events = events;
		this.categories = categories;
		this.states = states;
	}

	public List<EventCategoryBean> getCategories() {
		return categories;
	}

	public List<EventBean> getEvents() {
		return events;
	}

	public List<EventStateBean> getStates() {
		return states;
	}

	public void setCategories(List<EventCategoryBean> categories) {
		this.categories = categories;
	}

	public void setEvents(List<EventBean> events) {
		this.events = events;
	}

	public void setStates(List<EventStateBean> states) {
		this.states = states;
	}

}
