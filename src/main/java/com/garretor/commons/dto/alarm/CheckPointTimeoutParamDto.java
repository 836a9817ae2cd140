/*
 * Parameter object holding a single nullable alarm id, read and written through one getter and
 * setter pair.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

public class CheckPointTimeoutParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -632145383822900646L;
	private Long alarmId;

	public Long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Long alarmId) {
		this.alarmId = alarmId;
	}
}
