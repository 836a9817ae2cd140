/*
 * Result object returning one nullable alarm id on top of whatever BaseResultDTO carries.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseResultDTO;

public class CreateAlarmResultDto extends BaseResultDTO{

	private static final long serialVersionUID = 8416557764733939648L;
	private Long alarmId;
	
	public Long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Long alarmId) {
		this.alarmId = alarmId;
	}
	
}
