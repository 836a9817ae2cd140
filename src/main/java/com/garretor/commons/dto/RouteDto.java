/*
 * Serializable route record holding an ordered list of checkpoints plus description, route type, a
 * time value and a last-update date, identified through Identifiable.getId. Its toString returns
 * only the description, so any text rendering of a route shows just that value.
 */
package com.garretor.commons.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteDto implements Identifiable, Serializable {

	/**
	 * Fixed so serialized forms stay compatible while the class changes; altering it breaks
	 * reading routes serialized under the old value.
	 */
	private static final long serialVersionUID = -5127036288008800049L;

	/**
	 * Order is kept exactly as given; the DTO never sorts or checks the checkpoints.
	 */
	private List<CheckPointDto> checkPoints;
	private String description;
	private Long id;
	private Date lastUpdate;
	private String routeType;
	/**
	 * Primitive int, so it reads 0 when never set rather than null.
	 */
	private int time;

	/**
	 * Creates checkPoints as an empty ArrayList so getCheckPoints returns a list callers can add
	 * to directly.
	 */
	public RouteDto() {
		super();
		this.checkPoints = new ArrayList<CheckPointDto>();
	}

	public List<CheckPointDto> getCheckPoints() {
		return checkPoints;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public String getRouteType() {
		return routeType;
	}

	public int getTime() {
		return time;
	}

	public void setCheckPoints(List<CheckPointDto> checkPoints) {
		// Stores the given reference, so later changes to the caller's list show here, and a null
		// is kept as is.
		this.checkPoints = checkPoints;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Returns null when description was never set.
		return this.description;
	}

}
