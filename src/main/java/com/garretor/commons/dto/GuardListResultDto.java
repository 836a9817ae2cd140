/*
 * Wraps a list of guards, a panic state and a totalizer as a BaseResultDTO result.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.alarm.TotalizerDto;
import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class GuardListResultDto extends BaseResultDTO {


	private static final long serialVersionUID = 2062226721908363851L;
	
	private List<GuardDto> guardList;
	private Integer panicState;
	private TotalizerDto totalizer;
	
	
	/**
	 * Creates an empty list when none is set, so callers can add to the returned list directly.
	 * After setGuardList(null), the next get returns a fresh empty list.
	 */
	public List<GuardDto> getGuardList() {
		if (guardList == null){
			guardList = new ArrayList<GuardDto>();
		}
		return guardList;
	}
	
	/**
	 * @return the panicState
	 */
	public Integer getPanicState() {
		return panicState;
	}

	public TotalizerDto getTotalizer() {
		return totalizer;
	}

	public void setGuardList(List<GuardDto> guardList) {
		this.guardList = guardList;
	}
	
	/**
	 * @param panicState the panicState to set
	 */
	public void setPanicState(Integer panicState) {
		this.panicState = panicState;
	}
	
	public void setTotalizer(TotalizerDto totalizer) {
		this.totalizer = totalizer;
	}
}
