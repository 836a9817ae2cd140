/*
 * Parameter object wrapping a single AlarmDto; CreateAlarmListParamDto is its counterpart for a
 * set of alarms.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.base.BaseParamDTO;

public class CreateAlarmParamDto extends BaseParamDTO{

	private static final long serialVersionUID = 8416557764733939648L;
	private AlarmDto alarm;
	
	/**
	 * Default constructor
	 */
	public CreateAlarmParamDto() {
		super();
	}

	/**
	 * Create a CreateAlarmParamDto with alarm
	 * 
	 * @param alarm
	 */
	public CreateAlarmParamDto(AlarmDto alarm) {
		super();
		// The alarm reference is stored without copying, so later changes to that object are seen
		// through getAlarm.
		this.alarm = alarm;
	}

	public AlarmDto getAlarm() {
		return alarm;
	}

	public void setAlarm(AlarmDto alarm) {
		this.alarm = alarm;
	}
}
