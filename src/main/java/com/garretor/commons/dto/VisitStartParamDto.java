/*
 * Parameter object for starting a visit: lists of guest and property ids, an optional vehicle id
 * and an autoSelect flag, each read and written through plain accessors.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.List;

public class VisitStartParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 7792131083342768091L;
	private List<Long> guests;
	private List<Long> properties;
	private Long vehicle;
	/**
	 * Primitive boolean, so it defaults to false when never set, unlike the nullable Long vehicle.
	 */
	private boolean autoSelect;

	public List<Long> getGuests() {
		return guests;
	}

	public List<Long> getProperties() {
		return properties;
	}

	public Long getVehicle() {
		return vehicle;
	}

	public boolean isAutoSelect() {
		return autoSelect;
	}

	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	public void setGuests(List<Long> guests) {
		this.guests = guests;
	}

	public void setProperties(List<Long> properties) {
		this.properties = properties;
	}

	public void setVehicle(Long vehicle) {
		this.vehicle = vehicle;
	}
}
