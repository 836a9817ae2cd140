/*
 * Parameter object carrying a set of AlarmDto objects, supplied through the one-argument
 * constructor or setAlarms.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Set;

public class CreateAlarmListParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 8416557764733939648L;
	/**
	 * Being a Set, whether two alarms count as duplicates depends on AlarmDto's equals and
	 * hashCode.
	 */
	private Set<AlarmDto> alarms;

	/**
	 * Default constructor
	 */
	public CreateAlarmListParamDto() {
		super();
	}

	/**
	 * Create a CreateAlarmListParamDto with alarms
	 * 
	 * @param alarms
	 */
	public CreateAlarmListParamDto(Set<AlarmDto> alarms) {
		super();
		this.alarms = alarms;
	}

	public Set<AlarmDto> getAlarms() {
		return alarms;
	}

	public void setAlarms(Set<AlarmDto> alarms) {
		this.alarms = alarms;
	}
}
