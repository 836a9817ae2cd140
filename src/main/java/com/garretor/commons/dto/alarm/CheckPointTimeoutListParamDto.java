/*
 * Parameters for listing checkpoint timeouts by a start/end time window, a client id and a guard
 * id; an unset value reads back as null.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class CheckPointTimeoutListParamDto extends BaseParamDTO {

	/**
	 * Keeping this value fixed lets serialized instances still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -632145383822900646L;
	private Date startTime;
	private Date endTime;
	private Long idClient;
	private Long guardId;

	public Date getEndTime() {
		return endTime;
	}

	public Long getGuardId() {
		return guardId;
	}

	public Long getIdClient() {
		return idClient;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setGuardId(Long guardId) {
		this.guardId = guardId;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
}
