/*
 * Groups lists of positions and lists of alarms under Long keys, along with a time and a time
 * difference, as a BaseParamDTO request parameter.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionListParamDto extends BaseParamDTO {
	
	private static final long serialVersionUID = -4852679572948043292L;

	/**
	 * Both maps start empty, so callers can put entries into them at once. The setters replace the
	 * whole map by reference, and a null argument makes the getter return null.
	 */
	private Map<Long,List<AlarmDto>> alarms = new HashMap<Long, List<AlarmDto>>();
	
	private Map<Long,List<PositionDto>> positions = new HashMap<Long, List<PositionDto>>();
	
	private Date time;
	
	private Long timeDiff;
	
	/**
	 * Static accessor that returns the serialization constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Map<Long, List<AlarmDto>> getAlarms() {
		return alarms;
	}

	public Map<Long, List<PositionDto>> getPositions() {
		return positions;
	}

	public Date getTime() {
		return time;
	}

	public Long getTimeDiff() {
		return timeDiff;
	}

	public void setAlarms(Map<Long, List<AlarmDto>> alarms) {
		this.alarms = alarms;
	}

	public void setPositions(Map<Long, List<PositionDto>> positions) {
		this.positions = positions;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}

	public void setTimeDiff(Long timeDiff) {
		this.timeDiff = timeDiff;
	}

}
