package com.garretor.commons.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A checkpoint of a route. time is the allowed time in seconds; a distance of 0 means the
 * checkpoint never times out.
 */
public class CheckPointDto implements Identifiable, Serializable {

	private static final long serialVersionUID = 7118025292418664139L;

	private int distance;
	private Long id;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private int time;

	public int getDistance() {
		return distance;
	}

	@Override
	public Long getId() {
		return id;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public int getTime() {
		return time;
	}

}
