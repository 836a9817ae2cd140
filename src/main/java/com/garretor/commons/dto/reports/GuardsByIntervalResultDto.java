/*
 * Result object pairing a nested list of Long values with a map from Long keys to GuardDto.
 * Neither setter copies or checks its argument, and nothing here makes the Long values in the
 * lists appear as keys in guardMap.
 */
package com.garretor.commons.dto.reports;

import com.garretor.commons.dto.GuardDto;
import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;
import java.util.Map;

public class GuardsByIntervalResultDto extends BaseResultDTO{

	private static final long serialVersionUID = 3355719817356143583L;
	/**
	 * Nested list stored by reference. The setter replaces the whole outer list.
	 */
	private List<List<Long>> guardsByInterval;
	private Map<Long,GuardDto> guardMap;

	public Map<Long, GuardDto> getGuardMap() {
		return guardMap;
	}
	public List<List<Long>> getGuardsByInterval() {
		return guardsByInterval;
	}
	public void setGuardMap(Map<Long, GuardDto> guardMap) {
		this.guardMap = guardMap;
	}
	public void setGuardsByInterval(List<List<Long>> guardsByInterval) {
		this.guardsByInterval = guardsByInterval;
	}

}
