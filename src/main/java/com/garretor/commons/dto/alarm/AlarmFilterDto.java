/*
 * Filter parameters for alarm queries: a start/end time window, a source id and source type, a
 * type string and an active flag, all references that stay null until set.
 */
package com.garretor.commons.dto.alarm;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class AlarmFilterDto extends BaseParamDTO {

	private static final long serialVersionUID = -632145383822900645L;
	private Date startTime;
	private Date endTime;
	private Long source;
	private String sourceType;
	private String type;
	private Boolean active;

	public Date getEndTime() {
		return endTime;
	}

	public Long getSource() {
		return source;
	}

	public String getSourceType() {
		return sourceType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the boxed Boolean, which is null when no active filter was set; assigning it
	 * straight to a boolean would throw NullPointerException.
	 */
	public Boolean isActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setSource(Long source) {
		this.source = source;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setType(String type) {
		this.type = type;
	}
}
