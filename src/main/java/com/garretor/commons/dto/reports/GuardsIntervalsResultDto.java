/*
 * Result object holding a list of GuardIntervalDto spans and a map from Long keys to GuardDto,
 * both kept by reference.
 */
package com.garretor.commons.dto.reports;

import com.garretor.commons.dto.GuardDto;
import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;
import java.util.Map;

public class GuardsIntervalsResultDto extends BaseResultDTO{

	/**
	 * Same value as in GuardsByIntervalResultDto; serialization compares it only within the same
	 * class, so the match has no effect.
	 */
	private static final long serialVersionUID = 3355719817356143583L;
	private List<GuardIntervalDto> intervals;
	private Map<Long,GuardDto> guards;

	public Map<Long, GuardDto> getGuards() {
		return guards;
	}
	public List<GuardIntervalDto> getIntervals() {
		return intervals;
	}

	public void setGuards(Map<Long, GuardDto> guards) {
		this.guards = guards;
	}
	public void setIntervals(List<GuardIntervalDto> intervals) {
		this.intervals = intervals;
	}


}
