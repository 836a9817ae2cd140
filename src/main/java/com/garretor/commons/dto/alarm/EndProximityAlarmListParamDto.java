/*
 * Parameter object grouping EndProximityAlarmParamDto entries in a set, so entries with the same
 * ordered guardId and otherGuardId pair collapse into one, while (1, 2) and (2, 1) stay separate.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Set;

public class EndProximityAlarmListParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -5796283046783411433L;
	/**
	 * Declared with no access modifier, so other classes in this package can read or replace it
	 * without going through the accessors.
	 */
	Set<EndProximityAlarmParamDto> proximities;
	
	/**
	 * Default constructor
	 */
	public EndProximityAlarmListParamDto(){
		super();
	}

	/**
	 * Create a EndProximityAlarmListParamDto with set of params
	 * 
	 * @param proximities
	 */
	public EndProximityAlarmListParamDto(
			Set<EndProximityAlarmParamDto> proximities) {
		super();
		this.proximities = proximities;
	}

	public Set<EndProximityAlarmParamDto> getProximities() {
		return proximities;
	}

	public void setProximities(Set<EndProximityAlarmParamDto> proximities) {
		this.proximities = proximities;
	}
	
}
