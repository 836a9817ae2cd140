/*
 * Result wrapper holding one CheckPointTimeoutDto, which carries the alarm, route, guard,
 * checkpoint and position data; null until setCheckPointTimeout is called.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseResultDTO;

public class CheckPointTimeoutResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -632145383822900646L;
	private CheckPointTimeoutDto checkPointTimeout;

	public CheckPointTimeoutDto getCheckPointTimeout() {
		return checkPointTimeout;
	}

	public void setCheckPointTimeout(CheckPointTimeoutDto checkPointTimeout) {
		this.checkPointTimeout = checkPointTimeout;
	}
}
