package com.lansavik.dashboard.dto.patrol.points;

import java.io.Serializable;

/**
 * A new GPS point of a patrol: where it is, how precise the fix was (metres) and the radius
 * (metres) within which it counts as reached.
 */
public class GpsPointDto implements Serializable {

	private static final long serialVersionUID = -6963084898070186123L;

	private String description;
	private Double latitude;
	private Double longitude;
	private String name;
	private Double precision;
	private Integer radius;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrecision(Double precision) {
		this.precision = precision;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

}
